/*
 * Checks the start flow from SplashScreenActivity: on the first run it goes to WelcomeActivity,
 * and later it goes straight to MainActivity, decided by PreferenceData's welcome flag. The tab
 * checks read the framework's real TabHost, which the RealTabHostShadow registration lets run.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import br.com.pelralia.activities.SplashScreenActivity;
import br.com.pelralia.activities.WelcomeActivity;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.PreferenceData;

public class StartTest extends AppTestCase {

    @Test
    public void firstRunWelcomesThenContinueWithoutAccountOpensMainWithTwoTabs() {
        launch(SplashScreenActivity.class);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        assertTrue(texts(welcome).contains("Continuar sem conta"));

        press(welcome, "Continuar sem conta");
        // The welcome screen finishes itself, so going back does not return to it.
        assertTrue(welcome.isFinishing());
        MainActivity main = next(MainActivity.class);
        TabHost tabs = main.findViewById(R.id.tabHost);
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertTrue(texts(tabs.getTabWidget()).containsAll(java.util.List.of("Ofertas", "Mais")));
        // Passing through the welcome screen clears the flag, so later starts skip it.
        assertFalse(PreferenceData.openWelcome());
    }

    @Test
    public void laterStartGoesStraightToMainAndMaisShowsTheLoggedOutMenu() {
        // Marks the welcome screen as already seen, so the splash screen goes straight to
        // MainActivity.
        PreferenceData.setOpenWelcome();
        launch(SplashScreenActivity.class);
        MainActivity main = next(MainActivity.class);

        press(main, "Mais");
        ViewPager pager = main.findViewById(R.id.pager);
        // The Mais tab is page 1 of the pager, and Ofertas is page 0.
        assertEquals(1, pager.getCurrentItem());
        idle();
        java.util.List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("Entrar ou criar conta"));
        assertFalse(shown.contains("Meus cupons"));
    }
}
