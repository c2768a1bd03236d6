/*
 * Base class for fragments hosted in MainActivity: subclasses pass a layout resource and fill in
 * configureLayout, which runs once the view exists. Back presses go first to the overridable
 * onBackPressed, onShow is deferred until the view is set up, and activities started for a result
 * share one launcher whose result goes to the last listener given. The host activity is cached in
 * onViewCreated, so the transition and indicator helpers depend on that having run.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.pelralia.R;
import br.com.pelralia.activities.main.MainActivity;

public abstract class PelraliaFragment extends Fragment implements ActivityResultCallback<ActivityResult> {

    //region Contants
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    //endregion

    //region Atributes
    protected MainActivity mActivity;
    protected View masterView;

    private boolean viewIsSetUp, callOnShow;
    /**
     * Registered when the fragment is constructed, because the activity result API needs
     * registration before the fragment starts; this fragment receives every result.
     */
    private ActivityResultLauncher<Intent> activitResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this
    );
    /**
     * Replaced on each launch, so a result is delivered to whichever listener was passed most
     * recently.
     */
    private ActivityResultListener activityListener;
    private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        // Disabled while re-dispatching so the dispatcher skips this callback and falls through
        // to the next handler instead of looping back here, then enabled for the next press.
        @Override
        public void handleOnBackPressed() {
            if (!onBackPressed()) {
                setEnabled(false);
                requireActivity().onBackPressed();
                setEnabled(true);
            }
        }
    };
    //endregion

    //region LifeCycle

    public PelraliaFragment(int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host is a MainActivity; any other host makes this cast throw.
        mActivity = (MainActivity) getActivity();
        this.masterView = view;
        this.configureLayout(view);
        viewIsSetUp = true;
        // A callOnShow that arrived before the view existed is honored here, once, after
        // configureLayout has run.
        if (callOnShow) {
            callOnShow = false;
            this.onShow();
        }
    }

    public abstract void configureLayout(View view);
    //endregion

    //region Methods

    public final <T extends View> T findViewById(int id) {
        // Returns null until onViewCreated has stored the root view.
        return masterView != null ? masterView.findViewById(id) : null;
    }

    public final void callNewActivity(Class cls, Bundle bundle, int animationId) {
        this.callNewActivity(cls, bundle);
        // Called after the activity is started so the transition applies to that launch; mActivity
        // must already be set by onViewCreated.
        this.mActivity.overridePendingTransition(animationId, R.anim.no_anim);
    }

    public final void callNewActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(this.getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public final void callNewActivityForResult(Class cls, Bundle bundle, int animationId, ActivityResultListener listener) {
        this.callNewActivityForResult(cls, bundle, listener);
        this.mActivity.overridePendingTransition(animationId, R.anim.no_anim);
    }

    public final void callNewActivityForResult(Class cls, Bundle bundle, ActivityResultListener listener) {
        this.activityListener = listener;
        Intent intent = new Intent(mActivity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activitResultLauncher.launch(intent);
    }

    protected void onShow() {
    }

    /**
     * Safe to call at any point: before the view is set up it only records the request, which
     * onViewCreated carries out.
     */
    public final void callOnShow() {
        if (!this.viewIsSetUp) {
            callOnShow = true;
            return;
        }
        this.onShow();
    }

    public void onDismiss() {
    }

    /**
     * Return true to consume the back press; returning false makes the callback pass it on to the
     * activity.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void showIndicator() {
        if (mActivity == null) return;
        mActivity.showIndicator();
    }

    public void dismissIndicator() {
        if (mActivity == null) return;
        mActivity.dismissIndicator();
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (this.activityListener != null) {
            this.activityListener.onResult(result);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    //endregion
}
