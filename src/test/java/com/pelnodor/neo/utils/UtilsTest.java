/*
 * Robolectric tests for static helpers in Utils: lookups by remote id over category lists, the
 * date parsers, duration formatting, and URL and text helpers. Each test builds its own inputs and
 * needs only the application context.
 */
package com.pelnodor.neo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Only remoteID is set, since the lookups under test compare nothing else.
     */
    private static Category category(int id) {
        Category c = new Category();
        c.remoteID = id;
        return c;
    }

    @Test
    public void listLookupsGoByRemoteId() {
        ArrayList<Category> current = new ArrayList<Category>(Arrays.asList(category(3), category(4), category(5)));
        ArrayList<Category> latest = new ArrayList<Category>(Arrays.asList(category(4), category(6)));
        assertEquals(4, Utils.getObject(4, current).remoteID);
        assertNull(Utils.getObject(9, current));
        // getObjectPos takes an id or an object and returns -1 when there is no match. Id 5 sits
        // at index 2.
        assertEquals(2, Utils.getObjectPos(current, 5));
        assertEquals(1, Utils.getObjectPos(current, category(4)));
        assertEquals(-1, Utils.getObjectPos(current, 6));

        // The deletables are the current items whose ids are missing from latest, here 3 and 5,
        // returned in current's order.
        ArrayList<Category> gone = Utils.getDeleteables(current, latest);
        assertEquals(2, gone.size());
        assertEquals(3, gone.get(0).remoteID);
        assertEquals(5, gone.get(1).remoteID);
        // Of the ids 3, 8 and 5, only those present in current are returned, so 8 is dropped.
        assertEquals(Arrays.asList(3, 5), Utils.getToDeleteObjects(current, new ArrayList<Integer>(Arrays.asList(3, 8, 5))));
    }

    @Test
    public void datesParseStoredAndServerFormsAndNeverThrow() throws Exception {
        Headline headline = new Headline();
        headline.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2026-12-15 21:05");
        // the stored form round-trips
        assertEquals(headline.date, Utils.getHeadlineDateObj(headline.getDate()));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-15 09:00:00"),
                Utils.getHeadlineDateObj("2026-12-15 09:00:00"));
        // The short day, month-name and two-digit-year form parses to midnight of that day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-14"), Utils.getDateObj("14 Dec 26"));
        // Empty, null and unparseable input all give null rather than an exception.
        assertNull(Utils.getHeadlineDateObj(""));
        assertNull(Utils.getDateObj(null));
        assertNull(Utils.getDateObj("yesterday"));
        // A string of only whitespace counts as empty.
        assertTrue(Utils.isStringEmpty("  "));
        assertFalse(Utils.isStringEmpty("7"));
    }

    @Test
    public void durationsAndUrls() {
        // Seconds become m:ss below an hour and h:mm:ss from an hour up: 1325 s is 22 min 5 s, and
        // 3723 s is 1 h 2 min 3 s.
        assertEquals("0:59", Utils.durationFormat(59));
        assertEquals("22:05", Utils.durationFormat(1325));
        assertEquals("1:02:03", Utils.durationFormat(3723));

        Context context = RuntimeEnvironment.getApplication();
        String id = Utils.getDeviceId(context);
        // makeUrl starts the query with ? or continues an existing one with &, then appends
        // version, platform and the device id.
        assertEquals("http://a.example/x/?v=1.0&platform=android&appid=" + id, Utils.makeUrl("http://a.example/x/", context));
        assertEquals("http://a.example/x/?cat=3&v=1.0&platform=android&appid=" + id, Utils.makeUrl("http://a.example/x/?cat=3", context));
        // selectUpdated keeps the old value when the new one is empty.
        assertEquals("old", Utils.selectUpdated("old", ""));
        assertEquals("new", Utils.selectUpdated("old", "new"));
        // dbSafe doubles single quotes for SQL literals and turns null into an empty string.
        assertEquals("it''s", Utils.dbSafe("it's"));
        assertEquals("", Utils.dbSafe(null));
    }
}
