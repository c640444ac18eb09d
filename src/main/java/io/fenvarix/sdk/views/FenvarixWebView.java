package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Owns the WebView that shows an ad's landing page. Pages load inside it; a link that must leave
 * the app (any scheme other than http and https, or an app-store link) goes to the listener's
 * onRedirection instead. The listener is optional.
 */
public class FenvarixWebView {

    public interface FenvarixWebviewEventsListener {
        void onRedirection(String url);

        void onPageStartedLoading();

        void onPageFinishedLoading();
    }

    private WebView webView;
    private FenvarixWebviewEventsListener listener;

    public FenvarixWebView(Context context, int id) {
        webView = new WebView(context);
        webView.setId(id);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (leavesTheApp(url)) {
                    if (listener != null) {
                        listener.onRedirection(url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) {
                    listener.onPageStartedLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) {
                    listener.onPageFinishedLoading();
                }
            }
        });
    }

    static boolean leavesTheApp(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        return !(scheme.equals("http") || scheme.equals("https")) || host.equals("play.google.com");
    }

    public WebView getWebviewInstance() {
        return webView;
    }

    public void setFenvarixWebViewEventListener(FenvarixWebviewEventsListener listener) {
        this.listener = listener;
    }

    /** Hides the on-screen zoom buttons. */
    public void disableZoomingControl() {
        if (webView != null) {
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    /** Turns zooming off altogether. */
    public void disableZooming() {
        if (webView != null) {
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            disableZoomingControl();
        }
    }

    /** Takes the WebView off the screen and destroys it; getWebviewInstance is null afterwards. */
    public void destroyWebView() {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        webView = null;
    }
}
