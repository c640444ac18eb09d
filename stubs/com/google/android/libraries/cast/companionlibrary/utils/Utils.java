/* Plain stand-in for the Cast Companion Library's Utils: a MediaInfo packed into a Bundle. */
package com.google.android.libraries.cast.companionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

public final class Utils {
    public static Bundle mediaInfoToBundle(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString("movie-urls", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        bundle.putInt("stream-type", info.getStreamType());
        // Images are dropped here, while the library's version packs the metadata's images into
        // the bundle too.
        if (info.getMetadata() != null) {
            bundle.putString("title", info.getMetadata().getString(MediaMetadata.KEY_TITLE));
            bundle.putString("subtitle", info.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        }
        return bundle;
    }
}
