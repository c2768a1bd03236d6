/*
 * Signs the user in with email and password or with a Facebook access token, and offers a sign-up
 * screen and a forgot-password dialog. configureView must run before any handler: it builds the
 * reusable recovery dialog, styles the sign-up link and registers this activity as the Facebook
 * login callback. A successful email login, Facebook login or sign-up that returns RESULT_OK sets
 * RESULT_OK and leaves this screen, so the caller can tell the user is signed in. Failures show
 * the server or SDK message in a dialog and keep the screen open.
 */
package br.com.pelralia.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.ContextCompat;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.callbacks.LoginCallback;
import br.com.pelralia.API.services.callbacks.SimpleCallback;
import br.com.pelralia.R;
import br.com.pelralia.utils.ActivityResultListener;
import br.com.pelralia.utils.CustomTypefaceSpan;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.Utils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class LoginActivity extends PelraliaActivity implements FacebookCallback<LoginResult>
{
    private EditText email;
    private EditText password;

    private CallbackManager callbackManager;

    private Dialog forgetPasswordDialog;
    private EditText forgetPasswordForm;

    @Override
    public int getContentView()
    {
        return R.layout.activity_login;
    }

    @Override
    public void configureView(Bundle savedInstanceState)
    {
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        // Any editor action on the password field, such as the keyboard's done key, submits the
        // login; the action id is not checked.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                loginPressed(null);
                return true;
            }
        });

        TextView signupText = findViewById(R.id.signup_text);
        String text = "Novo? Crie sua conta aqui";
        SpannableString styledText = new SpannableString(text);
        // Only the word "aqui" is coloured and bolded; start is its index in the fixed text and
        // end is start plus its 4 characters.
        int start = text.indexOf("aqui");
        int end = start + "aqui".length();
        styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.appBlue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new CustomTypefaceSpan(PelraliaApplication.bold), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signupText.setText(styledText);

        // The recovery dialog is built once here and reused on every forgetPasswordPressed; its
        // onShow listener clears and focuses the field each time it opens.
        DialogBuilder builder = new DialogBuilder(this);
        View form = View.inflate(this, R.layout.dialog_forget_password, null);
        builder.setContent(form);
        forgetPasswordForm = form.findViewById(R.id.form);
        View.OnClickListener confirmPassword = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // An empty email is rejected before any request is made. On failure the dialog
                // stays open so the address can be corrected, while success dismisses it before
                // showing the confirmation.
                String email = forgetPasswordForm.getText().toString();
                if (email.length() == 0)
                {
                    DialogBuilder.dialogWithMessage(LoginActivity.this, "Insira seu email");
                    Utils.beginEdit(forgetPasswordForm);
                    return;
                }

                Utils.closeKeyboard(LoginActivity.this);
                showIndicator();

                AccountServices.requestPasswordRecovery(LoginActivity.this, email, new SimpleCallback() {
                    @Override
                    public void onSuccess()
                    {
                        dismissIndicator();
                        forgetPasswordDialog.dismiss();
                        DialogBuilder.dialogWithMessage(LoginActivity.this, "Verifique seu email para redefinir uma nova senha");
                    }

                    @Override
                    public void onFailure(ApiError error)
                    {
                        dismissIndicator();
                        DialogBuilder.dialogWithMessage(LoginActivity.this, error.getMessage());
                    }
                });
            }
        };
        // The done key in the recovery field runs the same handler as the Enviar button, passing a
        // null view, which that handler never reads.
        forgetPasswordForm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                confirmPassword.onClick(null);
                return true;
            }
        });
        builder.setCancelButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                forgetPasswordDialog.dismiss();
            }
        });
        builder.setConfirmButton("Enviar", confirmPassword);
        forgetPasswordDialog = builder.create();
        forgetPasswordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface)
            {
                forgetPasswordForm.setText("");
                Utils.beginEdit(forgetPasswordForm);
            }
        });

        // Facebook login results reach this activity's onSuccess, onCancel and onError only
        // through this manager, which onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook manager; without this a Facebook login never
        // reaches the callbacks below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void backPressed(View sender)
    {
        onBackPressed();
    }

    public void forgetPasswordPressed(View sender)
    {
        forgetPasswordDialog.show();
    }

    public void loginPressed(View sender)
    {
        // Email is checked before password, so with both empty only the email message appears and
        // the email field gets focus.
        if (email.getText().toString().length() == 0)
        {
            DialogBuilder.dialogWithMessage(this, "Insira seu email");
            Utils.beginEdit(email);
            return;
        }
        else if (password.getText().toString().length() == 0)
        {
            DialogBuilder.dialogWithMessage(this, "Insira sua senha");
            Utils.beginEdit(password);
            return;
        }

        showIndicator();

        AccountServices.loginWithEmail(this, email.getText().toString(), password.getText().toString(), new LoginCallback() {
            @Override
            public void onSuccess()
            {
                dismissIndicator();

                // RESULT_OK is set before going back so the activity that opened login receives
                // it; LoginActivity.super targets the superclass method from inside the anonymous
                // callback.
                setResult(Activity.RESULT_OK);
                LoginActivity.super.onBackPressed();
            }

            @Override
            public void onFailure(ApiError error)
            {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(LoginActivity.this, error.getMessage());
            }
        });
    }

    public void signupPressed(View sender)
    {
        callNewActivityForResult(SignupActivity.class, null, new ActivityResultListener() {
            @Override
            public void onResult(ActivityResult result)
            {
                // A successful sign-up counts as a login: the same RESULT_OK is passed on and this
                // screen finishes, while any other result leaves the user here.
                if (result.getResultCode() == Activity.RESULT_OK)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public void facebookPressed(View sender)
    {
        // Asks Facebook for the email and public_profile permissions; the outcome arrives through
        // callbackManager in the methods below.
        LoginManager.getInstance().logIn(this, Arrays.asList("email", "public_profile"));
    }

//    Facebook
    @Override
    public void onSuccess(LoginResult loginResult)
    {
        showIndicator();

        // The Facebook access token is passed to AccountServices.loginWithFacebook, and success is
        // then handled exactly like an email login.
        String token = loginResult.getAccessToken().getToken();
        AccountServices.loginWithFacebook(this, token, new LoginCallback() {
            @Override
            public void onSuccess()
            {
                dismissIndicator();

                setResult(Activity.RESULT_OK);
                LoginActivity.super.onBackPressed();
            }

            @Override
            public void onFailure(ApiError error)
            {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(LoginActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onCancel()
    {
        // A cancelled Facebook login only shows a dialog; no result is set and the screen stays
        // open.
        DialogBuilder.dialogWithMessage(this, "Cancel");
    }

    @Override
    public void onError(FacebookException error)
    {
        DialogBuilder.dialogWithMessage(this, error.getMessage());
    }

}
