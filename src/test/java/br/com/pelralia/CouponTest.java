/*
 * Tests the coupon flow from end to end: downloading a promotion's coupon after logging in, the
 * unavailable states, the coupons list by tab, using a coupon by scanning the shop's code, and
 * sending a coupon that was used offline later on. A test reaches a promotion's detail through
 * open, which sets the listing screen's statics so that screen goes straight on to the detail.
 * Most tests begin with download, which logs in once and waits for the login's coupon refresh
 * before pressing the button. That refresh is detected by a stale local row that markStale stores
 * and the refresh deletes, so no test races its own download against the refresh. Each outcome is
 * checked on screen, in PromotionRedeem's local tables and in the backend's request log.
 */
package br.com.pelralia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.API.services.PromotionServices;
import br.com.pelralia.activities.CuponListActivity;
import br.com.pelralia.activities.ListingActivity;
import br.com.pelralia.activities.LoginActivity;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.RedeemActivity;
import br.com.pelralia.activities.ValidatedActivity;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.utils.PreferenceData;

public class CouponTest extends AppTestCase {

    /**
     * The titles of the coupons for promotions 102 and 108, which the tests look for in lists and
     * details; the stored coupon for 102 must carry PF as its promotion title.
     */
    private static final String PF = "Prato feito mineiro com suco.", CAFE = "Café com pão de queijo.";
    /**
     * The shop code accepted for listing 1, given to the scanner in redeem;
     * scannerNeedsTheCameraAndIgnoresOtherCodes tries codes with another listing, another token,
     * or no listing part at all.
     */
    private static final String QR = "listing=1&token=SABORMINAS-7F3A";

    @Test
    public void downloadAsksToLogInFirstThenStoresTheCouponToUse() {
        // Opened while logged out, so pressing the download button shows a dialog offering to log
        // in instead of downloading.
        PromotionDetailActivity detail = open("1", "102");
        press(detail, "Baixar Cupom");
        assertTrue(dialogTexts().contains("Entrar"));
        press(latestDialog(), "Entrar");
        // Stored before the login so that awaitRefresh can tell when the login's own refresh has
        // stored its reply.
        markStale();
        Intent intent = started(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.email, "maria@exemplo.com.br");
        type(login, R.id.password, "segredo123");
        // Searching only from the sign-up text's parent keeps the match to the controls beside it,
        // not the first "Entrar" found in the whole window.
        press((View) login.findViewById(R.id.signup_text).getParent(), "Entrar");
        waitUntil("login", login::isFinishing);
        // the login's own coupons refresh empties the tables: let it run before the download
        awaitRefresh();
        // Hands the login's result code back to the detail, as Android does when the login closes;
        // the download only goes ahead after this.
        shadowOf(detail).receiveResult(intent, shadowOf(login).getResultCode(), null);

        waitUntil("download", () -> button(detail).equals("Usar cupom"));
        // The coupon must show a validity of 60 days from today, written as day/month/year.
        String until = LocalDate.now().plusDays(60).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(texts(detail).contains("Válido até " + until));
        List<PromotionRedeem> stored = PromotionRedeem.availableList();
        assertEquals(1, stored.size());
        assertEquals(PF, stored.get(0).promotion().title);
        // The request log holds entries written as method and path relative to the API root.
        assertTrue(backend.requests().contains("POST promotionRedeem/download/102"));
    }

    @Test
    public void soldOutOrExpiredPromotionOffersNoNewCouponButOneHeldStillOpens() {
        // The same setup as download's first steps, so the two presses below run while logged in
        // and after the refresh.
        markStale();
        logIn();
        awaitRefresh();
        // Listing 2 with promotion 103 and listing 6 with promotion 109 must both show "Cupom
        // indisponível", and pressing that label must not start a download.
        for (String[] p : new String[][] {{"2", "103"}, {"6", "109"}}) {
            PromotionDetailActivity detail = open(p[0], p[1]);
            assertEquals("Cupom indisponível", button(detail));
            press(detail, "Cupom indisponível");
        }
        // Checked against the whole log as one string, so any request with "download" in its path
        // fails the test.
        assertFalse(backend.requests().toString().contains("download"));
        assertTrue(PromotionRedeem.availableList().isEmpty());

        // A coupon for 103 held locally makes the same unavailable promotion offer "Usar cupom",
        // which must open the scanner.
        storeLocally("998", "TORRESMO", 1, "103");
        PromotionDetailActivity held = open("2", "103");
        press(held, "Usar cupom");
        started(RedeemActivity.class);
    }

    @Test
    public void couponsListHoldsWhatTheServerSentByTabAndOpensOne() {
        PromotionDetailActivity first = download("1", "102");
        // used at the shop from elsewhere: the server knows, the local row still says available
        PromotionServices.validateCupom(first, PromotionDetailActivity.redeem);
        // Waits for the validation request to appear in the log, which is enough for the server to
        // count the coupon as used.
        waitUntil("validated", () -> backend.requests().toString().contains("validate/"));
        first.onBackPressed();
        download("5", "108").onBackPressed();
        // A local-only row (onServer 0) for 108 whose code the server never sent; the available
        // tab below still ends up with a single row.
        storeLocally("999", "ZZZZZZ", 0, "108");

        MainActivity main = launch(MainActivity.class);
        press(main, "Mais");
        press(main, "Meus cupons");
        CuponListActivity list = next(CuponListActivity.class);
        // After the list's own refresh, the available tab must show the café coupon and no longer
        // the one validated on the server.
        waitUntil("refresh", () -> !texts(list).contains(PF) && texts(list).contains(CAFE));
        ViewGroup rows = list.findViewById(R.id.recycler);
        assertEquals(1, rows.getChildCount());

        // The used tab lists the coupon validated above and leaves out the one still available.
        press(list, "Usados");
        assertTrue(texts(list).contains(PF));
        assertFalse(texts(list).contains(CAFE));
        press(list, PF);
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        // Opened from the used tab, the detail must end in the used state, not offer the coupon to
        // download or use.
        waitUntil("detail", () -> button(detail).equals("Cupom usado"));
        assertTrue(texts(detail).toString(), texts(detail).contains(PF));
    }

    @Test
    public void scanningTheShopCodeUsesTheCouponAndShowsIt() {
        PromotionDetailActivity detail = download("1", "102");
        // Granted beforehand so the scanner can start the camera without asking for permission.
        app().grantPermissions(Manifest.permission.CAMERA);
        redeem(detail);

        PromotionRedeem redeem = PromotionDetailActivity.redeem;
        // onServer turns to 1 only once the validation reply is stored, so the wait covers the
        // whole round trip rather than just the request.
        waitUntil("sent", () -> PromotionRedeem.usedList().get(0).onServer == 1);
        assertTrue(backend.requests().contains("POST promotionRedeem/validate/" + redeem.id));
        assertEquals("Cupom usado", button(detail));
        List<String> shown = texts(next(ValidatedActivity.class));
        // The validation time is expected on screen to the minute, in day/month/year hour:minute
        // form.
        String date = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(redeem.validationDate);
        assertTrue(shown.toString(), shown.containsAll(List.of(PF, "Restaurante Sabor de Minas", redeem.redeemCode, date)));
        // the used coupon is not offered again as the one to use
        detail.onBackPressed();
        // After its coupon is used, reopening the same promotion must offer a new download.
        assertEquals("Baixar Cupom", button(open("1", "102")));
    }

    @Test
    public void scannerNeedsTheCameraAndIgnoresOtherCodes() {
        PromotionDetailActivity detail = download("1", "102");
        press(detail, "Usar cupom");
        // The first setup, with the camera not yet granted, must ask for exactly the camera
        // permission.
        ActivityController<RedeemActivity> redeem = Robolectric.buildActivity(RedeemActivity.class, started(RedeemActivity.class)).setup();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(redeem.get()).getLastRequestedPermission().requestedPermissions);
        // Before any refusal there is no reason to explain, so the settings prompt stays hidden.
        assertFalse(texts(redeem.get()).contains("Permitir câmera"));
        // once refused, Android says to explain: the screen shows the way to the settings
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Pausing and resuming makes the screen check the permission again.
        redeem.pause().resume();
        assertTrue(texts(redeem.get()).contains("Permitir câmera"));

        app().grantPermissions(Manifest.permission.CAMERA);
        redeem.pause().resume();
        // Lets the camera view be added once the permission is there.
        idle();
        assertFalse(texts(redeem.get()).contains("Permitir câmera"));
        ViewGroup scanner = redeem.get().findViewById(R.id.scanner);
        waitUntil("camera", () -> scanner.getChildCount() > 0);
        // The first code names another listing, the second has another token and the third lacks
        // the listing part; none may finish the scanner.
        for (String qr : new String[] {"listing=2&token=SABORMINAS-7F3A", "listing=1&token=BARDOZE-21C9", "SABORMINAS-7F3A"}) {
            scan(redeem.get(), qr);
            assertFalse(qr, redeem.get().isFinishing());
        }
    }

    @Test
    public void couponUsedOfflineIsSentAtTheNextStart() {
        PromotionDetailActivity detail = download("1", "102");
        app().grantPermissions(Manifest.permission.CAMERA);
        // The active network is kept to be restored later; setting it to null makes the device
        // look offline.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        redeem(detail);
        idle();
        // onServer 0 means the coupon was used on the device but not yet sent.
        assertEquals(0, (int) PromotionRedeem.usedList().get(0).onServer);
        assertFalse(backend.requests().toString().contains("validate"));

        shadowOf(network).setActiveNetworkInfo(online);
        // A fresh start of the main screen must send the pending used coupons, here through one
        // validateMany request.
        launch(MainActivity.class);
        waitUntil("sent", () -> PromotionRedeem.usedList().get(0).onServer == 1);
        assertTrue(backend.requests().contains("POST promotionRedeem/validateMany/"));
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * The detail's main button label serves as its state: "Baixar Cupom", "Usar cupom", "Cupom
     * usado" or "Cupom indisponível".
     */
    private static String button(Activity detail) {
        return ((TextView) detail.findViewById(R.id.button_title)).getText().toString();
    }

    /** Opens the promotion as its listing screen does, once the listing has loaded. */
    private static PromotionDetailActivity open(String listing, String promotion) {
        // Cleared so the wait below sees this load rather than a listing left by an earlier open
        // in the same test.
        ListingActivity.listing = null;
        ListingActivity.listingId = listing;
        // With a promotion id set, the listing screen starts that promotion's detail itself once
        // the listing has loaded.
        ListingActivity.promotionId = promotion;
        launch(ListingActivity.class);
        waitUntil("listing", () -> ListingActivity.listing != null);
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        // An empty label means the promotion has not been bound to the detail yet.
        waitUntil("promotion", () -> button(detail).length() > 0);
        return detail;
    }

    /** An available coupon known on this device alone, valid until tomorrow. */
    private static void storeLocally(String id, String code, int onServer, String promotionId) {
        PromotionRedeem redeem = new PromotionRedeem();
        redeem.id = id;
        redeem.redeemCode = code;
        // 86,400,000 ms is 24 hours, so the coupon expires a day from now.
        redeem.expirationDate = new Date(System.currentTimeMillis() + 86_400_000L);
        redeem.onServer = onServer;
        redeem.promotionId = promotionId;
        redeem.insert();
    }

    /** A local row that only the login's coupons refresh deletes. */
    private static void markStale() {
        // Ids "0" match no coupon the server sends; with onServer 1 the row counts as known to the
        // server.
        storeLocally("0", "STALE", 1, "0");
    }

    /** Once the stale row is gone the refresh's reply has been stored, not just asked for. */
    private static void awaitRefresh() {
        // An empty available list means the stale row is gone and no coupon has been downloaded
        // yet.
        waitUntil("the coupons refresh", () -> PromotionRedeem.availableList().isEmpty());
    }

    private PromotionDetailActivity download(String listing, String promotion) {
        // The login happens only on the first download of a test, because the logged-in state
        // persists until startBackend clears the statics.
        if (!PreferenceData.isUserLogedIn()) {
            markStale();
            logIn();
            awaitRefresh();
        }
        PromotionDetailActivity detail = open(listing, promotion);
        press(detail, "Baixar Cupom");
        waitUntil("download", () -> button(detail).equals("Usar cupom"));
        return detail;
    }

    private static void scan(RedeemActivity redeem, String text) {
        // Hands the result to the scanner screen directly, as a QR_CODE with only its text, as a
        // camera scan would deliver it.
        redeem.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    /** "Usar cupom", the shop's code scanned, the scanner's result handed back to the detail. */
    private static void redeem(PromotionDetailActivity detail) {
        press(detail, "Usar cupom");
        Intent intent = started(RedeemActivity.class);
        RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class, intent).setup().get();
        scan(redeem, QR);
        // Only a code that matches the shop finishes the scanner, which then carries the result
        // code handed to the detail.
        assertTrue(redeem.isFinishing());
        shadowOf(detail).receiveResult(intent, shadowOf(redeem).getResultCode(), null);
        idle();
    }
}
