package com.pelnodor.neo.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class CategoryContract {

    public static final String CONTENT_AUTHORITY = "com.pelnodor.neo";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_CATEGORY = "category";

    public interface CategoryQuery{

        int COL_CATEGORY_BASE_INDEX = 0;
        int COL_CATEGORY_CAT_ID_INDEX = 1;
        int COL_CATEGORY_SORT_NUMBER_INDEX = 2;
        int COL_CATEGORY_NAME_INDEX = 3;

        /**
         * The index constants above follow this order, so adding or moving a column means updating
         * them; TAG, at position 4, has no index constant.
         */
        String[] PROJECTION = new String[]{
                "ID",
                CategoryColumn.CATEGORY_CAT_ID,
                CategoryColumn.CATEGORY_SORT_NUMBER,
                CategoryColumn.CATEGORY_NAME,
                CategoryColumn.CAT_TAG
        };
    }

    interface CategoryColumn{

        String CATEGORY_CAT_ID = "CAT_ID";
        String CATEGORY_SORT_NUMBER = "SORT_NUMBER";
        String CATEGORY_NAME = "NAME";
        String CAT_TAG = "TAG";
    }

    public static class Category implements CategoryColumn, BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.neo.category";

        public static Uri buildBlockUri(String catId) {
            return CONTENT_URI.buildUpon().appendPath(catId).build();
        }

        public static String getCategoryTag(Uri categoryUri) {
            // Segment 0 is "category", so index 1 is the tag; a URI with only one segment throws
            // IndexOutOfBoundsException here.
            return categoryUri.getPathSegments().get(1);
        }
    }
}
