/*
 * Exercises the rules that headline loading depends on. These are JSONHelper parsing of
 * categories, headlines and live TV metadata, and AppData's in-memory merge and ordering of
 * categories and their headlines. They also include DBUtils.updateCategory dropping categories the
 * server no longer lists. Headlines are always built from the HEADLINE template through the same
 * parser, so every test goes through real parsing.
 */
package com.pelnodor.neo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.provider.CategoryContract;
import com.pelnodor.neo.utils.JSONHelper;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Hashtable;

/** The JSON shapes, the in-memory merge and sort rules and the stored deletions the headline jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Format arguments in order: the id twice (as id and in the title t<id>) and the date;
     * category is fixed at 3, thumb_small is a relative name and thumb_top an absolute URL.
     */
    private static final String HEADLINE = "{\"id\":\"%d\",\"category\":\"3\",\"title\":\"t%d\",\"thumb_small\":\"s.jpg\","
            + "\"thumb_top\":\"http://cdn.example/t.jpg\",\"location\":\"Karachi\",\"date\":\"%s\"}";

    /**
     * Wraps one formatted headline in a bare JSON array; buildList accepts that bare array as well
     * as the wrapped object forms in jsonShapes.
     */
    private static Headline headline(int id, String date) throws Exception {
        return JSONHelper.buildList(Headline.class, "[" + String.format(HEADLINE, id, id, date) + "]", "headlines").get(0);
    }

    @Test
    public void jsonShapes() throws Exception {
        // Ids and positions arrive as strings; the " 3 " id shows that padding is trimmed before
        // the number is read.
        ArrayList<Category> categories = JSONHelper.buildList(Category.class,
                "{\"data\":[{\"id\":\" 3 \",\"name\":\"Pakistan\",\"position\":\"2\"},{\"id\":\"4\",\"position\":\"1\"}]}", "categories");
        // the item without a name is dropped
        assertEquals(1, categories.size());
        // The string " 3 " becomes remoteID 3 and position "2" becomes sortNumber 2.
        assertEquals(3, categories.get(0).remoteID);
        assertEquals(2, categories.get(0).sortNumber);

        // Here the headline array sits under report_list, next to a to_delete array.
        ArrayList<Headline> headlines = JSONHelper.buildList(Headline.class,
                "{\"report_list\":[" + String.format(HEADLINE, 7, 7, "2026-12-15 09:00:00") + "],\"to_delete\":[]}", "headlines");
        Headline h = headlines.get(0);
        assertEquals(3, h.catID);
        // A relative thumb_small is resolved against the media base URL, while an absolute
        // thumb_top is kept as it is.
        assertEquals("http://neo-app.example/media/s.jpg", h.smallBitmapURL);
        assertEquals("http://cdn.example/t.jpg", h.topBitmapURL);
        // The stored "yyyy-MM-dd HH:mm:ss" date comes back reformatted: 2026-12-15 09:00:00 reads
        // as 15 Dec 2026 09:00 AM.
        assertEquals("15 Dec 2026 09:00 AM", h.getDate());

        // Both values are trimmed, and the key field comes back under session_id.
        Hashtable<String, String> meta = JSONHelper.getLiveTvMeta("{\"ip\":\" live.example \",\"key\":\"k1 \"}");
        assertEquals("live.example", meta.get("ip"));
        assertEquals("k1", meta.get("session_id"));
        // A meta object without key must raise JSONException rather than return a table that lacks
        // the entry.
        try {
            JSONHelper.getLiveTvMeta("{\"ip\":\"live.example\"}");
            fail("meta without a key");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void mergeAndSortRules() throws Exception {
        ArrayList<Category> list = new ArrayList<Category>();
        Category a = JSONHelper.buildList(Category.class, "[{\"id\":\"3\",\"name\":\"A\",\"position\":\"2\"}]", "c").get(0);
        AppData.addToCategories(a, list);
        AppData.addToCategories(JSONHelper.buildList(Category.class, "[{\"id\":\"4\",\"name\":\"B\",\"position\":\"1\"}]", "c").get(0), list);
        // The third add repeats id 3, so it updates the object a already in the list instead of
        // adding one, and the list stays at two.
        AppData.addToCategories(JSONHelper.buildList(Category.class, "[{\"id\":\"3\",\"name\":\"A2\",\"position\":\"3\"}]", "c").get(0), list);
        // updated in place, sorted by position
        assertEquals(2, list.size());
        // Order is by position, ascending: B at 1 comes first, then a, whose position is now 3.
        assertEquals(4, list.get(0).remoteID);
        // The identity (==) check proves the original object was kept and changed in place.
        assertTrue(list.get(1) == a);
        assertEquals("A2", a.name);

        // Every template headline has catID 3, so it goes into a's headlineList; true means a
        // category took it.
        assertTrue(AppData.addToCategoryHeadlineList(headline(10, "2026-12-14 09:00:00"), list));
        assertTrue(AppData.addToCategoryHeadlineList(headline(11, "2026-12-15 09:00:00"), list));
        assertTrue(AppData.addToCategoryHeadlineList(headline(9, "2026-12-15 09:00:00"), list));
        // The undated headline is parsed now but added only at the end, after its catID is set to
        // one no category has.
        Headline undated = headline(12, "");
        // Re-adding id 10 with a later date replaces its entry instead of duplicating it and moves
        // it first. The result is 10 (the 16th), then 11 and 9, both on the 15th, with 11 first by
        // higher id.
        assertTrue(AppData.addToCategoryHeadlineList(headline(10, "2026-12-16 09:00:00"), list));
        // newest first, the higher id first on the same date; an update moves the headline
        assertEquals(3, a.headlineList.size());
        assertEquals(10, a.headlineList.get(0).remoteID);
        assertEquals(11, a.headlineList.get(1).remoteID);
        assertEquals(9, a.headlineList.get(2).remoteID);
        undated.catID = 99;
        // catID 99 matches no category, so the add returns false and nothing changes.
        assertFalse(AppData.addToCategoryHeadlineList(undated, list));
    }

    @Test
    public void categoriesNoLongerSentAreDeletedWithTheirHeadlines() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri categories = CategoryContract.BASE_CONTENT_URI.buildUpon().appendPath("category").build();
        Uri headlines = CategoryContract.BASE_CONTENT_URI.buildUpon().appendPath("headlines").build();
        // Seeds categories 3 and 4 under the Headlines-en tag with one headline each in the
        // provider, and mirrors them in main.
        ArrayList<Category> main = new ArrayList<Category>();
        for (int id : new int[]{3, 4}) {
            Category c = new Category();
            c.remoteID = id;
            c.name = "c" + id;
            ContentValues v = new ContentValues();
            v.put("CAT_ID", id);
            v.put("TAG", "Headlines-en");
            resolver.insert(categories, v);
            // The ID the provider gave the new row is read back into c._id.
            try (Cursor cursor = resolver.query(categories, new String[]{"ID"}, "CAT_ID=?", new String[]{"" + id}, null)) {
                cursor.moveToFirst();
                c._id = cursor.getInt(0);
            }
            ContentValues h = new ContentValues();
            h.put("CAT_ID", id);
            h.put("REMOTE_ID", 100 + id);
            resolver.insert(headlines, h);
            main.add(c);
        }
        // The server's latest list keeps 4, drops 3 and adds 5.
        Category four = new Category();
        four.remoteID = 4;
        Category five = new Category();
        five.remoteID = 5;
        ArrayList<Category> latest = new ArrayList<Category>();
        latest.add(four);
        latest.add(five);

        DBUtils.updateCategory(RuntimeEnvironment.getApplication(), main, latest, "Headlines-en");

        // main must end up holding only category 4; category 5 is checked in the provider below,
        // not in main.
        assertEquals(1, main.size());
        assertEquals(4, main.get(0).remoteID);
        try (Cursor c = resolver.query(headlines, null, "CAT_ID=?", new String[]{"3"}, null)) {
            assertEquals(0, c.getCount());
        }
        // A category URI whose last segment is a tag lists that tag's stored rows.
        try (Cursor c = resolver.query(categories.buildUpon().appendPath("Headlines-en").build(), new String[]{"CAT_ID"}, null, null, null)) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            while (c.moveToNext()) ids.add(c.getInt(0));
            assertFalse(ids.contains(3));
            assertTrue(ids.contains(5));
        }
    }
}
