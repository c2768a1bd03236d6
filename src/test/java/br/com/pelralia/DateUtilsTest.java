/*
 * Checks that DateUtils reads and writes the server's "yyyy-MM-dd HH:mm:ss" text, and that it
 * moves a date to the start, the end or 06:00 of its own day.
 */
package br.com.pelralia;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import br.com.pelralia.utils.DateUtils;

public class DateUtilsTest extends AppTestCase {

    @Test
    public void serverFormatBothWaysAndDayBoundaries() {
        // Milliseconds are printed so the day boundaries are checked to the last millisecond.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        Date d = DateUtils.dateFromString("2024-03-05 14:30:15");
        assertEquals("2024-03-05 14:30:15.000", f.format(d));
        assertEquals("2024-03-05 14:30:15", DateUtils.fullStringFromDate(d));
        // A day/month/year string gives null instead of throwing.
        assertNull(DateUtils.dateFromString("05/03/2024"));
        assertEquals("2024-03-05 00:00:00.000", f.format(DateUtils.startOfDay(d)));
        assertEquals("2024-03-05 23:59:59.999", f.format(DateUtils.endOfDay(d)));
        assertEquals("2024-03-05 06:00:00.000", f.format(DateUtils.setTo6(d)));
    }
}
