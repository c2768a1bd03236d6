/*
 * Drives the login screen, the main screen's Mais tab and SettingsActivity against the backend's
 * account data. tryLogin fills the login form and presses Entrar without waiting for the reply.
 * menuLoggedIn waits until the login screen finishes, then opens MainActivity and switches to
 * Mais. The session lives in PreferenceData's shared preferences, and tests write USER_TOKEN there
 * to fake a session or one the server no longer knows.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.activities.CuponListActivity;
import br.com.pelralia.activities.LoginActivity;
import br.com.pelralia.activities.SettingsActivity;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.PreferenceData;

/** The menu tab's two views, the settings screen (rename, log out, delete) and the 403 logout. */
public class SettingsTest extends AppTestCase {

    private static LoginActivity tryLogin() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.email, "maria@exemplo.com.br");
        type(login, R.id.password, "segredo123");
        // The press is limited to the view group that holds the password field.
        press((View) login.findViewById(R.id.password).getParent(), "Entrar");
        return login;
    }

    /** Logs in through the login screen, then opens the main screen on its Mais tab. */
    private static MainActivity menuLoggedIn() {
        LoginActivity login = tryLogin();
        // The login screen finishing is the sign that the login reply arrived and the session was
        // stored.
        waitUntil("login", login::isFinishing);
        MainActivity main = launch(MainActivity.class);
        press(main, "Mais");
        return main;
    }

    @Test
    public void renameFromTheMenuStoresAndShowsTheNewName() {
        MainActivity main = menuLoggedIn();
        press(main, "Configurações");
        SettingsActivity settings = next(SettingsActivity.class);
        press(settings, "Alterar nome");
        Dialog dialog = latestDialog();
        EditText name = dialog.findViewById(R.id.name);
        // The rename dialog opens filled with the logged-in user's current name.
        assertEquals("Maria Silva", name.getText().toString());

        name.setText("Maria Souza");
        press(dialog, "Confirmar");
        waitUntil("the confirmation", () -> dialogShows("Nome atualizado com sucesso"));
        assertFalse(dialog.isShowing());
        assertEquals("Maria Souza", PreferenceData.getUserFullName());
        // The main screen's menu shows the new name without being reopened.
        assertTrue(texts(main).contains("Maria Souza"));
    }

    @Test
    public void logoutAsksFirstThenClearsTheSessionAndStoredCoupons() {
        // A stored USER_TOKEN alone is enough for isUserLogedIn to report true, as the check after
        // "Não" shows.
        PreferenceData.getSharedPreferences().edit().putString("USER_TOKEN", "t").commit();
        PromotionRedeem used = new PromotionRedeem();
        used.id = "5001";
        used.promotionId = "101";
        used.validationDate = new Date();
        // A validation date with onServer set to 1 puts this row in usedList, so the empty list
        // after logout proves the row was deleted.
        used.onServer = 1;
        assertTrue(used.insert());

        SettingsActivity settings = launch(SettingsActivity.class);
        press(settings, "Sair");
        press(latestDialog(), "Não");
        assertTrue(PreferenceData.isUserLogedIn());

        press(settings, "Sair");
        press(latestDialog(), "Sim");
        assertFalse(PreferenceData.isUserLogedIn());
        assertEquals(0, PromotionRedeem.usedList().size());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deleteAccountNeedsTheWordAndRemovesTheAccountOnTheServer() {
        waitUntil("login", tryLogin()::isFinishing);
        SettingsActivity settings = launch(SettingsActivity.class);
        press(settings, "Excluir conta");
        Dialog form = latestDialog();
        EditText word = form.findViewById(R.id.delete);
        word.setText("apagar");
        press(form, "Confirmar");
        // A wrong word is refused with a message before any request is made.
        assertTrue(dialogShows("Digite excluir no campo indicado para confirmar."));

        word.setText("excluir");
        press(form, "Confirmar");
        // The right word only leads to a second confirmation; the delete request waits for "Sim".
        assertFalse(backend.requests().contains("POST accounts/deleteAccount"));
        press(latestDialog(), "Sim");
        waitUntil("logout", () -> !PreferenceData.isUserLogedIn());
        assertTrue(settings.isFinishing());

        // After deletion the same credentials are refused by the server.
        tryLogin();
        waitUntil("the refusal", () -> dialogShows("E-mail ou senha incorretos"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutAndTheMenuShowsTheLoggedOutView() {
        MainActivity main = menuLoggedIn();
        List<String> menu = texts(main);
        assertTrue(menu.toString(), menu.containsAll(List.of("Maria Silva", "maria@exemplo.com.br", "Meus cupons", "Configurações")));
        assertFalse(menu.contains("Entrar ou criar conta"));

        // The session has expired on the server.
        PreferenceData.getSharedPreferences().edit().putString("USER_TOKEN", "expirado").commit();
        // Opening the coupons sends a request with the token the server rejects, and that reply
        // logs the user out while CuponListActivity is in front.
        press(main, "Meus cupons");
        next(CuponListActivity.class);
        // MainActivity stays underneath, and its menu switches to the logged-out view on its own.
        waitUntil("the logged-out menu", () -> texts(main).contains("Entrar ou criar conta"));
        assertFalse(PreferenceData.isUserLogedIn());
        assertFalse(texts(main).containsAll(List.of("Maria Silva", "Meus cupons")));
    }
}
