/*
 * Sets up process-wide state when the application starts: loads three shared typefaces from assets
 * and a single-state press-effect color list into static fields, then initializes the preference
 * store, image utilities, analytics and the reflection database, in that order. Each static field
 * is filled only while it is null, so it keeps its first value for the life of the process.
 */
package br.com.pelralia.utils;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import br.com.pelralia.R;
import br.com.pelralia.utils.imageUtils.ImageUtils;
import br.ixtevan.reflectiondatabase.ReflectionDatabaseManager;

public class PelraliaApplication extends MultiDexApplication {

    public static ColorStateList pressEffect;
    public static Typeface bold, italic, normal;

    @Override
    public void onCreate() {
        super.onCreate();

        if (normal == null) {
            normal = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_regular));
        }
        if (bold == null) {
            bold = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_bold));
        }
        if (italic == null) {
            italic = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_italic));
        }
        if (pressEffect == null) {
            // A state set holding one empty array matches every view state, so the press-effect
            // color applies whether the view is pressed, focused or idle.
            pressEffect = new ColorStateList(
                    new int[][]{
                            new int[0]
                    },
                    new int[]{
                            ContextCompat.getColor(this, R.color.pressEffect)
                    }
            );
        }

        // Must run before anything reads preferences, because PreferenceData builds its
        // SharedPreferences from the context stored here.
        PreferenceData.initialize(getApplicationContext());
        ImageUtils.initImageUtils(getApplicationContext());
        AnalyticsUtils.initialize(this);

        // The database manager is handed a SqlHelper, whose schema number decides whether tables
        // are created or upgraded.
        ReflectionDatabaseManager.initDataBase(new SqlHelper(getApplicationContext()));
    }
}
