/*
 * Drives the account screens with Robolectric: logging in from the welcome, login and menu
 * screens, the forgotten password dialog, and sign-up. Each test checks either a local validation,
 * where the backend's request list must stay empty, or the backend's answer. That answer is read
 * back through PreferenceData, the dialogs shown and the screens' result codes. Checks use the
 * Portuguese texts the screens display.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import br.com.pelralia.activities.LoginActivity;
import br.com.pelralia.activities.SignupActivity;
import br.com.pelralia.activities.SplashScreenActivity;
import br.com.pelralia.activities.WelcomeActivity;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.PreferenceData;

/** Logging in from the welcome and login screens, the forgotten password dialog and sign-up. */
public class AccountTest extends AppTestCase {

    /**
     * The backend accepts this account with the password segredo123 and already knows its email,
     * so signing up with it is refused and the forgotten password form accepts it.
     */
    private static final String MARIA = "maria@exemplo.com.br";

    /**
     * Fills the email and password fields, which both WelcomeActivity and LoginActivity have, then
     * presses the form's button.
     */
    private static void typeLogin(Activity screen, String password) {
        type(screen, R.id.email, MARIA);
        type(screen, R.id.password, password);
        // The form's button, not LoginActivity's title, which reads "Entrar" as well.
        press((View) screen.findViewById(R.id.password).getParent(), "Entrar");
    }

    @Test
    public void theLoadingIndicatorShowsAgainAfterItsScreenClosedUnderIt() {
        // An indicator is shown on a screen that is then destroyed. The next screen must get a
        // new, showing dialog rather than the one left behind.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().showIndicator();
        Dialog left = latestDialog();
        welcome.pause().stop().destroy();
        LoginActivity login = launch(LoginActivity.class);
        login.showIndicator();
        assertNotSame(left, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void firstRunEmailLoginOpensMainLoggedIn() {
        // With fresh preferences the splash screen goes to WelcomeActivity, which next picks up.
        launch(SplashScreenActivity.class);
        WelcomeActivity welcome = next(WelcomeActivity.class);
        typeLogin(welcome, "segredo123");
        // The login answer comes back asynchronously, so the test waits for the welcome screen to
        // finish before taking the MainActivity it started.
        waitUntil("welcome to finish", welcome::isFinishing);
        next(MainActivity.class);
        // The full name was never typed, so it must come from the backend's login answer.
        assertTrue(PreferenceData.isUserLogedIn());
        assertEquals("Maria Silva", PreferenceData.getUserFullName());
        assertEquals(MARIA, PreferenceData.getUserEmail());
    }

    @Test
    public void welcomeAsksForEmptyFieldsWithoutSendingAndShowsTheServerRefusal() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // An empty email is reported before the password, and both checks happen without sending
        // anything.
        press(welcome, "Entrar");
        assertTrue(dialogShows("Insira seu email"));
        type(welcome, R.id.email, MARIA);
        press(welcome, "Entrar");
        assertTrue(dialogShows("Insira sua senha"));
        assertEquals(List.of(), backend.requests());

        // With both fields filled, the wrong password reaches the backend, and the screen stays
        // open and logged out.
        typeLogin(welcome, "errada");
        waitUntil("the refusal", () -> dialogShows("E-mail ou senha incorretos"));
        assertFalse(welcome.isFinishing());
        assertFalse(PreferenceData.isUserLogedIn());
    }

    @Test
    public void welcomeFacebookLoginExchangesTheTokenWithTheBackend() {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Nothing is typed here: the Facebook button alone must lead to a POST to
        // accounts/facebookLogin and a stored name.
        press(welcome, "Entrar com Facebook");
        waitUntil("welcome to finish", welcome::isFinishing);
        next(MainActivity.class);
        assertTrue(backend.requests().contains("POST accounts/facebookLogin"));
        assertEquals("Usuário Facebook", PreferenceData.getUserFullName());
    }

    @Test
    public void loginFromTheMenuReturnsOkAndTheMenuShowsTheAccount() {
        MainActivity main = launch(MainActivity.class);
        // The login entry sits under Mais, and LoginActivity opened from it must finish with
        // RESULT_OK.
        press(main, "Mais");
        press(main, "Entrar ou criar conta");
        LoginActivity login = next(LoginActivity.class);
        typeLogin(login, "segredo123");
        waitUntil("login to finish", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The menu is read only after idle, so the checks see the menu as it is after the login
        // result.
        idle();
        List<String> menu = texts(main);
        // The menu texts are the failure message, showing what the menu actually held.
        assertTrue(menu.toString(), menu.containsAll(List.of("Maria Silva", MARIA, "Meus cupons", "Configurações")));
        assertFalse(menu.contains("Entrar ou criar conta"));
    }

    @Test
    public void forgottenPasswordNeedsAnEmailTheServerKnows() {
        LoginActivity login = launch(LoginActivity.class);
        press(login, "Esqueci minha senha");
        // The forgotten password form is the latest dialog, and its email field has the id form.
        Dialog form = latestDialog();
        press(form, "Enviar");
        assertTrue(dialogShows("Insira seu email"));
        assertEquals(List.of(), backend.requests());

        EditText email = form.findViewById(R.id.form);
        email.setText("ninguem@exemplo.com.br");
        press(form, "Enviar");
        // An unknown email is refused by the backend and leaves the form open for another try.
        waitUntil("the refusal", () -> dialogShows("E-mail não cadastrado"));
        assertTrue(form.isShowing());

        email.setText(MARIA);
        press(form, "Enviar");
        // A known email closes the form and shows the confirmation instead.
        waitUntil("the confirmation", () -> dialogShows("Verifique seu email para redefinir uma nova senha"));
        assertFalse(form.isShowing());
    }

    @Test
    public void signupFromLoginCreatesTheAccountAndBothScreensReturnOk() {
        LoginActivity login = launch(LoginActivity.class);
        press(login, "Novo? Crie sua conta aqui");
        SignupActivity signup = next(SignupActivity.class);
        fillSignup(signup, "ana@exemplo.com.br");
        // The terms box must be ticked before Cadastrar, because an unticked signup is refused
        // locally, as the last test shows.
        signup.findViewById(R.id.terms_check).performClick();
        press(signup, "Cadastrar");
        waitUntil("signup to finish", signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertEquals("Ana Souza", PreferenceData.getUserFullName());
        assertEquals("ana@exemplo.com.br", PreferenceData.getUserEmail());

        // The signup result is handed to the login screen through its shadow, and login must pass
        // it on by finishing with RESULT_OK.
        shadowOf(login).receiveResult(signup.getIntent(), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void signupNeedsTheTermsCheckedAndAFreeEmail() {
        SignupActivity signup = launch(SignupActivity.class);
        fillSignup(signup, MARIA);
        // Without the terms ticked, pressing only shows the terms message and sends nothing.
        press(signup, "Cadastrar");
        assertTrue(dialogShows("Marque a opção 'Li e aceito os termos e condições' antes de se cadastrar"));
        assertEquals(List.of(), backend.requests());

        signup.findViewById(R.id.terms_check).performClick();
        press(signup, "Cadastrar");
        // Once the terms are ticked the request is sent, but the email is already registered, so
        // the screen stays open and logged out.
        waitUntil("the refusal", () -> dialogShows("E-mail já cadastrado"));
        assertFalse(signup.isFinishing());
        assertFalse(PreferenceData.isUserLogedIn());
    }

    /**
     * Fills the name, email and password of the signup form and leaves the terms box to each test.
     */
    private static void fillSignup(SignupActivity signup, String email) {
        type(signup, R.id.name, "Ana Souza");
        type(signup, R.id.email, email);
        type(signup, R.id.password, "senha123");
    }
}
