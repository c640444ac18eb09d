package com.pelnodor.neo.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class VideoContract {

    public static final String CONTENT_AUTHORITY = "com.pelnodor.neo";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String PATH_VIDEO = "videos";

    public interface VideosQuery{

        int COL_VIDEOS_BASE_INDEX = 0;
        int COL_VIDEOS_REMOTE_ID_INDEX = 1;
        int COL_VIDEOS_SHOW_ID_INDEX = 2;
        int COL_VIDEOS_VIDEO_TITLE_INDEX = 3;
        int COL_VIDEOS_DURATION_INDEX = 4;
        int COL_VIDEOS_BITMAP_URL_INDEX = 5;
        int COL_VIDEOS_DATE_INDEX = 6;
        int COL_VIDEOS_HTTP_LQ_URL_INDEX = 7;
        int COL_VIDEOS_WEB_URL_INDEX = 8;
        int COL_VIDEOS_SHOW_NAME_INDEX = 9;
        int COL_VIDEOS_DESCRIPTION_INDEX = 10;
        int COL_VIDEOS_HASH_INDEX= 11;

        /**
         * Twelve columns, from ID at 0 through HASH at 11, in the order of the index constants.
         */
        String[] PROJECTION = new String[]{
                "ID",
                VideosColumn.VIDEOS_REMOTE_ID,
                VideosColumn.VIDEOS_SHOW_ID,
                VideosColumn.VIDEOS_TITLE,
                VideosColumn.VIDEOS_DURATION,
                VideosColumn.VIDEOS_BITMAP_URL,
                VideosColumn.VIDEOS_DATE,
                VideosColumn.VIDEO_HTTP_LQ_URL,
                VideosColumn.VIDEO_WEB_URL,
                VideosColumn.VIDEO_SHOW_NAME,
                VideosColumn.VIDEO_DESCRIPTION,
                VideosColumn.VIDEO_HASH
        };
    }

    interface VideosColumn {

        String VIDEOS_REMOTE_ID = "REMOTE_ID";
        String VIDEOS_SHOW_ID = "SHOW_ID";
        String VIDEOS_TITLE = "TITLE";
        String VIDEOS_DURATION = "DURATION";
        String VIDEOS_BITMAP_URL = "BITMAP_URL";
        /**
         * The date column is named EPISODE_DATE in SQLite.
         */
        String VIDEOS_DATE = "EPISODE_DATE";
        String VIDEO_HTTP_LQ_URL = "HTTP_LQ_URL";
        String VIDEO_WEB_URL = "WEB_URL";
        String VIDEO_SHOW_NAME = "SHOW_NAME";
        String VIDEO_DESCRIPTION = "DESCRIPTION";
        String VIDEO_HASH = "HASH";
    }

    public static class Video implements VideosColumn, BaseColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VIDEO).build();
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.neo.videos";

        public static Uri buildBlockUri(String remoteId) {
            // Remote id 900 gives videos/900; because DataProvider reads that segment as a show
            // id, querying it filters SHOW_ID = '900', not the video's REMOTE_ID.
            return CONTENT_URI.buildUpon().appendPath(remoteId).build();
        }

        public static String getShowId(Uri showIdUri) {
            // Segment 0 is "videos" and index 1 is the show id; a bare videos URI throws
            // IndexOutOfBoundsException here.
            return showIdUri.getPathSegments().get(1);
        }
    }
}
