package br.com.pelralia;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import br.com.pelralia.activities.SplashScreenActivity;

/**
 * Not a test: starts the backend stand-in, then the app from its launcher activity, and prints the
 * texts of the screen it shows. Run with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppTestCase {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();

        System.out.println("== " + screen.getSimpleName() + " ==");
        for (String text : texts(activity)) {
            System.out.println(text);
        }
    }
}
