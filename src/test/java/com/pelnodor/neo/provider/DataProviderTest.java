/*
 * Checks the content provider's URI routes through ContentResolver. The tests cover insert, query
 * and delete on the category, headlines, shows and videos paths and their per-item forms, batch
 * application, and deletion through the bare authority. Every URI is built from
 * CategoryContract.BASE_CONTENT_URI, and results are read back through count on the same routes,
 * so each assertion sees stored state.
 */
package com.pelnodor.neo.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri base = CategoryContract.BASE_CONTENT_URI;

    /**
     * Takes column names and values in turn: values("CAT_ID", 3, "NAME", "x") stores CAT_ID="3"
     * and NAME="x". Every value goes in as its string form, and an odd argument count ends in an
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Returns how many rows the query matched; try-with-resources closes the cursor on return.
     */
    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    @Test
    public void insertQueryAndDeleteThroughEachRoute() {
        Uri categories = base.buildUpon().appendPath("category").build();
        Uri inserted = resolver.insert(categories, values("CAT_ID", 3, "SORT_NUMBER", 1, "NAME", "Pakistan", "TAG", "Headlines-en"));
        // The returned URI ends in the CAT_ID value 3 that was inserted.
        assertEquals("content://com.pelnodor.neo/category/3", inserted.toString());
        resolver.insert(categories, values("CAT_ID", 31, "SORT_NUMBER", 1, "NAME", "پاکستان", "TAG", "Headlines-ur"));
        // a category item URI queries by TAG
        assertEquals(1, count(categories.buildUpon().appendPath("Headlines-ur").build(), null));
        // The plain category route counts both rows, whatever their tag.
        assertEquals(2, count(categories, null));

        Uri headlines = base.buildUpon().appendPath("headlines").build();
        resolver.insert(headlines, values("CAT_ID", 3, "REMOTE_ID", 1001, "TITLE", "a"));
        resolver.insert(headlines, values("CAT_ID", 3, "REMOTE_ID", 1002, "TITLE", "b"));
        resolver.insert(headlines, values("CAT_ID", 4, "REMOTE_ID", 1003, "TITLE", "c"));
        // The headlines item route takes a CAT_ID: 3 matches the two rows for category 3 but not
        // the one for 4.
        Uri cat3 = headlines.buildUpon().appendPath("3").build();
        assertEquals(2, count(cat3, null));
        // the route's filter and the caller's are both applied
        assertEquals(1, count(cat3, "REMOTE_ID=?", "1002"));
        // One row is removed, and the row with CAT_ID 4 lies outside this route and stays.
        assertEquals(1, resolver.delete(cat3, "REMOTE_ID=?", new String[]{"1001"}));
        assertEquals(1, count(cat3, null));
        // a delete on a category item URI filters by CAT_ID
        assertEquals(1, resolver.delete(categories.buildUpon().appendPath("31").build(), null, null));
        // Only the category with CAT_ID 3 is left.
        assertEquals(1, count(categories, null));

        Uri shows = base.buildUpon().appendPath("shows").build();
        resolver.insert(shows, values("REMOTE_ID", 7, "SORT_ID", 1, "NAME", "Neo Talk", "COUNT", 0, "R_COUNT", 3));
        // The projection holds only NAME, so column 0 is the name.
        try (Cursor c = resolver.query(shows, new String[]{"NAME"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Neo Talk", c.getString(0));
        }
    }

    @Test
    public void batchInsertsVideosPerShow() throws Exception {
        Uri videos = base.buildUpon().appendPath("videos").build();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < 3; i++) {
            // Items 0 and 1 go to show 7 and item 2 to show 8, so show 7's route counts 2, and v2,
            // which belongs to show 8, counts 0 there.
            ops.add(ContentProviderOperation.newInsert(videos)
                    .withValues(values("REMOTE_ID", 500 + i, "SHOW_ID", i < 2 ? 7 : 8, "TITLE", "v" + i)).build());
        }
        // applyBatch addresses the provider by its authority and returns one result per operation.
        ContentProviderResult[] results = resolver.applyBatch("com.pelnodor.neo", ops);
        assertEquals(3, results.length);
        assertEquals(2, count(videos.buildUpon().appendPath("7").build(), null));
        assertEquals(1, count(videos.buildUpon().appendPath("7").build(), "TITLE=?", "v1"));
        assertEquals(0, count(videos.buildUpon().appendPath("7").build(), "TITLE=?", "v2"));
    }

    @Test
    public void failingBatchRollsBackAndFails() throws Exception {
        Uri videos = base.buildUpon().appendPath("videos").build();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This insert is valid by itself; the next one, on a show's item route, is the one meant
        // to fail.
        ops.add(ContentProviderOperation.newInsert(videos).withValues(values("REMOTE_ID", 1, "SHOW_ID", 7)).build());
        ops.add(ContentProviderOperation.newInsert(videos.buildUpon().appendPath("7").build())
                .withValues(values("REMOTE_ID", 2)).build());
        try {
            resolver.applyBatch("com.pelnodor.neo", ops);
            fail("a failed batch must not pass for a result");
        } catch (OperationApplicationException expected) {
            // the insert on the show's route has no table
        }
        // No rows remain, so the first insert was undone along with the failing one.
        assertEquals(0, count(videos, null));
    }

    @Test
    public void deletingTheBaseUriEmptiesEveryTable() {
        Uri categories = base.buildUpon().appendPath("category").build();
        Uri shows = base.buildUpon().appendPath("shows").build();
        resolver.insert(categories, values("CAT_ID", 3, "SORT_NUMBER", 1, "NAME", "Pakistan", "TAG", "Headlines-en"));
        resolver.insert(shows, values("REMOTE_ID", 7, "SORT_ID", 1, "NAME", "Neo Talk", "COUNT", 0, "R_COUNT", 3));
        // a base URI parsed anew, as a caller across processes would hand it
        assertEquals(1, resolver.delete(Uri.parse("content://com.pelnodor.neo"), null, null));
        assertEquals(0, count(categories, null));
        assertEquals(0, count(shows, null));
        // A row inserted after the wipe is stored normally, so the tables stay usable.
        resolver.insert(shows, values("REMOTE_ID", 8, "SORT_ID", 1, "NAME", "Sports Hour", "COUNT", 0, "R_COUNT", 2));
        assertEquals(1, count(shows, null));
    }
}
