package br.com.pelralia.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import br.com.pelralia.R;

import java.util.List;

/**
 * Base screen. onCreate sets the layout from getContentView and then calls configureView; results
 * from started activities go to one stored listener.
 */
public abstract class PelraliaActivity extends AppCompatActivity implements ActivityResultCallback<ActivityResult> {

    private ActivityResultListener activityListener;
    private ActivityResultLauncher<Intent> activitResultLauncher;
    private boolean activityVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens in onCreate because the Activity Result API requires it before the
        // activity is started.
        activitResultLauncher = PelraliaActivity.this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this);

        String appName;
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            appName = (String) activityInfo.nonLocalizedLabel;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The layout is set before configureView so subclasses can look up their views there.
        setContentView(getContentView());
        configureView(savedInstanceState);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (activityListener != null) {
            activityListener.onResult(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
    }

    /**
     * Retorna a interface XML referente a Activity, tal através do formato
     * R.layout.nome_layout
     *
     * @return retorna a interface gráfica XML
     */
    public abstract int getContentView();

    /**
     * Método responsável por efetuar a configuração das variáveis iniciais do
     * objeto, tal qual binds, referência as views, recebimento dados da Activity
     * anterior e ao vínculo de eventos.
     */
    public abstract void configureView(Bundle savedInstanceState);

    /**
     * Override to return an exit animation resource; -1 keeps the default transition.
     */
    public int exitAnimation() {
        return -1;
    }

    @Override
    public void finish() {
        // The transition is overridden right after finish, with no animation for the screen that
        // comes back.
        super.finish();
        int exitAnim = exitAnimation();
        if (exitAnim != -1) {
            overridePendingTransition(R.anim.no_anim, exitAnim);
        }
    }

    /**
     * true only between onResume and onPause.
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void backPressed(View view) {
        onBackPressed();
    }

    /**
     * Chama uma nova tela
     *
     * @param targetClass Classe a ser chamada
     * @param extras      o conjunto de dados a ser enviado para nova tela
     * @param enterAnim   animação de entrada
     */
    public final void callNewActivity(Class targetClass, Bundle extras, int enterAnim) {
        callNewActivity(targetClass, extras, enterAnim, R.anim.no_anim);
    }

    /**
     * Chama uma nova tela
     *
     * @param targetClass Classe a ser chamada
     * @param extras      o conjunto de dados a ser enviado para nova tela
     * @param enterAnim   animação de entrada
     * @param exitAnim    animação de saída
     */
    public final void callNewActivity(Class targetClass, Bundle extras, int enterAnim, int exitAnim) {
        // The transition is overridden right after startActivity so that it applies to this
        // launch.
        callNewActivity(targetClass, extras);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Call Activity with an intent instantiate from the target class parameter
     *
     * @param targetClass the target class
     * @param bundle      the extras variable, can be null
     */
    public final void callNewActivity(Class targetClass, @Nullable Bundle bundle) {
        Intent intent = new Intent(this, targetClass);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    public final void callNewActivityForResult(Class targetClass, @Nullable Bundle bundle, int enterAnim, @Nullable ActivityResultListener listener) {
        callNewActivityForResult(targetClass, bundle, listener);
        overridePendingTransition(enterAnim, R.anim.no_anim);
    }

    /**
     * Replaces any earlier listener, so a second launch before the first returns sends both
     * results to the new one.
     */
    public final void callNewActivityForResult(Class targetClass, @Nullable Bundle bundle, @Nullable ActivityResultListener listener) {
        activityListener = listener;

        Intent intent = new Intent(this, targetClass);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        activitResultLauncher.launch(intent);
    }

    /**
     * Check if this activity is the only one running
     *
     * @return true if this activity is the last
     */
    public boolean isLastActivity() {
        // Looks only at the first task: true when it holds exactly one activity and that activity
        // is this class.
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(10);

        return taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName());
    }

    public void showIndicator() {
        Utils.showIndicator(this);
    }

    public void dismissIndicator() {
        Utils.dismissIndicator();
    }
}
