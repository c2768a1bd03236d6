/*
 * Shows the "more" tab: a header and menu that switch between logged-in and logged-out layouts,
 * plus entries for coupons, settings, email contact and a terms page. configureLayout looks up the
 * views once and registers a local broadcast receiver for login status changes; onDetach
 * unregisters it. checkLogin is the one place that reads stored user data and toggles visibility,
 * and it runs on every resume and whenever the login broadcast arrives. Tapping the online card
 * plays a chained animation guarded by the moving flag.
 */
package br.com.pelralia.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.pelralia.R;
import br.com.pelralia.activities.CuponListActivity;
import br.com.pelralia.activities.LoginActivity;
import br.com.pelralia.activities.SettingsActivity;
import br.com.pelralia.utils.PelraliaFragment;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

import com.jaeger.library.StatusBarUtil;

public class MenuFragment extends PelraliaFragment implements View.OnClickListener {

    private TextView name;
    private TextView email;

    private View loggedView;
    private View loginButton;
    private View logoffView;
    private View loginOnline;
    private View loginOffline;
    private View loggedMenu;
    private View menuContent;

    /**
     * True while the online-card animation runs; it stops a second tap from restarting the
     * animation midway.
     */
    private boolean moving;

    public MenuFragment() {
        super(R.layout.fragment_menu);
    }

    /**
     * Depends on the views assigned in configureLayout, since checkLogin writes to them.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkLogin();
        }
    };

    /**
     * Pairs with the registration in configureLayout, so a detached fragment no longer receives
     * login broadcasts.
     */
    @Override
    public void onDetach() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(loginReceiver);
        }

        super.onDetach();
    }

    @Override
    public void configureLayout(View v) {
        loginButton = findViewById(R.id.login_button);
        loggedView = findViewById(R.id.logged_view);
        logoffView = findViewById(R.id.logoff_view);

        logoffView.setOnClickListener(this);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        loggedMenu = findViewById(R.id.logged_menu);

        loginOffline = findViewById(R.id.login_offline);
        loginOnline = findViewById(R.id.login_online);

        loginOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlinePressed();
            }
        });

        menuContent = findViewById(R.id.menu_content);

        findViewById(R.id.cupons).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        findViewById(R.id.terms).setOnClickListener(this);

        // Registered only after every view field is assigned, so a broadcast can safely run
        // checkLogin.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(loginReceiver, new IntentFilter(getString(R.string.BROADCAST_LOGIN_STATUS_CHANGED)));
    }

    private void onlinePressed() {
        if (moving) return;

        moving = true;

        // The children play in sequence through start offsets. computeDurationHint covers the
        // offsets and durations added so far, so if hide lasts 200 ms and shake 300 ms, shake
        // starts at 200 ms and show at 500 ms.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);

        Animation animationHide = AnimationUtils.loadAnimation(mActivity, R.anim.online_hide);
        animationHide.setFillAfter(true);
        animationHide.setFillEnabled(true);

        animationSet.addAnimation(animationHide);

        Animation shake = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
        shake.setStartOffset(animationSet.computeDurationHint());

        animationSet.addAnimation(shake);

        Animation animationShow = AnimationUtils.loadAnimation(mActivity, R.anim.online_show);
        animationShow.setFillEnabled(true);
        animationShow.setFillBefore(true);
        animationShow.setStartOffset(animationSet.computeDurationHint());

        animationSet.addAnimation(animationShow);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //Intentionally empty
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the guard only when the whole set, including the delayed show, has
                // finished.
                moving = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //Intentionally empty
            }
        });

        loginOnline.startAnimation(animationSet);
    }

    @Override
    public void onResume() {
        super.onResume();

        checkLogin();
    }

    @Override
    protected void onShow() {
        super.onShow();

        // Each time this page is shown the status bar turns white, replacing the orange set by the
        // activity.
        StatusBarUtil.setColor(mActivity, Color.WHITE,  0);
    }

    private void checkLogin() {
        if (PreferenceData.isUserLogedIn()) {
            name.setText(PreferenceData.getUserFullName());
            email.setText(PreferenceData.getUserEmail());

            loggedView.setVisibility(View.VISIBLE);
            logoffView.setVisibility(View.GONE);

            loggedMenu.setVisibility(View.VISIBLE);
            loginOnline.setVisibility(View.VISIBLE);
            loginOffline.setVisibility(View.GONE);

            // Posted so the heights are read after the newly visible views have been laid out;
            // before that getHeight can return 0.
            loginOffline.post(new Runnable() {
                @Override
                public void run() {

                    int contentHeight = menuContent.getHeight();

                    // The card takes the free space below the menu, capped at 150 dp. Example:
                    // screen 1920 px, content 1500 px, button 200 px gives 220 px; at density 3
                    // the cap is 450 px, so the height is 220 px.
                    int maxHeight = (int) Math.min(Utils.getScreenHeight(mActivity) - contentHeight - loginButton.getHeight(), Utils.dpToPx(mActivity, 150));

                    ViewGroup.LayoutParams layoutParams = loginOnline.getLayoutParams();
                    layoutParams.height = maxHeight;
                    // Keeps a fixed aspect ratio: a height of 220 px gives a width of (int) 400.4
                    // = 400 px.
                    layoutParams.width = (int) (maxHeight * 1.82);
                    loginOnline.setLayoutParams(layoutParams);
                }
            });
        } else {
            loggedView.setVisibility(View.GONE);
            logoffView.setVisibility(View.VISIBLE);

            loggedMenu.setVisibility(View.GONE);
            loginOnline.setVisibility(View.GONE);
            loginOffline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();

        if (i == R.id.logoff_view) {
            // The view is shown only when logged out, and this check repeats that condition before
            // opening login.
            if (!PreferenceData.isUserLogedIn()) {
                callNewActivity(LoginActivity.class, null);
            }

        } else if (i == R.id.cupons) {
            callNewActivity(CuponListActivity.class, null);

        } else if (i == R.id.settings) {
            callNewActivity(SettingsActivity.class, null);

        } else if (i == R.id.contact) {
            // Opens the email flow in Utils with a fixed address and subject and an empty body.
            Utils.sendEmail(mActivity, "contato@empresa.example", "Contato", "");

        } else if (i == R.id.terms) {
            // Opened by whatever app on the device handles ACTION_VIEW for this URL.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.empresa.example/termos"));
            startActivity(browserIntent);
        }
    }
}
