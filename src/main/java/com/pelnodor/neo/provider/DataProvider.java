/*
 * Serves the category, headline, show and video tables of the database opened through DBHelper as
 * a ContentProvider. Each call matches its URI against sUriMatcher to get a code. It then either
 * inserts into that code's table or builds a SelectionBuilder naming the table, adding a column
 * filter for single-segment URIs before the caller's own selection. A delete on the bare authority
 * URI rebuilds the whole schema instead. applyBatch runs a list of operations in one transaction
 * so they commit or roll back together, and update always throws.
 */
package com.pelnodor.neo.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.pelnodor.neo.db.DBHelper;
import com.pelnodor.neo.utils.SelectionBuilder;

import java.util.ArrayList;

public class DataProvider extends ContentProvider {

    private DBHelper mOpenHelper;
    /**
     * Built once when the class loads and shared by every instance; it is only read after that.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Codes returned by sUriMatcher for each registered path; every switch in this class
     * dispatches on them.
     */
    private static final int CATEGORY = 101;
    private static final int CATEGORY_UR_EN = 102;
    private static final int HEADLINES = 103;
    private static final int HEADLINES_CATEGORY = 104;
    private static final int SHOWS = 105;
    private static final int VIDEOS = 106;
    private static final int VIDEOS_SHOW = 107;


    @Override
    public String getType(Uri uri) {
        // The collection URI and the single-segment URI of a table both report the same cursor
        // directory type.
        final int match = sUriMatcher.match(uri);
        switch (match){
            case CATEGORY: return CategoryContract.Category.CONTENT_TYPE;
            case CATEGORY_UR_EN: return CategoryContract.Category.CONTENT_TYPE;
            case HEADLINES: return HeadlinesContract.Headlines.CONTENT_TYPE;
            case HEADLINES_CATEGORY: return HeadlinesContract.Headlines.CONTENT_TYPE;
            case SHOWS: return ShowsContract.Shows.CONTENT_TYPE;
            case VIDEOS: return VideoContract.Video.CONTENT_TYPE;
            case VIDEOS_SHOW: return VideoContract.Video.CONTENT_TYPE;
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; each operation below asks it for a database when it runs.
        mOpenHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        switch (match){
            case CATEGORY:
                // insertOrThrow raises SQLException on failure instead of returning -1, so a
                // failed insert never reaches the URI building below.
                db.insertOrThrow("CATEGORY", null, values);
                returnUri = CategoryContract.Category.buildBlockUri(values.getAsString(CategoryContract.Category.CATEGORY_CAT_ID));
                break;
            case CATEGORY_UR_EN:
                db.insertOrThrow("CATEGORY", null, values);
                returnUri = CategoryContract.Category.buildBlockUri(values.getAsString(CategoryContract.Category.CATEGORY_CAT_ID));
                break;
            case HEADLINES:
                db.insertOrThrow("HEADLINE", null, values);
                returnUri = HeadlinesContract.Headlines.buildBlockUri(values.getAsString(HeadlinesContract.Headlines.HEADLINE_REMOTE_ID));
                break;
            case HEADLINES_CATEGORY:
                db.insertOrThrow("HEADLINE", null, values);
                returnUri = HeadlinesContract.Headlines.buildBlockUri(values.getAsString(HeadlinesContract.Headlines.HEADLINE_REMOTE_ID));
                break;
            case SHOWS:
                db.insertOrThrow("SHOW", null, values);
                returnUri = ShowsContract.Shows.buildBlockUri(values.getAsString(ShowsContract.Shows.SHOW_REMOTE_ID));
                break;
            case VIDEOS:
                db.insertOrThrow("VIDEO", null, values);
                // There is no VIDEOS_SHOW case, so an insert through videos/<id> reaches the
                // default branch and throws.
                returnUri = VideoContract.Video.buildBlockUri(values.getAsString(VideoContract.Video.VIDEOS_REMOTE_ID));
                break;
            default: throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return returnUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int uriMatch = sUriMatcher.match(uri);
        // The URI filter is built first, then the caller's selection and arguments go to the same
        // builder's where(). For example, a query on category/news is limited to TAG = 'news' plus
        // the caller's selection.
        return buildExpandedSelection(uri, uriMatch).where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The base URI deletes the whole database: every table is dropped and made anew.
        if(uri.equals(CategoryContract.BASE_CONTENT_URI)){
            // Dropping and recreating on the same db leaves empty tables; the fixed return value 1
            // is not a row count.
            mOpenHelper.purgeDB(db);
            mOpenHelper.createAppTables(db);
            return 1;
        } else{
            // Uses buildSimpleSelection, so category/<x> deletes rows whose CAT_ID is x, while a
            // query on the same URI matches TAG.
            return buildSimpleSelection(uri).where(selection, selectionArgs).delete(db);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update call throws; rows change only through insert, delete or applyBatch.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    //Build UriMatcher
    private static UriMatcher buildUriMatcher(){
        // NO_MATCH makes unregistered paths return -1, which each switch sends to its default
        // branch and an UnsupportedOperationException.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = CategoryContract.CONTENT_AUTHORITY;

        matcher.addURI(authority, "category", CATEGORY);
        // The * wildcard matches exactly one segment of any text, so category/news matches but
        // category/news/extra does not.
        matcher.addURI(authority, "category/*", CATEGORY_UR_EN);

        matcher.addURI(authority, "headlines", HEADLINES);
        matcher.addURI(authority, "headlines/*", HEADLINES_CATEGORY);

        // Only the collection path is registered for shows, so shows/<id> throws in every
        // operation.
        matcher.addURI(authority, "shows", SHOWS);

        matcher.addURI(authority, "videos", VIDEOS);
        matcher.addURI(authority, "videos/*", VIDEOS_SHOW);

        return matcher;
    }

    //Build simple Selection
    private SelectionBuilder buildSimpleSelection(Uri uri){
        // Matches the URI itself rather than taking a code, because delete() has not matched it.
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = sUriMatcher.match(uri);
        switch (match){

            case CATEGORY:{
                return builder.table("CATEGORY");
            }
            case CATEGORY_UR_EN:{
                // The segment is passed as a bound argument for the ? placeholder, not spliced
                // into the SQL text.
                final String tag = CategoryContract.Category.getCategoryTag(uri);
                return builder.table("CATEGORY").where(CategoryContract.CategoryColumn.CATEGORY_CAT_ID + "=?", tag);
            }
            case HEADLINES:{
                return builder.table("HEADLINE");
            }
            case HEADLINES_CATEGORY:{
                final String catNum = HeadlinesContract.Headlines.getCategoryId(uri);
                return builder.table("HEADLINE").where(HeadlinesContract.HeadlinesColumn.HEADLINE_CAT_ID + "=?", catNum);
            }
            case SHOWS:{
                return builder.table("SHOW");
            }
            case VIDEOS:{
                return builder.table("VIDEO");
            }
            case VIDEOS_SHOW:{
                final String showIdNum = VideoContract.Video.getShowId(uri);
                return builder.table("VIDEO").where(VideoContract.VideosColumn.VIDEOS_SHOW_ID + "=?", showIdNum);
            }
            default:{
                throw new UnsupportedOperationException("Unknown uri for " +  match + ": " + uri);
            }
        }
    }

    //Build Expanded selection
    private SelectionBuilder buildExpandedSelection(Uri uri, int match){
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match){
            case CATEGORY:{
                return builder.table("CATEGORY");
            }
            case CATEGORY_UR_EN:{
                final String trackName = CategoryContract.Category.getCategoryTag(uri);
                return builder.table("CATEGORY").where(CategoryContract.CategoryColumn.CAT_TAG + "=?", trackName);
            }
            case HEADLINES:{
                return builder.table("HEADLINE");
            }
            case HEADLINES_CATEGORY:{
                final String trackName = HeadlinesContract.Headlines.getCategoryId(uri);
                return builder.table("HEADLINE").where(HeadlinesContract.HeadlinesColumn.HEADLINE_CAT_ID + "=?", trackName);
            }
            case SHOWS:{
                return builder.table("SHOW");
            }
            case VIDEOS:{
                return builder.table("VIDEO");
            }
            case VIDEOS_SHOW: {
                final String show_id = VideoContract.Video.getShowId(uri);
                return builder.table("VIDEO").where(VideoContract.VideosColumn.VIDEOS_SHOW_ID + "=?", show_id);
            }
            default:{
                throw new UnsupportedOperationException("Unknown uri for " + match + ": " + uri);
            }
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Every operation's apply() runs inside this transaction; passing results and i lets an
        // operation refer back to earlier results.
        db.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only if every operation succeeded; without this call endTransaction rolls
            // all of them back.
            db.setTransactionSuccessful();
            return results;
        }
        catch (Exception ex){
            Log.i("tag", "batch failed", ex);
            throw new OperationApplicationException(ex);
        }
        finally {
            db.endTransaction();
        }
    }
}
