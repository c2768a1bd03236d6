/*
 * Drives the main feed: choosing and keeping a city, the cities reply edge cases, back on the city
 * chooser, paging and reloading by category, the banner carousel, the near-me and today filters,
 * and search. feedIn starts MainActivity past the welcome and presses a city once the chooser has
 * loaded the cities; rows scrolls a list row by row so every page gets loaded and gathers the
 * texts of each listing row. Two tests point the API URL at a small local HttpServer for cities
 * replies the backend does not give, and stop it in finally. Filters are toggled by pressing their
 * labels, and the results are read with rows.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import br.com.pelralia.API.ApiError;
import br.com.pelralia.activities.SearchPromotionActivity;
import br.com.pelralia.activities.main.MainActivity;
import br.com.pelralia.adapters.PromotionListAdapter;
import br.com.pelralia.utils.PreferenceData;

public class FeedTest extends AppTestCase {

    /** Starts the app after the welcome and picks the city in the chooser. */
    static MainActivity feedIn(String city) {
        // Builds a fresh controller; the other overload lets a test keep the controller to drive
        // the screen's lifecycle later.
        return feedIn(Robolectric.buildActivity(MainActivity.class), city);
    }

    static MainActivity feedIn(ActivityController<MainActivity> screen, String city) {
        // Set before setup so the app starts on the feed instead of the welcome.
        PreferenceData.setOpenWelcome();
        MainActivity main = screen.setup().get();
        idle();
        // The cities come from the server on another thread, so the wait lasts until the chosen
        // one is on screen.
        waitUntil("the cities", () -> findText(main.getWindow().getDecorView(), city) != null);
        press(main, city);
        return main;
    }

    /** Scrolls the list row by row (loading further pages on the way) and returns what it showed. */
    static Set<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        Set<String> seen = new LinkedHashSet<>();
        // The item count is read again on every pass, so pages loaded while scrolling make the
        // loop go on to their rows too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                // Only rows holding a listing_title are gathered, which leaves out other kinds of
                // rows such as the banners.
                if (list.getChildAt(c).findViewById(R.id.listing_title) != null) {
                    seen.addAll(texts(list.getChildAt(c)));
                }
            }
        }
        // The LinkedHashSet keeps the order in which texts were first seen and holds each text
        // once, however many rows show it.
        return seen;
    }

    @Test
    public void cityChooserStoresTheChosenCityAndKeepsItOnTheNextStart() throws Exception {
        MainActivity main = feedIn("Barbacena - MG");
        // The chosen city is stored with the id that came with it in the server's reply.
        assertEquals("3104", PreferenceData.getCity().id);
        waitUntil("Barbacena's feed", () -> rows(main).contains("Restaurante Tropeiro da Serra"));
        assertFalse(texts(main).contains("Selecione sua cidade"));

        // Clearing the cached city makes the next start read the stored one, as a new process
        // would.
        java.lang.reflect.Field cached = PreferenceData.class.getDeclaredField("city");
        cached.setAccessible(true);
        cached.set(null, null);
        MainActivity again = launch(MainActivity.class);
        waitUntil("the stored city's feed", () -> rows(again).contains("Floricultura Rosas de Barbacena"));
        assertTrue(texts(again).contains("Barbacena - MG"));
        assertFalse(texts(again).contains("Selecione sua cidade"));
        // Only one cities request over both starts: the second start uses the stored city and
        // never asks for the list.
        assertEquals(1, backend.requests().stream().filter("GET cities"::equals).count());
    }

    /** A server that answers the cities request with this reply and any other with no rows. */
    private static HttpServer serve(String cities) throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the API URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Matching on the path's end works whatever the API root is; every other request gets
            // an empty data list.
            byte[] body = (ex.getRequestURI().getPath().endsWith("cities") ? cities : "{\"data\":[]}").getBytes("UTF-8");
            // The exact body length is sent as the content length, so the reply ends with the
            // body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Replaces the URL that startBackend set, for this test only.
        System.setProperty("pelralia.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        return server;
    }

    /** The backend stand-in has three cities, so a one-city server answers here instead. */
    @Test
    public void aSingleCityIsPickedWithoutTheList() throws Exception {
        HttpServer oneCity = serve("{\"data\":[{\"id\":\"4520\",\"cidade\":\"Três Rios\",\"estado\":\"RJ\"}]}");
        try {
            PreferenceData.setOpenWelcome();
            MainActivity main = launch(MainActivity.class);
            // With a single city in the reply the app stores it by itself, without showing the
            // chooser.
            waitUntil("the only city", () -> PreferenceData.getCity() != null);
            idle();
            assertEquals("4520", PreferenceData.getCity().id);
            assertTrue(texts(main).contains("Três Rios - RJ"));
            assertFalse(texts(main).contains("Selecione sua cidade"));
        } finally {
            // Stops at once, without waiting for exchanges still open.
            oneCity.stop(0);
        }
    }

    @Test
    public void aCitiesReplyWithoutAListIsShownAsAnError() throws Exception {
        // data is null rather than a list, which the app must report instead of showing an empty
        // chooser.
        HttpServer noList = serve("{\"data\":null}");
        try {
            PreferenceData.setOpenWelcome();
            launch(MainActivity.class);
            // The dialog must show the app's generic error message.
            waitUntil("the error", () -> dialogShows(ApiError.genericMessage()));
        } finally {
            noList.stop(0);
        }
    }

    @Test
    public void backClosesTheCityChooserEachTimeItIsOpen() {
        MainActivity main = feedIn("Juiz de Fora - MG");
        for (int time = 0; time < 2; time++) {
            // Pressing the current city's name reopens the chooser.
            press(main, "Juiz de Fora - MG");
            assertTrue(texts(main).contains("Selecione sua cidade"));
            // Back goes through the dispatcher, so the chooser's own back handling is what closes
            // it.
            main.getOnBackPressedDispatcher().onBackPressed();
            idle();
            assertFalse(texts(main).contains("Selecione sua cidade"));
            // nothing left to close: the press goes on to the app
            main.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Test
    public void categoriesPageAndReloadAndTheBannerCarouselMoves() {
        MainActivity main = feedIn("Juiz de Fora - MG");
        // The category strip's labels, in order, with "Todas" first.
        List<String> strip = texts((View) main.findViewById(R.id.category_scroll_layout));
        assertEquals(List.of("Todas", "Bares e Restaurantes", "Diversos", "Entretenimento", "Estética e Beleza", "Viagem e Turismo"), strip);
        RecyclerView list = main.findViewById(R.id.recycler);
        // each bind of the banner row shows its first banner again: let the first page come too
        waitUntil("the banners and the first page", () -> main.findViewById(R.id.banner) != null
                && ((PromotionListAdapter) list.getAdapter()).promotionCount() > 0 && !hasPendingRows(list));
        View banner = main.findViewById(R.id.banner);
        // left, centre, right: the last highlighted promotion, the first, the second
        assertEquals(List.of("Massagem relaxante de 50 minutos.", "Feijoada completa para dois.", "Prato feito mineiro com suco."),
                List.of(texts(banner).get(1), texts(banner).get(3), texts(banner).get(5)));
        // Five seconds of main-looper time move the carousel on by one, so the banner that was on
        // the right comes to the centre.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        assertEquals("Prato feito mineiro com suco.", texts(banner).get(3));

        press(main, "Bares e Restaurantes");
        // The awaited listing only comes with the category's second page, so seeing it shows
        // paging within the category.
        waitUntil("page 2 of category 1", () -> rows(main).contains("Boteco Pé de Serra"));
        Set<String> shown = rows(main);
        assertTrue(shown.containsAll(List.of("Restaurante Sabor de Minas", "Café Parque Halfeld", "Hamburgueria Mineira")));
        // A listing from another category must not be mixed in.
        assertFalse(shown.contains("Cine Alameda"));

        press(main, "Diversos");
        waitUntil("category 2", () -> rows(main).contains("Pet Shop Amigo Fiel"));
        // Choosing another category replaces the rows rather than adding to them.
        assertFalse(rows(main).contains("Restaurante Sabor de Minas"));
    }

    @Test
    public void theCarouselOpensNothingOnceEmptiedAndStopsWithItsScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = feedIn(screen, "Juiz de Fora - MG");
        RecyclerView list = main.findViewById(R.id.recycler);
        PromotionListAdapter adapter = (PromotionListAdapter) list.getAdapter();
        BooleanSupplier shown = () -> main.findViewById(R.id.banner) != null && adapter.promotionCount() > 0 && !hasPendingRows(list);
        waitUntil("the carousel", shown);
        View banner = main.findViewById(R.id.banner);
        // a reload empties the carousel before its row leaves the list: a tap on it opens nothing
        adapter.reload();
        ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(1).findViewById(R.id.card).performClick();
        // The tap on the emptied carousel must start no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        waitUntil("the carousel again", shown);
        // Takes the screen all the way to destroy before time is moved on.
        screen.pause().stop().destroy();
        // once its screen is gone, no tick of the carousel is left waiting
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Every task still scheduled is due no later than now, so destroying the screen left no
        // carousel tick rescheduled.
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    /**
     * The key under which Android's permission request intent carries the permission names; the
     * result below sends them back unchanged.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void aLocationRefusedWhileSwitchingNearOffLeavesItOff() {
        locationAllowedHere();
        MainActivity main = feedIn("Juiz de Fora - MG");
        PromotionListAdapter adapter = (PromotionListAdapter) ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter();
        press(main, "Perto de mim");
        assertTrue(adapter.isNear());
        // the location is then withdrawn in the settings: switching near off asks for it again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        press(main, "Perto de mim");
        // With the permissions withdrawn, the press starts the system's permission request for a
        // result instead of switching at once.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers as the system does when the user refuses both location permissions.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(NAMES, asked.getStringArrayExtra(NAMES))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        idle();
        // After the refusal the filter must stay off.
        assertFalse(adapter.isNear());
    }

    /** The location is allowed, and the device was just now in the centre of Juiz de Fora. */
    private static void locationAllowedHere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(-21.7612);
        here.setLongitude(-43.3496);
        // Stamped with the current time so the location counts as recent.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
    }

    @Test
    public void nearHidesTheFarListingAndTodayKeepsTodaysPromotions() {
        locationAllowedHere();
        MainActivity main = feedIn("Juiz de Fora - MG");
        press(main, "Bares e Restaurantes");
        // Waits for the second page so the near filter works on a list that already holds the far
        // listing.
        waitUntil("page 2 of category 1", () -> rows(main).contains("Boteco Pé de Serra"));

        press(main, "Perto de mim");
        // The awaited listing only appears with the near filter on, and the far one from the
        // second page must drop out.
        waitUntil("the near listings", () -> rows(main).contains("Churrascaria Gaúcha"));
        assertFalse(rows(main).contains("Boteco Pé de Serra"));

        // The first press turns near off again, so "Hoje" filters the category alone.
        press(main, "Perto de mim");
        press(main, "Hoje");
        waitUntil("today's listings", () -> rows(main).contains("Pizzaria Bella Napoli"));
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday into 0; for
        // example Saturday gives 6 % 7 = 6 and Tuesday gives 2.
        int day = LocalDate.now().getDayOfWeek().getValue() % 7;
        Set<String> shown = rows(main);
        // The feijoada is listed only when today is Saturday, and the pizza only on Tuesday or
        // Wednesday.
        assertEquals(day == 6, shown.contains("Feijoada completa para dois."));
        assertEquals(day == 2 || day == 3, shown.contains("Rodízio de pizza."));
    }

    @Test
    public void searchListsMatchingListingsOrSaysNoneFound() {
        MainActivity main = feedIn("Juiz de Fora - MG");
        press(main, "Buscar");
        SearchPromotionActivity search = next(SearchPromotionActivity.class);
        type(search, R.id.search_form, "pizza");
        ((TextView) search.findViewById(R.id.search_form)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("the matches", () -> rows(search).contains("Pizzaria Bella Napoli"));
        assertFalse(rows(search).contains("Restaurante Sabor de Minas"));

        type(search, R.id.search_form, "sushi");
        ((TextView) search.findViewById(R.id.search_form)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("no match", () -> texts(search).contains("Nenhuma promoção encontrada"));
        // With nothing found, the message is shown and the list has no rows.
        assertTrue(rows(search).isEmpty());
    }
}
