/*
 * Exercises the reflection ORM on the app's database through the models' own queries. The tests
 * cover inserting, replacing and deleting a Promotion row. They cover parsing PromotionRedeem from
 * server JSON and sorting redeems into the available, used and offline-used lists. They also cover
 * opening a version-1 database file. redeem builds the server JSON, and its validation argument
 * picks between an absent key, JSON null, an empty string and a date string. TODAY, YESTERDAY and
 * TOMORROW are fixed once, when the class loads.
 */
package br.com.pelralia;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.pelralia.API.models.Promotion;
import br.com.pelralia.API.models.PromotionRedeem;
import br.com.pelralia.utils.DateUtils;
import br.ixtevan.reflectiondatabase.queries.Delete;
import br.ixtevan.reflectiondatabase.queries.Select;

/** The reflection ORM on the app's database, through the models' own queries. */
public class StorageTest extends AppTestCase {

    private static final Date TODAY = DateUtils.startOfDay(new Date());
    /**
     * One millisecond before the start of today, which is the last moment of yesterday.
     */
    private static final Date YESTERDAY = new Date(TODAY.getTime() - 1);
    /**
     * 24 h plus 2 h after the start of today, so early in tomorrow.
     */
    private static final Date TOMORROW = new Date(TODAY.getTime() + 86_400_000L + 7_200_000L);

    private static PromotionRedeem redeem(String id, Date expiry, Object validation, String promotionId)
            throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("code", "C" + id)
                .put("expiration", DateUtils.fullStringFromDate(expiry))
                .put("promotion", new JSONObject().put("id", promotionId));
        // A null argument leaves the key out entirely, which differs from passing JSONObject.NULL.
        if (validation != null) {
            json.put("validation", validation);
        }
        return PromotionRedeem.redeemFromServer(json);
    }

    private static List<String> ids(ArrayList<PromotionRedeem> redeems) {
        // The ids are sorted so the assertions do not depend on the order the queries return rows.
        return redeems.stream().map(r -> r.id).sorted().collect(Collectors.toList());
    }

    @Test
    public void promotionRowReadsBackIsReplacedBySameKeyAndDeleted() throws Exception {
        Promotion p = new Promotion();
        p.id = "7";
        p.title = "Pizza";
        p.value = 40.5;
        p.count = 3;
        p.date = DateUtils.dateFromString("2031-02-03 23:59:59");
        assertTrue(p.insert());
        PromotionRedeem r = new PromotionRedeem();
        r.promotionId = "7";
        // promotion() looks up the Promotion row by promotionId, so it sees later changes to row
        // "7" and its deletion.
        Promotion back = r.promotion();
        assertEquals("Pizza", back.title);
        assertEquals(40.5, back.value, 0);
        assertEquals(Integer.valueOf(3), back.count);
        assertEquals(p.date, back.date);
        // Fields never set read back as null rather than 0.
        assertNull(back.dealValue);
        assertNull(back.address);

        p.title = "Pizza grande";
        // A second insert with the same id replaces the row, so the count stays 1 and the new
        // title is read back.
        assertTrue(p.insert());
        assertEquals(1, Select.from(Promotion.class).execute().size());
        assertEquals("Pizza grande", r.promotion().title);

        // Delete returns the number of rows removed.
        assertEquals(1, Delete.from(Promotion.class).execute());
        assertNull(r.promotion());
    }

    @Test
    public void redeemsFromServerSortIntoAvailableUsedAndOfflineByExpiryDayAndUse() throws Exception {
        PromotionRedeem other = redeem("0", TOMORROW, null, "8");
        PromotionRedeem expired = redeem("1", YESTERDAY, JSONObject.NULL, "7");
        PromotionRedeem open = redeem("2", YESTERDAY, "", "7");
        // The start of today has already passed, yet the redeem still counts as valid through the
        // rest of the day.
        open.expirationDate = TODAY; // earlier today
        PromotionRedeem onServer = redeem("3", YESTERDAY, "2024-01-02 10:00:00", "7");
        PromotionRedeem local = redeem("4", TOMORROW, null, "9");

        // The stored expiry is DateUtils.setTo6 applied to the sent date, not the sent date
        // itself.
        assertEquals(DateUtils.setTo6(YESTERDAY), expired.expirationDate);
        // onServer is 1 only when validation holds a date string; an absent key, JSON null and an
        // empty string all give 0.
        assertEquals(List.of(0, 0, 0, 1), List.of(other.onServer, expired.onServer, open.onServer, onServer.onServer));
        assertNull(open.validationDate);
        assertEquals(DateUtils.dateFromString("2024-01-02 10:00:00"), onServer.validationDate);
        assertFalse(expired.valid());
        assertTrue(open.valid());
        assertFalse(onServer.valid());

        for (PromotionRedeem r : List.of(other, expired, open, onServer, local)) {
            assertTrue(r.insert());
        }
        // Used at the shop while offline, as PromotionDetailActivity does.
        local.validationDate = new Date();
        // update writes the local use, while onServer stays 0; this marks the redeem as used
        // offline.
        assertTrue(local.update());

        Promotion p = new Promotion();
        p.id = "7";
        // Of the redeems for promotion 7, only "2" is still valid: "1" is expired and "3" was
        // used.
        assertEquals("2", PromotionRedeem.availableCupom(p).id);
        // "0" is unused and before its expiry, "2" is valid for today, and "3" and "4" are
        // excluded as used.
        assertEquals(List.of("0", "2"), ids(PromotionRedeem.availableList()));
        assertEquals(List.of("3", "4"), ids(PromotionRedeem.usedList()));
        // Only "4" is offline: it was used locally while onServer is 0, whereas "3" was used on
        // the server.
        assertEquals(List.of("4"), ids(PromotionRedeem.usedListOffline()));
        p.id = "1";
        assertNull(PromotionRedeem.availableCupom(p));
    }

    @Test
    public void versionOneDatabaseIsRebuiltWhenTheAppOpensIt() throws Exception {
        File path = RuntimeEnvironment.getApplication().getDatabasePath("PELRALIA_DB");
        path.getParentFile().mkdirs();
        // Builds a version-1 file whose tables lack the current columns, to test what happens when
        // the app opens it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE PromotionRedeem (id TEXT PRIMARY KEY, redeemCode TEXT)");
        old.execSQL("CREATE TABLE Promotion (id TEXT PRIMARY KEY, title TEXT)");
        old.execSQL("INSERT INTO PromotionRedeem VALUES ('old', 'X')");
        old.setVersion(1);
        old.close();

        PromotionRedeem r = redeem("1", TOMORROW, "2024-01-02 10:00:00", "7");
        // This first access opens the database through the app; the insert succeeds with the
        // current columns.
        assertTrue(r.insert());
        assertEquals(List.of("1"), ids(PromotionRedeem.usedList()));
        Promotion p = new Promotion();
        p.id = "7";
        p.days = "1,3";
        assertTrue(p.insert());
        // The days column, absent from the old Promotion table, now stores and reads back values.
        assertEquals("1,3", r.promotion().days);
    }
}
