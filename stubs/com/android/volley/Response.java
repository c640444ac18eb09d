/*
 * Stand-in for the Volley fork's Response: the project's own class in place of the jar's,
 * written from its callers (the app and Volley's dispatchers and delivery). The fork adds
 * ParseListener, which a request runs on the network thread before its response is delivered.
 */
package com.android.volley;

public class Response<T> {

    /** Takes a parsed response on the main thread. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Takes an error on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Works on the raw result off the main thread; a VolleyError turns the response into an error. */
    public interface ParseListener<T> {
        void onParse(T data) throws VolleyError;
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;
    /** True when a later response for the same request is still to come. */
    public boolean intermediate = false;

    private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
