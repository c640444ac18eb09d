/*
 * Loads one ad image as a Bitmap in the background from a file path, an inline Base64 payload or a
 * network URL, chosen by storageType and adServer. Results go out on the Fenvarix event bus tagged
 * with adIndex. A failure event is posted from the worker thread, and the success event from
 * onPostExecute on the main thread.
 */
package io.fenvarix.sdk.fetchers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.FetcherEvents.DownloadAdImageEvents;
import io.fenvarix.sdk.log.FenvarixLog;

import java.io.InputStream;
import java.net.URL;

public class DownloadAdImage extends AsyncTask<String, Void, Bitmap> {

    private final String logTag = "DownloadAdImage";
    private boolean failed = false;
    private int adIndex;
    private String adType, storageType, adServer;

    public DownloadAdImage(int adIndex, String adType, String storageType, String adServer) {
        this.adIndex = adIndex;
        this.adType = adType;
        this.storageType = storageType;
        this.adServer = adServer;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first argument is used; what it holds depends on the branch taken below.
        String url = urls[0];
        Bitmap bitmap = null;
        FenvarixLog.e(logTag, "downloadImage for ad: " + adIndex);

        try {
            // A null storageType throws and is reported as a failure; an undecodable file gives a
            // null bitmap without an exception, which still goes out as success.
            if (storageType.equals("DISK")) {
                bitmap = BitmapFactory.decodeFile(url);
            } else {
                if (adServer.equals("FENVARIX")) {
                    // A string without a comma makes indexOf return -1 and substring throw, ending
                    // in the failure event.
                    String base64String = url.substring(url.indexOf(","));
                    byte[] decodedBytes = Base64.decode(base64String, 0);
                    bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    FenvarixLog.e(logTag, "Image download complete");

                } else {
                    InputStream in = new URL(url).openStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.RGB_565; // ARGB_8888; Use whichever suits your needs
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    FenvarixLog.e(logTag, "Image download complete");
                }
            }

        } catch (Exception e) {
            FenvarixEventBus.getFenvarixDefault(this).post(new DownloadAdImageEvents(logTag + " -> Exception: " + e.toString(), true, adIndex));
            failed = true;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (!failed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new DownloadAdImageEvents(bitmap, adIndex, adType));
        }

    }

}
