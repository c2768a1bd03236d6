/*
 * Checks how Promotion parses server JSON and applies its rules. entry builds a promotion object
 * with a fixed listing, a real value of 40, a deal value of 30, an amount of 5, the given expiry
 * and one details entry per weekday number. promotionFromListing and promotionFromRedeem turn that
 * object into a Promotion. values reads every column DaoHelper maps, so two promotions can be
 * compared as whole rows rather than field by field.
 */
package br.com.pelralia;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.utils.DateUtils;
import br.ixtevan.reflectiondatabase.helpers.DaoHelper;

public class PromotionTest extends AppTestCase {

    /**
     * Each day becomes a details entry carrying only dayOfWeek; with no days the array is empty.
     */
    private static JSONObject entry(String expiry, int... days) throws Exception {
        JSONArray details = new JSONArray();
        for (int day : days) {
            details.put(new JSONObject().put("dayOfWeek", day));
        }
        JSONObject image = new JSONObject().put("path", "p.jpg").put("domain", "http://img");
        return new JSONObject().put("id", "101").put("name", "pizza grande").put("longDescription", "duas pizzas")
                .put("conditions", "retirada até 11 a.m. so no balcao").put("realValue", 40).put("dealValue", 30).put("amount", 5)
                .put("validadeFim", expiry).put("image", image).put("details", details)
                .put("listing", new JSONObject().put("id", "3").put("title", "Cantina").put("address", "Rua A")
                        .put("phone", "3233334444").put("tokenListing", "tok").put("image", image)
                        .put("latitude", -21.76).put("longitude", -43.35));
    }

    private static List<Object> values(Promotion p) {
        List<Object> out = new ArrayList<>();
        // Comparing these lists covers every stored column, including the ones no assertion names.
        for (Field f : DaoHelper.columns(Promotion.class)) {
            out.add(DaoHelper.columnValue(p, f));
        }
        return out;
    }

    @Test
    public void discountAndAvailabilityUntilTheEndOfTheExpiryDay() throws Exception {
        // The expiry is the start of today, yet the promotion is still available; the parsed date
        // is moved to the end of that day, as the 23:59:59 check below shows.
        Promotion p = Promotion.promotionFromRedeem(entry(DateUtils.fullStringFromDate(DateUtils.startOfDay(new Date()))));
        // Real value 40 and deal value 30 give (40 - 30) / 40 = 25 percent.
        assertEquals(25, p.discountPercentage(), 1e-9);
        assertTrue(p.available());
        p.count = 0;
        // A count of 0 makes the promotion unavailable even before the expiry.
        assertFalse(p.available());
        p.count = 5;
        // An expiry one second in the past makes it unavailable even with a count of 5.
        p.date = new Date(System.currentTimeMillis() - 1000);
        assertFalse(p.available());
        p.dealValue = 40d;
        assertEquals(0, p.discountPercentage(), 0);
    }

    @Test
    public void listingAndRedeemEntriesJoinDaysAlikeAndSurviveToJson() throws Exception {
        Promotion fromListing = Promotion.promotionFromListing(entry("2031-02-03 10:00:00", 1, 3), null);
        assertEquals("1,3", fromListing.days);
        assertEquals("Pizza grande.", fromListing.title);
        // The rules text is reshaped: "a.m." gains a space, the sentence after it starts with a
        // capital, and a final period is added.
        assertEquals("Retirada até 11 a. m. So no balcao.", fromListing.rules);
        assertEquals("Cantina", fromListing.listing);
        assertEquals("2031-02-03 23:59:59", DateUtils.fullStringFromDate(fromListing.date));
        Promotion fromRedeem = Promotion.promotionFromRedeem(entry("2031-02-03 10:00:00", 1, 3));
        // Both factory methods must yield identical columns, and toJson must feed back into
        // promotionFromRedeem with nothing lost.
        assertEquals(values(fromListing), values(fromRedeem));
        assertEquals(values(fromRedeem), values(Promotion.promotionFromRedeem(fromRedeem.toJson())));
        // With no days the joined value is an empty string, not null.
        assertEquals("", Promotion.promotionFromListing(entry("2031-02-03 10:00:00"), null).days);
    }
}
