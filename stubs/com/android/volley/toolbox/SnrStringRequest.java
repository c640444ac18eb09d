/*
 * Stand-in for the Volley fork's SnrStringRequest, written from its callers: a GET whose body is
 * read as text (UTF-8 when the server names no charset), handed to the ParseListener on the
 * network thread, and then delivered to the Listener.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class SnrStringRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final Response.ParseListener<String> parseListener;

    public SnrStringRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Response.ParseListener<String> parseListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
        this.parseListener = parseListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        try {
            if (parseListener != null) {
                parseListener.onParse(body);
            }
        } catch (VolleyError e) {
            return Response.error(e);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
