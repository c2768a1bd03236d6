package br.com.pelralia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.PreferenceData;

/**
 * The launcher: the welcome screen on the first run, the main screen afterwards. Extras (a
 * listing or promotion to open) are handed on.
 */
public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, PreferenceData.openWelcome() ? WelcomeActivity.class : MainActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
