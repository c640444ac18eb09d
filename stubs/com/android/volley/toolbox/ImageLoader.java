/*
 * Stand-in for the Volley fork's ImageLoader: the project's own class in place of the jar's,
 * written from its callers (the app and Volley's NetworkImageView). It looks a bitmap up in the
 * memory cache, else queues one ImageRequest per URL and size and hands the result to every
 * listener waiting for it. The fork adds ImageLoaderProvider.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    /** A screen that owns an image loader for its lists. */
    public interface ImageLoaderProvider {
        ImageLoader getImageLoaderInstance();
    }

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    private final RequestQueue queue;
    private final ImageCache cache;
    private final HashMap<String, List<ImageContainer>> waiting = new HashMap<String, List<ImageContainer>>();
    private final HashMap<String, Request<?>> inFlight = new HashMap<String, Request<?>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public ImageContainer get(String url, ImageListener listener) {
        return get(url, listener, 0, 0, ScaleType.CENTER_INSIDE);
    }

    /**
     * Volley throws when get is called off the main thread; this stub makes no thread check.
     */
    public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight, ScaleType scaleType) {
        final String key = maxWidth + "x" + maxHeight + "#" + scaleType.ordinal() + url;
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url, null, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, url, key, listener);
        listener.onResponse(container, true);
        List<ImageContainer> list = waiting.get(key);
        if (list != null) {
            list.add(container);
            return container;
        }
        list = new ArrayList<ImageContainer>();
        list.add(container);
        waiting.put(key, list);
        Request<Bitmap> request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.putBitmap(key, bitmap);
                deliver(key, bitmap, null);
            }
        }, maxWidth, maxHeight, scaleType, Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliver(key, null, error);
            }
        });
        inFlight.put(key, request);
        queue.add(request);
        return container;
    }

    private void deliver(final String key, final Bitmap bitmap, final VolleyError error) {
        inFlight.remove(key);
        final List<ImageContainer> list = waiting.remove(key);
        if (list == null) {
            return;
        }
        // Volley holds finished responses for a short batching delay before handing them out; here
        // each one is posted to the main thread at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageContainer container : list) {
                    if (container.listener == null) {
                        continue;
                    }
                    if (error != null) {
                        container.listener.onErrorResponse(error);
                    } else {
                        container.bitmap = bitmap;
                        container.listener.onResponse(container, false);
                    }
                }
            }
        });
    }

    /** One caller's hold on an image: its bitmap once loaded, and the way to stop waiting. */
    public class ImageContainer {
        private Bitmap bitmap;
        private final String url;
        private final String key;
        private ImageListener listener;

        ImageContainer(Bitmap bitmap, String url, String key, ImageListener listener) {
            this.bitmap = bitmap;
            this.url = url;
            this.key = key;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return url;
        }

        public void cancelRequest() {
            listener = null;
            if (key == null) {
                return;
            }
            List<ImageContainer> list = waiting.get(key);
            if (list != null) {
                list.remove(this);
                if (list.isEmpty()) {
                    waiting.remove(key);
                    Request<?> request = inFlight.remove(key);
                    if (request != null) {
                        request.cancel();
                    }
                }
            }
        }
    }
}
