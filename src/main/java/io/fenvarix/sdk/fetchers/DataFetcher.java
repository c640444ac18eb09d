/*
 * Runs one HTTP GET for the URL in mDataUrl on a worker thread and reports the outcome to a single
 * DataFetchedListener. Failure callbacks fire from doInBackground on the worker thread. The
 * URL-and-status callback and then the success callback fire afterwards from onPostExecute on the
 * main thread. The failed and statusCode fields carry state from the worker step to the
 * main-thread step, so success is reported only when no failure was.
 */
package io.fenvarix.sdk.fetchers;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DataFetcher extends AsyncTask<Void, Void, String> {

    /**
     * Of these callbacks, only onDataFetchFailure can be called off the main thread.
     */
    public interface DataFetchedListener {
        void onDataFetchSuccess(String data);

        void onDataFetchFailure(String message);

        void onDataFetchUrlAndStatus(String url, String status);
    }

    private final String logTag = "DataFetcher";

    private DataFetchedListener listener;
    /**
     * Subclasses must set this before execute; a null or malformed value makes new URI throw,
     * which is caught and reported as a failure.
     */
    protected String mDataUrl;
    private boolean failed = false;
    /**
     * Stays -1 when no response arrived, so onDataFetchUrlAndStatus then reports "-1".
     */
    private int statusCode = -1;
    /**
     * Optional; when null the X-Requested-With header is left out.
     */
    private Context context = null;

    public void setOnDataFetchedListener(DataFetchedListener listener) {
        this.listener = listener;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String responseString = null;
        try {
            URI uri = new URI(mDataUrl);


            HttpGet request = new HttpGet(uri);

            String userAgent = System.getProperty("http.agent");
            request.setHeader("User-Agent", userAgent);

            if (context != null)
            {
                request.setHeader("X-Requested-With", context.getPackageName());
            }

            // Only the connection timeout is set, to 15000 ms; no limit is set here for reading
            // the response.
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);

            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse response = httpClient.execute(request);
            // Kept in the field so onPostExecute can report it, e.g. "404".
            statusCode = response.getStatusLine().getStatusCode();

            HttpEntity entity = response.getEntity();
            if (entity == null && listener != null) {
                listener.onDataFetchFailure(logTag + " -> EMPTY RESPONSE");
            }

            // Only 200 counts as success; codes such as 204 or 500 are reported as failures.
            if (statusCode == HttpStatus.SC_OK) {
                responseString = EntityUtils.toString(entity);
            } else {
                statusCode = response.getStatusLine().getStatusCode();
                if (listener != null) {
                    listener.onDataFetchFailure(logTag + " -> RESPONSE CODE: " + statusCode);
                }
                // As for an exception, the failure suppresses the success callback.
                failed = true;
            }
            // Each fetch builds its own client, so shutting down its connection manager releases
            // only this fetch's connections.
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            if (listener != null) {
                listener.onDataFetchFailure(logTag + " -> Exception: " + e.toString());
            }
            failed = true;
        }

        // Null unless the status was 200 and the body was read.
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Status is reported before success, so a listener can store the URL and status and use
        // them in its success handler.
        if (listener != null) {
            listener.onDataFetchUrlAndStatus(mDataUrl, String.valueOf(statusCode));
            if (!failed) {
                listener.onDataFetchSuccess(result);
            }
        }
    }

}
