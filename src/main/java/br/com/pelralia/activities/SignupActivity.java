/*
 * Collects a name, email and password plus agreement to the terms, checks them in order and
 * creates the account through AccountServices.createAccount. configureView colours and bolds the
 * end of the terms label, and that label's text is also quoted in the error shown when the box is
 * unchecked. On success the screen returns RESULT_OK to its caller and finishes; on failure the
 * ApiError message is shown and the form keeps its input.
 */
package br.com.pelralia.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.API.services.AccountServices;
import br.com.pelralia.API.services.callbacks.LoginCallback;
import br.com.pelralia.R;
import br.com.pelralia.utils.CustomTypefaceSpan;
import br.com.pelralia.utils.DialogBuilder;
import br.com.pelralia.utils.PelraliaActivity;
import br.com.pelralia.utils.PelraliaApplication;
import br.com.pelralia.utils.Utils;

public class SignupActivity extends PelraliaActivity {
    // UI
    private EditText name;
    private EditText email;
    private EditText password;
    private CheckBox termsCheck;
    private TextView terms;

    @Override
    public int getContentView() {
        return R.layout.activity_signup;
    }

    @Override
    public void configureView(Bundle extras) {
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        // Any editor action on the password field submits the form; signupPressed does not read
        // its View argument, so null is passed.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                signupPressed(null);
                return true;
            }
        });
        termsCheck = findViewById(R.id.terms_check);
        terms = findViewById(R.id.terms);
        // Colours and bolds the last 18 characters of the label; for a 40-character label both
        // spans cover indices 22 to 40. The label must be at least 18 characters long for these
        // bounds.
        SpannableString s = new SpannableString(terms.getText());
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.appOrange)), terms.length() - 18, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan (new CustomTypefaceSpan(PelraliaApplication.bold), terms.length() - 18, terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms.setText(s);
    }

    // Click events
    public void termsPressed(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/termos"));
        startActivity(browserIntent);
    }
    @Override
    public void backPressed(View view) {
        onBackPressed();
    }
    public void signupPressed(View view) {
        // Checks run in the order name, email, password, terms. The first failure shows a message,
        // focuses that field where there is one, and stops. Only emptiness is checked: there is no
        // trimming and no email format check.
        if (name.getText().toString().length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Insira seu nome");
            Utils.beginEdit(name);
            return;
        }
        else if (email.getText().toString().length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Insira seu email");
            Utils.beginEdit(email);
            return;
        }
        else if (password.getText().toString().length() == 0) {
            DialogBuilder.dialogWithMessage(this, "Insira sua senha");
            Utils.beginEdit(password);
            return;
        }
        else if (!termsCheck.isChecked()) {
            DialogBuilder.dialogWithMessage(this, "Marque a opção '" + terms.getText() + "' antes de se cadastrar");
            return;
        }

        showIndicator();
        AccountServices.createAccount(this, name.getText().toString(), email.getText().toString(), password.getText().toString(), new LoginCallback() {
            @Override
            public void onSuccess() {
                dismissIndicator();
                // The caller receives RESULT_OK only on success; leaving with back gives it the
                // default canceled result.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(ApiError error) {
                dismissIndicator();
                DialogBuilder.dialogWithMessage(SignupActivity.this, error.getMessage());
            }
        });
    }
}
