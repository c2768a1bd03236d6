/*
 * Entry screen offering email login, Facebook login or continuing without an account; all three
 * paths end in proceedApp, which records the welcome as opened and starts MainActivity. The
 * Facebook path needs configureView to register this activity as the LoginManager callback, and
 * onActivityResult to forward results to callbackManager. The Facebook access token is then
 * exchanged through AccountServices.loginWithFacebook. Both server logins show a busy indicator
 * until their callback arrives and show the ApiError message on failure.
 */
package br.com.pelralia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.callbacks.LoginCallback;
import br.com.pelralia.R;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PreferenceData;
import br.com.pelralia.utils.Utils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jaeger.library.StatusBarUtil;

import java.util.Arrays;

public class WelcomeActivity extends PelraliaActivity implements FacebookCallback<LoginResult> {
    // UI
    private EditText email;
    private EditText password;

    // Facebook
    private CallbackManager callbackManager;

    @Override
    public int getContentView() {
        return R.layout.activity_welcome;
    }

    @Override
    public void configureView(Bundle extras) {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.appBlueDark));

        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loginPressed(null);
                return true;
            }
        });

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code; the callback manager picks out the
        // Facebook login results by request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Click events
    public void loginPressed(View view) {
        // Only emptiness is checked, email first and then password, and the empty field gets focus
        // again.
        if (email.getText().toString().length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Insira seu email");
            Utils.beginEdit(email);
            return;
        }
        else if (password.getText().toString().length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Insira sua senha");
            Utils.beginEdit(password);
            return;
        }

        showIndicator();
        AccountServices.loginWithEmail(this, email.getText().toString(), password.getText().toString(), new LoginCallback() {
            @Override
            public void onSuccess() {
                dismissIndicator();
                proceedApp();
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(WelcomeActivity.this, error.getMessage());
            }
        });
    }
    public void facebookPressed(View view) {
        // Requests the email and public_profile permissions; the outcome comes back through
        // onActivityResult and then reaches onSuccess, onCancel or onError below.
        LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
    }
    /**
     * Skips login entirely, but proceedApp still records the welcome as opened.
     */
    public void continuePressed(View view) {
        proceedApp();
    }

    // Facebook callbacks
    @Override
    public void onSuccess(LoginResult loginResult) {
        showIndicator();
        // Exchanges the Facebook access token string for an app login. The outer onSuccess
        // receives Facebook's result, while the nested LoginCallback onSuccess receives the
        // server's result.
        AccountServices.loginWithFacebook(this, loginResult.getAccessToken().getToken(), new LoginCallback() {
            @Override
            public void onSuccess() {
                dismissIndicator();
                proceedApp();
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(WelcomeActivity.this, error.getMessage());
            }
        });
    }
    @Override
    public void onCancel() {
        DialogBuilder.dialogWithMessage(this, "Cancel");
    }
    @Override
    public void onError(FacebookException exception) {
        DialogBuilder.dialogWithMessage(this, exception.getMessage());
    }

    private void proceedApp() {
        // Runs on every path into the app, continuePressed included, before MainActivity starts.
        PreferenceData.setOpenWelcome();

        Intent intent = new Intent(this, MainActivity.class);
        // Copies the extras this screen was launched with onto the MainActivity intent, so data
        // passed to the welcome screen reaches the main screen; finish then removes this screen
        // from the back stack.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
