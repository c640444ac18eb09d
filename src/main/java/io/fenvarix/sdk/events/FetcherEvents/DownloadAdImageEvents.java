/*
 * Reports the result of fetching one ad image. On success it holds a bitmap with its slot index
 * and ad type; on failure it holds an error text with the index.
 */
package io.fenvarix.sdk.events.FetcherEvents;

import android.graphics.Bitmap;

public class DownloadAdImageEvents {
    private Bitmap adImage;
    private String error,adType;
    private int adIndex;
    private boolean failed = false;

    public DownloadAdImageEvents(Bitmap adImage, int adIndex, String adType) {
        this.adImage = adImage;
        this.adIndex = adIndex;
        this.adType = adType;
    }

    /**
     * failed is taken from the caller rather than forced to true, and adImage and adType stay null
     * on this path.
     */
    public DownloadAdImageEvents(String error,boolean failed,int adIndex) {
        this.failed = failed;
        this.error = error;
        this.adIndex = adIndex;
    }

    public Bitmap getAdImage() {
        return adImage;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getError() {
        return error;
    }

    public int getAdIndex() {
        return adIndex;
    }

    public String getAdType() {
        return adType;
    }
}
