package com.pelnodor.neo.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class ShowsContract {

    public static final String CONTENT_AUTHORITY = "com.pelnodor.neo";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_SHOWS = "shows";

    public interface ShowsQuery{

        int COL_SHOW_BASE_INDEX = 0;
        int COL_SHOW_NAME_INDEX = 1;
        int COL_SHOW_SORT_ID_INDEX = 2;
        int COL_SHOW_REMOTE_ID_INDEX = 3;
        int COL_SHOW_ABOUT_INDEX = 4;
        int COL_SHOW_URL_LOGO_INDEX = 5;
        int COL_SHOW_URL_WALLPAPER_INDEX = 6;
        int COL_SHOW_COUNT_INDEX = 7;
        int COL_SHOW_REMOTE_COUNT_INDEX = 8;

        /**
         * The index constants follow this order, from ID at 0 to R_COUNT at 8.
         */
        String[] PROJECTION = new String[]{
                "ID",
                ShowsColumn.SHOW_NAME,
                ShowsColumn.SHOW_SORT_ID,
                ShowsColumn.SHOW_REMOTE_ID,
                ShowsColumn.SHOW_ABOUT,
                ShowsColumn.SHOW_URL_LOGO,
                ShowsColumn.SHOW_URL_WALLPAPER,
                ShowsColumn.SHOW_COUNT,
                ShowsColumn.SHOW_REMOTE_COUNT
        };
    }

    /**
     * These strings are used verbatim as SQLite column names in projections, inserted
     * ContentValues and filters.
     */
    interface ShowsColumn {

        String SHOW_NAME = "NAME";
        String SHOW_SORT_ID = "SORT_ID";
        String SHOW_REMOTE_ID = "REMOTE_ID";
        String SHOW_ABOUT = "ABOUT";
        String SHOW_URL_LOGO = "URL_LOGO";
        String SHOW_URL_WALLPAPER = "URL_WALLPAPER";
        String SHOW_COUNT = "COUNT";
        String SHOW_REMOTE_COUNT = "R_COUNT";
    }

    public static class Shows implements ShowsColumn, BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SHOWS).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.neo.shows";

        public static Uri buildBlockUri(String remoteId) {
            return CONTENT_URI.buildUpon().appendPath(remoteId).build();
        }
    }
}
