/*
 * Merges fresh server lists for categories, headlines, shows and videos into the content provider
 * and the matching in-memory lists. Each public update method returns at once on an empty new
 * list. Otherwise it first removes stale entries while holding the lock of the in-memory list:
 * provider rows, child rows (headlines under a category, videos under a show), image-cache entries
 * for headlines, and list items. It then inserts every item left in the new list as a single
 * applyBatch. New items go only to the provider; none is appended to the in-memory lists here.
 */
package com.pelnodor.neo.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.pelnodor.neo.AppData;
import com.pelnodor.neo.data.Category;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.data.Show;
import com.pelnodor.neo.data.Video;
import com.pelnodor.neo.provider.CategoryContract;
import com.pelnodor.neo.provider.HeadlinesContract;
import com.pelnodor.neo.provider.ShowsContract;
import com.pelnodor.neo.provider.VideoContract;
import com.pelnodor.neo.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes server data into the content provider under authority "com.pelnodor.neo" and keeps the
 * in-memory lists in step with it.
 */
public class DBUtils {

    /**
     * An empty newData skips deletions as well as inserts, so stale categories stay until the
     * server sends at least one.
     */
    public static void updateCategory(Context context, ArrayList<Category> main, ArrayList<Category> newData, String catType) {
        if (newData.size() == 0) {
            return;
        }
        Uri uri = CategoryContract.BASE_CONTENT_URI.buildUpon().appendPath("category").build();
        // Deletions lock main so that other code synchronizing on the same list never sees a
        // half-removed state; the batch insert below runs after the lock is released.
        synchronized (main) {
            ArrayList<Category> toDelete = Utils.getDeleteables(main, newData);
            if (toDelete.size() != 0) {
                for (int r = 0; r < toDelete.size(); r++) {
                    // The position is looked up again on each pass because every main.remove
                    // shifts the indexes of the items after it.
                    int pos = Utils.getObjectPos(main, toDelete.get(r));
                    if (pos != -1) {
                        Category cat = main.get(pos);
                        //remove the category row, then its headlines from DB and cache, then from the main list
                        context.getContentResolver().delete(uri, "ID=?", new String[]{String.valueOf(cat._id)});
                        removeHeadlinesInCat(context, cat);
                        main.remove(pos);
                    }
                }
            }
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (int r = 0; r < newData.size(); r++) {
            ContentValues values = new ContentValues();
            // CAT_ID receives the remote id, and TAG receives catType, so categories of different
            // types share one table and are told apart by TAG.
            values.put("CAT_ID", newData.get(r).getRemoteId());
            values.put("SORT_NUMBER", newData.get(r).sortNumber);
            values.put("NAME", newData.get(r).name);
            values.put("TAG", catType);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        try {
            // Remote and operation failures are printed and not rethrown, so a failed batch leaves
            // the deletions above in place with no new rows.
            context.getContentResolver().applyBatch("com.pelnodor.neo", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        }  catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider works out which headlines to delete from the category's remote id in the URI
     * path, since no selection is given.
     */
    public static void removeHeadlinesInCat(Context context, Category cat) {
        //remove all the headlines that are related to this category from the DB
        Uri headlinesUri = HeadlinesContract.BASE_CONTENT_URI.buildUpon().appendPath("headlines")
                .appendPath(String.valueOf(cat.remoteID)).build();
        context.getContentResolver().delete(headlinesUri, null, null);
        // Decrementing b after each remove keeps the index at 0, so each pass takes the first
        // remaining headline. With three headlines, b runs 0, -1→0, -1→0, -1→0 and the list ends
        // empty.
        for (int b = 0;b < cat.headlineList.size(); b++) {
            //get the headline and remove it
            Headline h = cat.headlineList.get(b);
            cat.headlineList.remove(b);
            b--;
            //then pull it out from the memory cache.
            AppData.requestQueue.getCache().remove(h.smallBitmapURL);
            AppData.requestQueue.getCache().remove(h.topBitmapURL);
        }
    }

    public static void updateHeadline(Context context, Category cat, String jsonString, ArrayList<Headline> current, ArrayList<Headline> newData) {
        // This early return happens before to_delete is read, so server deletions apply only when
        // at least one new headline arrives.
        if (newData.size() == 0) {
            return;
        }
        ArrayList<Integer> toDelete = new ArrayList<Integer>();
        JSONObject response = null;
        try {
            // A JSONException is printed and not rethrown, leaving toDelete with whatever ids were
            // parsed before the error, possibly none.
            response = new JSONObject(jsonString);
            if (response.has("to_delete")) {
                JSONArray toDeleteJson = response.getJSONArray("to_delete");
                for (int m = 0; m < toDeleteJson.length(); m++) {
                    toDelete.add(Integer.parseInt(toDeleteJson.getString(m)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (current) {
            ArrayList<Integer> toDeleteIds = Utils.getToDeleteObjects(current, toDelete);
            for (int b = 0;b < toDeleteIds.size(); b++) {
                // Ids equal to 0 from Utils.getToDeleteObjects are skipped.
                if (toDeleteIds.get(b) != 0) {
                    int pos = Utils.getObjectPos(current, toDeleteIds.get(b).intValue());
                    if (pos != -1) {
                        Headline obj = current.get(pos);
                        Uri uri = HeadlinesContract.BASE_CONTENT_URI.buildUpon().appendPath("headlines").build();
                        // Headlines are deleted by REMOTE_ID, which matches the REMOTE_ID written
                        // in the inserts below.
                        context.getContentResolver().delete(uri
                                , "REMOTE_ID=?"
                                , new String[]{String.valueOf(obj.remoteID)});
                        AppData.requestQueue.getCache().remove(obj.smallBitmapURL);
                        AppData.requestQueue.getCache().remove(obj.topBitmapURL);
                        // The deleted headline is also dropped from newData, so the batch below
                        // does not insert it again.
                        int newPos = Utils.getObjectPos(newData, obj.remoteID);
                        if (newPos != -1)
                            newData.remove(newPos);
                        current.remove(pos);
                    }
                }

            }

        }


        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (int r = 0; r < newData.size(); r++) {

            ContentValues values = new ContentValues();
            values.put("REMOTE_ID", newData.get(r).getRemoteId());
            // Every inserted headline is tied to the category passed in, not to any category field
            // on the headline.
            values.put("CAT_ID", cat.getRemoteId());
            values.put("TITLE", newData.get(r).getTitle());
            values.put("DETAILS", newData.get(r).details);
            values.put("DATE", newData.get(r).getDate());
            values.put("LOCATION", newData.get(r).location);
            values.put("ABSOLUTE_URL", newData.get(r).absoluteURL);
            values.put("SMALL_BITMAP_URL", newData.get(r).smallBitmapURL);
            values.put("TOP_BITMAP_URL", newData.get(r).topBitmapURL);

            Uri uri = HeadlinesContract.BASE_CONTENT_URI.buildUpon().appendPath("headlines").build();

            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());

        }

        try {
            context.getContentResolver().applyBatch("com.pelnodor.neo", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        }  catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public static void updateShows(Context context, ArrayList<Show> shows, ArrayList<Show> newData) {
        if (newData.size() == 0) {
            return;
        }
        Uri uri = ShowsContract.BASE_CONTENT_URI.buildUpon().appendPath("shows").build();
        synchronized (shows) {
            final ArrayList<Show> toDelete = Utils.getDeleteables(shows, newData);
            for (int r = 0; r < toDelete.size(); r++) {
                int pos = Utils.getObjectPos(shows, toDelete.get(r));
                if (pos != -1) {
                    // Show rows are deleted by REMOTE_ID, and their videos are then removed by the
                    // same remote id.
                    context.getContentResolver().delete(uri, "REMOTE_ID=?"
                            , new String[]{String.valueOf(toDelete.get(r).remoteID)});
                    Uri vUri = VideoContract.BASE_CONTENT_URI.buildUpon().appendPath("videos")
                            .appendPath(String.valueOf(toDelete.get(r).remoteID)).build();
                    // The video list cleared is the one on the current show at pos, not on the
                    // matching item from toDelete.
                    removeVideos(context, vUri, shows.get(pos).videoList, toDelete.get(r).remoteID);
                    shows.remove(pos);
                }
            }
        }


        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int r = 0; r < newData.size(); r++) {
            ContentValues values = new ContentValues();
            values.put("NAME", newData.get(r).name);
            values.put("SORT_ID", newData.get(r).sortID);
            values.put("REMOTE_ID", newData.get(r).remoteID);
            values.put("ABOUT", newData.get(r).about);
            values.put("URL_LOGO", newData.get(r).urlLogo);
            values.put("URL_WALLPAPER", newData.get(r).urlWallpaper);
            // COUNT starts from the new data's localcount; DBHelper.updateCount can later rewrite
            // just this column.
            values.put("COUNT", newData.get(r).localcount);
            values.put("R_COUNT", newData.get(r).remoteCount);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }


        try {
            context.getContentResolver().applyBatch("com.pelnodor.neo", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        }  catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a full replace: every stored video of sh_id is deleted and currentVideoList is
     * cleared, then all of videoList is inserted. The cleared list is not refilled here.
     */
    public static void updateVideos(Context context, ArrayList<Video> currentVideoList, int sh_id, ArrayList<Video> videoList) {
        if (videoList.size() == 0) {
            return;
        }
        Uri uri = VideoContract.BASE_CONTENT_URI.buildUpon().appendPath("videos").build();

        //deletion
        removeVideos(context, uri, currentVideoList, sh_id);

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int r = 0; r < videoList.size(); r++) {

            ContentValues values = new ContentValues();
            values.put("REMOTE_ID", videoList.get(r).getRemoteId());
            values.put("SHOW_ID", videoList.get(r).getShowId());
            values.put("SHOW_NAME", videoList.get(r).showName);
            values.put("TITLE", videoList.get(r).getTitle());
            values.put("DURATION", videoList.get(r).duration);
            values.put("BITMAP_URL", videoList.get(r).getBitmapUrl());
            values.put("EPISODE_DATE", videoList.get(r).getDate());
            values.put("HTTP_LQ_URL", videoList.get(r).urlVideo);
            values.put("WEB_URL", videoList.get(r).absoluteURL);
            values.put("DESCRIPTION", videoList.get(r).getDescription());
            values.put("HASH", videoList.get(r).hash);
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }

        try {
            context.getContentResolver().applyBatch("com.pelnodor.neo", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        }  catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes with the selection SHOW_ID=sh_id under whichever URI the caller passes, either the
     * plain videos URI or one with the show id appended. Clearing the list under its own lock
     * keeps readers that share that lock from seeing it mid-change.
     */
    private static void removeVideos(Context context, Uri uri, ArrayList<Video> currentVideoList, int sh_id) {
        synchronized (currentVideoList) {
            context.getContentResolver().delete(uri, "SHOW_ID=?"
                    , new String[]{String.valueOf(sh_id)});
            currentVideoList.clear();
        }
    }


}
