package com.pelnodor.neo.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class HeadlinesContract {

    /**
     * Same authority as the other contracts; DataProvider's matcher registers paths under the copy
     * in CategoryContract, so both must stay equal.
     */
    public static final String CONTENT_AUTHORITY = "com.pelnodor.neo";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_HEADLINES = "headlines";

    public interface HeadlinesQuery{

        int COL_HEADLINE_BASE_INDEX = 0;
        int COL_HEADLINE_CAT_ID_INDEX = 1;
        int COL_HEADLINE_REMOTE_ID_INDEX = 2;
        int COL_HEADLINE_TITLE_INDEX = 3;
        int COL_HEADLINE_DETAILS_INDEX = 4;
        int COL_HEADLINE_LOCATION_INDEX = 5;
        int COL_HEADLINE_DATE_INDEX = 6;
        int COL_HEADLINE_ABSOLUTE_URL_INDEX = 7;
        int COL_HEADLINE_BITMAP_URL_S_INDEX = 8;
        int COL_HEADLINE_BITMAP_URL_T_INDEX = 9;

        /**
         * Order matters: ID sits at index 0 and TOP_BITMAP_URL at index 9, matching the constants
         * above.
         */
        String[] PROJECTIONS = {
                "ID",
                HeadlinesColumn.HEADLINE_CAT_ID,
                HeadlinesColumn.HEADLINE_REMOTE_ID,
                HeadlinesColumn.HEADLINE_TITLE,
                HeadlinesColumn.HEADLINE_DETAILS,
                HeadlinesColumn.HEADLINE_LOCATION,
                HeadlinesColumn.HEADLINE_DATE,
                HeadlinesColumn.HEADLINE_ABSOLUTE_URL,
                HeadlinesColumn.HEADLINE_BITMAP_URL_S,
                HeadlinesColumn.HEADLINE_BITMAP_URL_T
        };
    }

    interface HeadlinesColumn{

        String HEADLINE_CAT_ID = "CAT_ID";
        String HEADLINE_REMOTE_ID = "REMOTE_ID";
        String HEADLINE_TITLE = "TITLE";
        String HEADLINE_DETAILS = "DETAILS";
        String HEADLINE_LOCATION = "LOCATION";
        String HEADLINE_DATE = "DATE";
        String HEADLINE_ABSOLUTE_URL = "ABSOLUTE_URL";
        String HEADLINE_BITMAP_URL_S = "SMALL_BITMAP_URL";
        String HEADLINE_BITMAP_URL_T = "TOP_BITMAP_URL";
    }

    public static class Headlines implements HeadlinesColumn, BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_HEADLINES).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.neo.headlines";

        /**
         * DataProvider passes REMOTE_ID here after an insert, so remote id 42 gives headlines/42,
         * and querying that URI filters CAT_ID = '42'.
         */
        public static final Uri buildBlockUri(String remoteId) {
            return CONTENT_URI.buildUpon().appendPath(remoteId).build();
        }

        public static String getCategoryId(Uri headlinesUri) {
            // Index 0 is "headlines"; a URI without a second segment throws
            // IndexOutOfBoundsException.
            return headlinesUri.getPathSegments().get(1);
        }
    }
}
