/*
 * Drives the listing and promotion-detail screens in Robolectric and checks what they show and
 * which intents they start. A test reaches them in one of three ways: from the feed opened by
 * FeedTest.feedIn, from MainActivity extras, or from a bare promotion id. reveal scrolls a
 * screen's RecyclerView until a text is bound and no rows are pending. started pops the next
 * activity start the application recorded. detail builds a PromotionDetailActivity for an id and
 * waits until either coupon button text shows.
 */
package br.com.pelralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.pelralia.activities.ListingActivity;
import br.com.pelralia.activities.PromotionDetailActivity;
import br.com.pelralia.activities.main.MainActivity;

public class ListingTest extends AppTestCase {

    /** Scrolls the screen's list until the text shows. */
    private static void reveal(Activity activity, String text) {
        // The list is looked up by R.id.recycler on whatever activity is passed, so reveal serves
        // both MainActivity and ListingActivity.
        RecyclerView list = activity.findViewById(R.id.recycler);
        waitUntil(text, () -> {
            // The adapter count is reread on every pass, so rows that arrive later are visited
            // when waitUntil retries the condition after it returned false.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                // Without idle the rows for the new position would not be bound yet, and findText
                // would search stale views.
                idle();
                // The text alone is not enough: the condition also waits until hasPendingRows is
                // false before reporting success.
                if (findText(list, text) != null && !hasPendingRows(list)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static Intent started() {
        // Each call consumes one recorded start, so the map and call intents must be read right
        // after their own button is pressed.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PromotionDetailActivity detail(String promotionId) {
        // The static promotion is cleared so the activity cannot reuse one left by an earlier
        // detail call, which matters when several ids are opened in one test.
        PromotionDetailActivity.promotion = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionDetailActivity.class).putExtra("promotionId", promotionId);
        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, intent).setup().get();
        // Either button text ends the wait, because an unavailable promotion shows "Cupom
        // indisponível" where an available one shows "Baixar Cupom".
        waitUntil("promotion " + promotionId, () -> texts(detail).contains("Cupom indisponível") || texts(detail).contains("Baixar Cupom"));
        return detail;
    }

    @Test
    public void aListingFromTheFeedShowsItsPromotionsAndStartsMapAndCall() {
        MainActivity main = FeedTest.feedIn("Juiz de Fora - MG");
        reveal(main, "Restaurante Sabor de Minas");
        press(main, "Restaurante Sabor de Minas");
        ListingActivity listing = next(ListingActivity.class);
        // The price text holds the deal value first and the original value second, as in "R$59,90
        // R$89,90".
        assertTrue(texts(listing).containsAll(List.of("Restaurante Sabor de Minas", "Feijoada completa para dois.", "R$59,90 R$89,90")));
        reveal(listing, "Prato feito mineiro com suco.");

        press(listing, "Ver no mapa");
        Intent map = started();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI carries the listing's coordinates with six decimals each, followed by a
        // query part that the test does not pin down.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:-21.761200,-43.349600?q="));
        press(listing, "Ligar");
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:(32) 3215-4477", call.getDataString());
    }

    @Test
    public void mainWithListingExtrasLoadsTheListingAndOpensThePromotion() {
        // With both extras set, MainActivity starts ListingActivity for listing 2 and then
        // PromotionDetailActivity for 104, and next reads them in that order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("listing", "2").putExtra("promotion", "104");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        ListingActivity listing = next(ListingActivity.class);
        waitUntil("listing 2", () -> texts(listing).contains("Bar do Zé"));
        assertTrue(backend.requests().contains("GET listings/2/promotions"));
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        waitUntil("promotion 104", () -> texts(detail).contains("Chopp em dobro no happy hour."));
    }

    @Test
    public void aPromotionFromTheFeedShowsPricesRulesAddressAndDays() {
        MainActivity main = FeedTest.feedIn("Juiz de Fora - MG");
        reveal(main, "Chopp em dobro no happy hour.");
        press(main, "Chopp em dobro no happy hour.");
        PromotionDetailActivity detail = next(PromotionDetailActivity.class);
        waitUntil("the detail", () -> texts(detail).contains("Baixar Cupom"));
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(List.of("Bar do Zé", "R$12,00 R$24,00", "-50OFF", "Avenida Rio Branco, 2100 - Centro, Juiz de Fora - MG")));
        assertTrue(((TextView) detail.findViewById(R.id.rules)).getText().toString().contains("Proibida a venda para menores de 18 anos"));
        // Index d in this array is the weekday view for day d; only d from 1 to 5 is expected at
        // full alpha. For example, d = 0 must not be 1f and d = 3 must be 1f.
        int[] days = {R.id.day_0, R.id.day_1, R.id.day_2, R.id.day_3, R.id.day_4, R.id.day_5, R.id.day_6};
        for (int d = 0; d < 7; d++) {
            assertEquals("day " + d, d >= 1 && d <= 5, detail.findViewById(days[d]).getAlpha() == 1f);
        }
    }

    @Test
    public void promotionIdLoadsFromTheServerAndSoldOutOrExpiredIsUnavailable() {
        // Promotion 103 and promotion 109 must both end unavailable, while 106 must offer the
        // download.
        PromotionDetailActivity soldOut = detail("103");
        assertTrue(texts(soldOut).contains("Porção de torresmo em dobro."));
        assertTrue(texts(soldOut).contains("Cupom indisponível"));
        assertTrue(texts(detail("109")).contains("Cupom indisponível"));
        assertTrue(texts(detail("106")).contains("Baixar Cupom"));
    }
}
