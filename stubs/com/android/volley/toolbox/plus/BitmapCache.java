/*
 * Stand-in for the Volley fork's BitmapCache, written from its callers: a memory cache of
 * bitmaps (an eighth of the heap) kept by a retained headless fragment, so that it lives as long
 * as the screen's fragment manager and survives a rotation.
 */
package com.android.volley.toolbox.plus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private static final String TAG = "BitmapCache";

    public BitmapCache(int maxKiloBytes) {
        super(maxKiloBytes);
    }

    public static BitmapCache getInstance(FragmentManager fragmentManager) {
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RetainFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
        if (fragment.cache == null) {
            fragment.cache = new BitmapCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
        }
        return fragment.cache;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    public void clearCache() {
        evictAll();
    }

    public static class RetainFragment extends Fragment {
        BitmapCache cache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
