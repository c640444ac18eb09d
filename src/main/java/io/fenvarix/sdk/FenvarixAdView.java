/*
 * Overlays in-video ads on top of a host's player. Once set up, it opens a data connection and
 * asks for metadata, then creates one overlay view for each non-empty link of objects, posters and
 * tickers. It then requests every link's spots, fetches and parses VAST data, and downloads the ad
 * images into the matching views. Results come back as event-bus events that the onEvent methods
 * route to per-stage callbacks, which find views by link index through the metadata's spot-id maps
 * and adViewsByType. Player state comes in through playerEventOccured and goes out through
 * FenvarixViewControls, and a black hiding layer plus a polling thread cover each seek. Taps are
 * hit-tested against each overlay's four-corner frame to open a browser, popover or share intent,
 * while Countly and Amazon Mobile Analytics receive usage and crash events.
 */
package io.fenvarix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;

import io.fenvarix.sdk.events.FetcherEvents.DownloadAdImageEvents;
import io.fenvarix.sdk.events.FetcherEvents.VastAdFetcherEvents;
import io.fenvarix.sdk.events.MetadataFetchEvents;
import io.fenvarix.sdk.events.ParserEvents.FenvarixAdViewEvents;
import io.fenvarix.sdk.events.ParserEvents.MetaDataParserEvents;
import io.fenvarix.sdk.events.ParserEvents.ObjectParserEvents;
import io.fenvarix.sdk.events.ParserEvents.PosterParserEvents;
import io.fenvarix.sdk.events.ParserEvents.TickerParserEvents;
import io.fenvarix.sdk.events.ParserEvents.TrackParserEvents;
import io.fenvarix.sdk.events.ParserEvents.VastParserEvents;
import io.fenvarix.sdk.fetchers.DownloadAdImage;
import io.fenvarix.sdk.fetchers.VASTAdDataFetcher;
import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.AdUnit;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.Metadata;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.models.ads.ObjectAd;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.parsers.MetadataParser;
import io.fenvarix.sdk.parsers.ObjectsParser;
import io.fenvarix.sdk.parsers.PostersParser;
import io.fenvarix.sdk.parsers.TickersParser;
import io.fenvarix.sdk.parsers.TracksParser;
import io.fenvarix.sdk.parsers.VastParserTask;
import io.fenvarix.sdk.util.DFPUrlManager;
import io.fenvarix.sdk.util.SocketHandler;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;
import io.fenvarix.sdk.views.DummyView;
import io.fenvarix.sdk.views.FenvarixBrowser;
import io.fenvarix.sdk.views.FenvarixPopoverView;
import io.fenvarix.sdk.views.FenvarixWebView;
import io.fenvarix.sdk.views.adviews.AdView;
import io.fenvarix.sdk.views.adviews.ImageAdView;
import io.fenvarix.sdk.views.adviews.ObjectAdView;
import io.fenvarix.sdk.views.adviews.PosterAdView;
import io.fenvarix.sdk.views.adviews.TickerAdView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ly.count.android.api.fenvarix.FenvarixCountly;

import org.json.JSONObject;

/**
 * Custom view for in-video ads.
 *
 */

public class FenvarixAdView extends RelativeLayout implements AdView.OnAdViewEventListener, AdView.OnAdviewCoordinatesConversionListener,
        Thread.UncaughtExceptionHandler {

    private String logTag = "FenvarixAdView";
    /**
     * Frames per unit of player duration, computed in startAnimatingViews as frameCount divided by
     * getPlayerDuration. For example, 3000 frames over a duration of 120000 gives 0.025. The value
     * is handed to every overlay's startAnimating, and startPlaybackCheck multiplies it by 1000 to
     * get its polling delay, here 25 ms.
     */
    private double playbackScale = 0; // setting it to 0 as default, it will be set up according to the playback frameCount.
    private Context context;

    /**
     * Event codes accepted by playerEventOccured. PLAY and PAUSE double as message codes for
     * PlayerControlHandler, so the two uses must keep the same values.
     */
    public static final int PLAY = 0;
    public static final int PAUSE = 1;
    public static final int SEEK_START = 2;
    public static final int SEEK_END = 3;
    /**
     * PLAYER_READY only sets playbackReady, which lets a running post-seek check reveal the video.
     */
    public static final int PLAYER_READY = 4;

    /**
     * Static, so one manager is shared by every instance in the process. initSession assigns it
     * and getAmazonAnalyticsInstance hands it to AdView callers. If creation throws
     * InitializationException, the field keeps whatever value it held before.
     */
    private static MobileAnalyticsManager amazonAnalytics;

    private String videoId;
    private String partnerApiKey;
    private Metadata metadata;

    /**
     * One creation time per overlay, appended in the order posters, objects, tickers as
     * onMetadataParseSuccess builds the views. The VAST fetch callbacks read the entry at the
     * fetch's adIndex to measure fetch time. The list is created in setUpSdk, so setUp must run
     * before metadata is parsed.
     */
    private ArrayList<Long> requestTimestamps;

    /**
     * Spot-id batches sent as getPosters, getObjects or getTickers requests that have not been
     * answered yet. A parse result removes the batch containing its first spot id, and
     * onSocketConnect sends whatever is left again after a reconnect.
     */
    ArrayList<ArrayList<String>> pendingPosterLinks = new ArrayList<>();
    ArrayList<ArrayList<String>> pendingObjectLinks = new ArrayList<>();
    ArrayList<ArrayList<String>> pendingTickerLinks = new ArrayList<>();
    /**
     * spotId/spotType pairs recorded by sendGetTrackEvent. On a reconnect, onSocketConnect swaps
     * in a fresh list and asks each recorded spot's view to check its data. spotType here uses the
     * capitalised names Object, Poster and Ticker.
     */
    ArrayList<Map<String,String>> pendingSpotRequests;

    /**
     * Overlay views by link number: position i holds the view built for the i-th non-empty link of
     * that type. Callbacks reach them through the metadata's spot-id maps, so the values in those
     * maps are used as positions in these lists.
     */
    List<ObjectAdView> objectViews = new ArrayList<>();
    List<PosterAdView> posterViews = new ArrayList<>();
    List<TickerAdView> tickerViews = new ArrayList<>();

    /**
     * Fixed pool of two threads, created in init, that runs the VAST fetchers, so at most two
     * fetches run at once.
     */
    ExecutorService executor;
    /**
     * Total frame count from the metadata, the numerator of playbackScale.
     */
    int frameCount;

    /**
     *  Implement {@link io.fenvarix.sdk.FenvarixAdView.FenvarixViewControls} to handle the player.
     */
    FenvarixViewControls viewControls = null;

    /**
     * Player hooks the host implements. isFenvarixReady(false) is called at seek start and
     * isFenvarixReady(true) when playback is seen moving again. Without readyStateAvailable, play
     * and pause may be called from a worker thread.
     */
    public interface FenvarixViewControls{

        /**
         * Read after a seek and compared between polls; a changed value counts as the video
         * moving.
         */
        int getPlayerCurrentPosition();

        /**
         * Divisor for playbackScale in startAnimatingViews.
         */
        long getPlayerDuration();

        void pausePlayer();

        void playPlayer();

        boolean isPlayerPlaying();

        void isFenvarixReady(boolean isFenvarixReady);
    }

    /**
     * Black layer holding a centred spinner. addHidingView attaches it above the overlays,
     * SEEK_START shows it, and the post-seek check hides it once playback is seen moving.
     */
    RelativeLayout hidingLayout;
    ProgressBar progressBar;
    /**
     * Used to mute the music stream during a seek and to restore savedVolume afterwards.
     */
    private AudioManager audioManager;
    /**
     * Set once by onMediaPlayerPrepared. playerEventOccured ignores events until it is true, and
     * onMetadataParseSuccess starts animation only if it is already set, so the later of those two
     * callbacks is the one whose startAnimatingViews call finds the overlays.
     */
    boolean mediaPrepared = false;
    /**
     * Last PLAY or PAUSE reported by the host. The post-seek check tells the player to play in
     * order to detect movement, then pauses it again while this flag is set, so a paused video
     * stays paused after seeking.
     */
    boolean videoPaused = false;
    /**
     * Starts true. SEEK_START clears it only when readyStateAvailable is set, and PLAYER_READY
     * sets it again. While it is false, the post-seek check keeps polling without revealing the
     * video.
     */
    private boolean playbackReady = true;
    /**
     * Set by the host through isReadyStateAvailable. When true, play and pause go through the
     * main-looper messageHandler instead of being called on the polling thread, and the reveal
     * after a seek waits for PLAYER_READY.
     */
    private boolean readyStateAvailable = false;
    /**
     * Main-looper handler, created in init, that turns PLAY and PAUSE messages from the polling
     * thread into player calls.
     */
    PlayerControlHandler messageHandler;
    /**
     * Default uncaught-exception handler that was in place before setUpSdk installed this view.
     * Crashes are passed on to it, and onDetachedFromWindow puts it back.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    /**
     * Set by initCountly. Guards the Countly onStart and onStop calls.
     */
    private boolean countlyEnabled = false;
    /**
     * Cleared when a seek's playback check starts and set again on the main thread at reveal.
     * isAdClicked ignores taps while it is false, and SEEK_START saves the volume only while it is
     * true. A second seek before the reveal therefore keeps the first saved volume instead of
     * saving the muted zero.
     */
    private boolean clickable = true;

    /**
     * Popup action state. webView holds the loaded page, popoverView the bubble that shows it, and
     * popoverContainer the surface-sized layer added to the activity's content view to host the
     * bubble.
     */
    FenvarixWebView webView;
    FenvarixPopoverView popoverView;
    RelativeLayout popoverContainer;

    /**
     * Music-stream volume saved at SEEK_START and restored by the reveal.
     */
    private int savedVolume;
    /**
     * networkType and adServerType are passed to every DownloadAdImage task. setUpSdk overwrites
     * networkType, while adServerType keeps its initial value.
     */
    private String networkType = "INTERNET";
    private String adServerType = "DFP";

    /**
     * Image resource for the browser's close button; init sets it to the SDK's close drawable.
     */
    private int closeButtonDrawable = 0;
    private int hitAdIndex = -1;

    /**
     * In-app browser opened by the standard action. onBrowserClosed removes it and sets it to
     * null.
     */
    FenvarixBrowser browser;
    boolean browserOpen = false;
    /**
     * Ad unit of the last tap that started an action. Popup rebuilds load its click URL, and the
     * browser close callback reports its ids.
     */
    AdUnit clickedAdUnit;
    View hitAdView;
    long clickTime;
    /**
     * popupOpen is set when a popup action opens and cleared when the popup is dismissed by touch
     * or torn down. popupShown is cleared on every size change, so onCoordinatesConversionComplete
     * rebuilds the popover once for the new layout.
     */
    boolean popupOpen = false;
    boolean popupShown = false;
    /**
     * Overlay hit by the latest accepted tap. Popover teardown checks its visibility.
     */
    AdView activeAdView;
    /**
     * Player position sampled at SEEK_END and on each poll that sees movement, for comparison in
     * the post-seek check.
     */
    int lastPlaybackPosition;

    /**
     * Surface size, current view size and scale ratio. It is updated by surfaceViewSizeChanged and
     * onSizeChanged and passed to overlays and popovers for coordinate conversion.
     */
    ConversionMetrics conversionMetrics;

    /**
     * Empty until initSession fills it with ANDROID_ID. initSession uses the empty check so that
     * its setup runs only on the first call.
     */
    String deviceId = "";
    /**
     * Set by sendCustomParamsAnalytics, so custom targeting params are reported at most once per
     * instance.
     */
    boolean customParamsSent = false;
    /**
     * Backend connection shared through DataManager.getInstance. It is set to null on detach, and
     * sendGetTrackEvent, onMetadataParseSuccess and the batch loops check for that and stop.
     */
    DataManager dataManager = DataManager.getInstance();

    /**
     * Identity pool id passed to the Cognito credentials provider in initSession.
     */
    String identityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID";

    /**
     * Installed as the process-wide default handler by setUpSdk, until the view is detached. It
     * reports the crash, then hands it to the handler that was in place before. If there was none,
     * the process is killed. If reporting itself throws, the exception still goes to the previous
     * handler, but without one the process is not killed on that path.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {

            FenvarixLog.e(logTag,"uncaughtException: " + Log.getStackTraceString(e));
            DebugLog.e(logTag,"uncaughtException: " + Log.getStackTraceString(e));
            // Reporting runs before delegation because the earlier handler, or killProcess below,
            // may end the process before anything else runs.
            submitCrashAnalytics(Log.getStackTraceString(e));


            if (previousExceptionHandler != null) {
                previousExceptionHandler.uncaughtException(t, e);
            } else {
                // With no earlier handler the process is killed; System.exit follows as a second
                // way to end it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }

        } catch (Throwable e1) {
            if (previousExceptionHandler != null) {
                previousExceptionHandler.uncaughtException(t, e);
            }
        }
    }

    /**
     * Called by an overlay once it has converted its coordinates. If a popover is up but the
     * tapped overlay is no longer visible, the popover, its container and its web view are torn
     * down and the method returns. Otherwise, if this overlay was clicked, a popup is open and it
     * has not yet been shown for the current layout, the popover is rebuilt at the overlay's new
     * frame. The existing web view and its loaded page are reused when they still exist.
     */
    @Override
    public void onCoordinatesConversionComplete(final AdView adView) {
        try {

            // activeAdView is dereferenced here, so an open popover relies on a tap having set it.
            // Any exception is logged and the method goes on to the rebuild step.
            if (popoverView != null && !activeAdView.isVisible()) {
                FenvarixLog.e(logTag, "Popup OnCoord: removed");

                popoverView.dismissPopover(false);
                popoverView = null;
                ((ViewGroup) getRootView()
                        .findViewById(android.R.id.content))
                        .removeView(popoverContainer);
                popupOpen = false;
                activeAdView.setClicked(false);

                if (webView != null)
                    webView.destroyWebView();
                return;
            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception PopOnCoord: " + e.toString());
        }

        try {

            // popupShown becomes true here and only onSizeChanged clears it, so the rebuild
            // happens once per size change and not on every conversion.
            if (adView.isClicked() && popupOpen && !popupShown && popoverView != null) {

                popupShown = true;


                popoverView.dismissPopover(false);
                popoverView = null;

                // The click URL is loaded again only when the web view was destroyed. Otherwise
                // the same instance, with its current page, moves into the new popover.
                if (webView == null || webView.getWebviewInstance() == null)
                {
                    webView = new FenvarixWebView(context, 4);

                    webView.disableZooming();

                    webView.getWebviewInstance().loadUrl(clickedAdUnit.getClickUrl());
                }

                popoverView = new FenvarixPopoverView(context, webView.getWebviewInstance());

                // Popup width is the surface width times the configured popup size, and height is
                // that width divided by ratio[0] and multiplied by ratio[1]. For example, a
                // surface width of 1000, size 0.5 and ratio {16, 9} give 500 by about 281.
                int[] popupRatio = ConfigurationManager.getInstance().getPopupRatio();

                popoverView.setContentSizeForViewInPopover(new Point((int) ((conversionMetrics.getSurfaceViewWidth()) * ConfigurationManager.getInstance().getPopupSize()),
                        (int) (((conversionMetrics.getSurfaceViewWidth()) * ConfigurationManager.getInstance().getPopupSize()) / popupRatio[0] * popupRatio[1])));
                // Delegate for the rebuilt popover. Only a dismissal by touch changes state: it
                // clears popupOpen, unmarks the overlay and destroys the web view. A plain
                // dismissal only removes the container.
                popoverView.setDelegate(new FenvarixPopoverView.PopoverViewDelegate() {
                    @Override
                    public void popoverViewWillShow(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "PopupOnCoord: popoverViewWillShow");
                        DebugLog.d(logTag, "Popup: popoverViewWillShow");
                    }

                    @Override
                    public void popoverViewDidShow(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "PopupOnCoord: popoverViewDidShow");
                        DebugLog.d(logTag, "Popup: popoverViewDidShow");
                    }

                    @Override
                    public void popoverViewWillDismiss(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "PopupOnCoord: popoverViewWillDismiss");
                        DebugLog.d(logTag, "Popup: popoverViewWillDismiss");
                    }

                    @Override
                    public void popoverViewDidDismiss(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "PopupOnCoord: popoverViewDidDismiss");
                        DebugLog.d(logTag, "Popup: popoverViewDidDismiss");
                        ((ViewGroup) getRootView()
                                .findViewById(android.R.id.content))
                                .removeView(popoverContainer);
                    }

                    @Override
                    public void popoverViewDismissedOnTouch() {

                        FenvarixLog.e(logTag, "PopupOnCoord: popoverViewDismissedOnTouch");
                        DebugLog.d(logTag, "Popup: popoverViewDismissedOnTouch");
                        popupOpen = false;
                        adView.setClicked(false);
                        if (webView != null)
                            webView.destroyWebView();
                    }
                });

                // The container is sized to the video surface and translated so that it is centred
                // in the parent. For example, a parent 1080 high with a surface 608 high gives top
                // = 540 − 304 = 236.
                popoverContainer = null;
                popoverContainer = new RelativeLayout(context);

                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams((int) (conversionMetrics.getSurfaceViewWidth()), (int) (conversionMetrics.getSurfaceViewHeight()));

                int top = (int) ((((ViewGroup) getParent()).getHeight() / 2) - ((float) conversionMetrics.getSurfaceViewHeight() / 2f));
                int left = (int) ((((ViewGroup) getParent()).getWidth() / 2) - ((float) conversionMetrics.getSurfaceViewWidth() / 2f));

                popoverContainer.setTranslationX(left);
                popoverContainer.setTranslationY(top);
                popoverContainer.setLayoutParams(containerLayoutParams);

                ((ViewGroup) getRootView()
                        .findViewById(android.R.id.content))
                        .addView(popoverContainer);
                // frameDest holds four corners as x,y pairs, with x at even and y at odd indices.
                // The anchor rect takes its left and top from the first corner, its right from the
                // third corner's x and its bottom from the fourth corner's y.
                Rect r = new Rect((int) adView.getFrameDest()[0], (int) adView.getFrameDest()[1], (int) adView.getFrameDest()[4], (int) adView.getFrameDest()[7]);


                popoverView.showPopoverFromRectInViewGroup(popoverContainer, r, 15, true, conversionMetrics, ((ViewGroup) getParent()));
            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception onConversionCompleteListener: " + Log.getStackTraceString(e));
            DebugLog.e(logTag, "Exception onConversionCompleteListener: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Every constructor runs init, which casts the context to Activity, so the view must be
     * created with an Activity context.
     */
    public FenvarixAdView(Context context) {
        super(context);
        init(context);
    }

    public FenvarixAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FenvarixAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets FenvarixViewControlsListener.
     * @param listener
     */
    public void setFenvarixViewControlListener(FenvarixViewControls listener) {
        // Must be set before playerEventOccured, which throws without it. onMetadataParseSuccess
        // passes the current value to each new overlay and startAnimatingViews reads the duration
        // from it, so it should also be set before metadata arrives.
        this.viewControls = listener;
    }

    /* Called once at the initiation of the SDK by its constructors.
     */
    public void init(Context context) {

        // Builds the state that does not depend on a video: pan mode for the soft keyboard on the
        // activity window, conversion metrics, the audio manager, the hiding layer and spinner
        // (attached later by addHidingView), the main-looper handler, the VAST executor and the
        // configuration manager. Focus is enabled so that onKeyDown receives the back key.
        FenvarixLog.e(logTag,"init");
        DebugLog.d(logTag, "init");

        this.context = context;

        ((Activity)this.context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setCloseButtonDrawable(R.drawable.close);

        conversionMetrics = new ConversionMetrics();

        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        hidingLayout = new RelativeLayout(this.context);
        hidingLayout.setBackgroundColor(Color.BLACK);
        hidingLayout.setVisibility(GONE);
        progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyle);

        messageHandler = new PlayerControlHandler(Looper.getMainLooper());

        executor = Executors.newFixedThreadPool(2);

        ConfigurationManager.getInstance(context);

        pendingSpotRequests = new ArrayList<Map<String,String>>();

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Session setup runs on attach and again from setUpSdk. initSession's empty-deviceId check
     * turns the second call into a no-op.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FenvarixLog.e(logTag,"onAttachedToWindow");
        DebugLog.d(logTag,"onAttachedToWindow");
        initSession();
    }

    /**
     * Runs its body only while deviceId is empty, which makes it a one-time setup per instance. It
     * builds a session id, starts Countly with the test or live key, registers this view on the
     * event bus, creates or fetches the shared Amazon analytics manager and resumes its session.
     */
    private void initSession() {

        if (deviceId.equals("")) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);


            // Generate the uniqueSessionID
            Long timestamp = System.currentTimeMillis() / 1000; // Get the time in seconds

            // Session id is the whole-seconds timestamp followed by the device id. For example,
            // 1234 seconds and device id ab1 give 1234ab1.
            String sessionIdCountly = timestamp.toString() + deviceId;

            DataManager.getInstance().setUniqueSessionId(sessionIdCountly);

            String countlyAppKey = FenvarixLog.getFenvarixTestStatus() ?
                    context.getResources().getString(R.string.sdk_analytics_test_key) :
                    context.getResources().getString(R.string.sdk_analytics_key);

            initCountly(countlyAppKey);

            if (countlyEnabled)
                FenvarixCountly.sharedInstance().onStart();

            // Registration lets the onEvent methods receive connection, fetch, parse and download
            // results; onDetachedFromWindow unregisters.
            FenvarixEventBus.getFenvarixDefault(this).register(this);


            CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                    context,
                    identityPoolId, // Identity Pool Id
                    Regions.US_EAST_1 // Region
            );

            try {
                AnalyticsConfig config = new AnalyticsConfig();
                // Allowing WAN delivery lets queued analytics be sent over mobile data as well as
                // Wi-Fi.
                config.withAllowsWANDelivery(true);

                amazonAnalytics = MobileAnalyticsManager.getOrCreateInstance(
                        context,
                        context.getResources().getString(R.string.amazon_analytics_key),
                        Regions.US_EAST_1, //Region
                        cognitoProvider,
                        config);
            } catch (InitializationException ex) {
                FenvarixLog.e(logTag, "AmazonInitFailed: " + ex.toString());
            }

            // Resuming the Amazon session pairs with the pauseSession call in
            // onDetachedFromWindow.
            if (amazonAnalytics != null)
                amazonAnalytics.getSessionClient().resumeSession();
        }

    }


    /*
    Resetting the states and releasing subscriber from the Fenvarix Event Bus
     */
    @Override
    protected void onDetachedFromWindow() {

        // Clears the browser-open state held by FenvarixBrowser, so a later view does not see a
        // browser as open.
        FenvarixBrowser.setFenvarixWebViewClosed();

        // The detach notice goes out on the bus while this view is still registered.
        FenvarixEventBus.getFenvarixDefault(this).post(new FenvarixAdViewEvents(true));


        FenvarixLog.e(logTag,"onDetachedFromWindow");
        DebugLog.d(logTag,"onDetachedFromWindow");

        dataManager.disconnect();
        // From here on dataManager is null, so sendGetTrackEvent, onMetadataParseSuccess and the
        // reconnect batch loops do nothing.
        dataManager = null;


        FenvarixEventBus.getFenvarixDefault(this).unregister(this);

        // The handler that setUp replaced is put back, so the process no longer holds this view.
        if (Thread.getDefaultUncaughtExceptionHandler() == this)
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);

        if (amazonAnalytics != null) {
            // Pausing the session and submitting events flushes the Amazon analytics queued while
            // the view was attached.
            amazonAnalytics.getSessionClient().pauseSession();
            amazonAnalytics.getEventClient().submitEvents();
        }

        if (countlyEnabled)
            FenvarixCountly.sharedInstance().onStop();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // Making the hidingLayout the same size as the view itself and placing it in the same place on the mediaplayer.

        if (hidingLayout != null) {
            hidingLayout.layout(left, top, right, bottom);

            // Centering the progressbar inside the hidingLayout
            RelativeLayout.LayoutParams progressBarParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // Spinner margins put its centre at half of the bottom and right values. For example,
            // a bottom of 600 with a spinner 48 high gives a top margin of 276.
            progressBarParams.topMargin = bottom / 2 - (progressBar.getHeight() / 2);
            progressBarParams.leftMargin = right / 2 - (progressBar.getWidth() / 2);

            progressBar.setLayoutParams(progressBarParams);
        }
    }

    /**
     * On a size change, stores the new size in conversionMetrics, clears popupShown so the popover
     * can be rebuilt once for the new layout, and tells every overlay to recompute for the new
     * orientation. A posted check then tears down an open popover when there is exactly one
     * overlay and the tapped one is now hidden.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);

        // Posting defers the popover check until this method has returned, so it runs after the
        // onOrientationChanged calls below and sees visibility for the new size.
        Handler popHandler = new Handler();
        popHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tickerViews.size() + posterViews.size() + objectViews.size() == 1 && popoverView != null && !activeAdView.isVisible()) {

                        popoverView.dismissPopover(false);
                        popoverView = null;
                        ((ViewGroup) getRootView()
                                .findViewById(android.R.id.content))
                                .removeView(popoverContainer);
                        popupOpen = false;
                        activeAdView.setClicked(false);

                        if (webView != null)
                            webView.destroyWebView();
                    }
                } catch (Exception e) {
                    FenvarixLog.e(logTag, "PopOnSizeChanged" + e.toString());
                }
            }
        });

        conversionMetrics.setCurrentOrientationHeightValue(height);
        conversionMetrics.setCurrentOrientationWidthValue(width);

        // Clearing this lets onCoordinatesConversionComplete rebuild an open popover at the
        // overlay's position for the new size.
        popupShown = false;

        for (AdView objectV : objectViews) {
            objectV.onOrientationChanged();
        }

        for (AdView posterV : posterViews) {
            posterV.onOrientationChanged();
        }

        for (AdView tickerV : tickerViews) {
            tickerV.onOrientationChanged();
        }

        FenvarixLog.e(logTag, "onSizeChanged TO width: " + width + " height: " + height);

        DebugLog.d(logTag, "onSizeChanged TO width: " + width + " height: " + height);

    }

    /**
     * Computes playbackScale and starts the animation of every overlay. onMediaPlayerPrepared and
     * onMetadataParseSuccess both call it, and it finds overlays only once metadata has been
     * parsed. Each start is posted through a Handler bound to the calling thread's looper, so the
     * caller needs a looper.
     */
    private void startAnimatingViews() {
        if (objectViews.size() > 0 || posterViews.size() > 0 || tickerViews.size() > 0) {

            FenvarixLog.e(logTag, "startAnimatingViews");
            DebugLog.d(logTag, "startAnimatingViews");

        }
        try {

            // A missing viewControls or a failing duration call ends up in the catch below, and no
            // overlay is started.
            playbackScale = (frameCount * 1.0) / ((viewControls.getPlayerDuration()) * 1.0);

            for (int i = 0; i < objectViews.size(); i++) {
                // index is copied to a final for the runnable. The view is looked up when the post
                // runs, so the list must still hold that position by then.
                final int index = i;
                Handler objectStartAnimationHandler = new Handler();
                objectStartAnimationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        objectViews.get(index).startAnimating(playbackScale, conversionMetrics);
                    }
                });

            }

            for (int i = 0; i < posterViews.size(); i++) {
                final int index = i;
                Handler posterStartAnimationHandler = new Handler();
                posterStartAnimationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        posterViews.get(index).startAnimating(playbackScale, conversionMetrics);
                    }
                });

            }

            for (int i = 0; i < tickerViews.size(); i++) {
                final int index = i;
                Handler tickerStartAnimationHandler = new Handler();
                tickerStartAnimationHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tickerViews.get(index).startAnimating(playbackScale, conversionMetrics);
                    }
                });

            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception in startAnimatingViews: " + e.getLocalizedMessage());
            DebugLog.e(logTag, "Exception in startAnimatingViews: " + e.getLocalizedMessage());

        }
    }

    /**
     * Called by an overlay to request tracks for a spot. The spot id and type are kept in
     * pendingSpotRequests for replay after a reconnect, spotType is removed from the caller's own
     * map, and the rest is emitted under the given tag. After detach, when dataManager is null,
     * nothing is recorded or sent.
     */
    @Override
    public void sendGetTrackEvent(String getTrackEventTag, Map<String, Object> event) {

        FenvarixLog.e(logTag, "sendGetTrackEvent Fetching for: " + event.get("spotId"));
        DebugLog.d(logTag, "sendGetTrackEvent Fetching for: " + event.get("spotId"));

        if (dataManager != null) {
            Map<String, String> map = new HashMap<>();
            map.put("spotId", (String) event.get("spotId"));
            map.put("spotType", (String) event.get("spotType"));
            event.remove("spotType");

            pendingSpotRequests.add(map);

            dataManager.emitEvent(getTrackEventTag, event);
        }
    }

    /*
    Returns Video Id.
     */
    @Override
    public String getVideoId() {
        return videoId;
    }

    /*
    Returns Partner API Key.
     */
    @Override
    public String getPartnerAPIKey() {
        return partnerApiKey;
    }



    /**
     * Connection errors are only reported to analytics and logged; no retry or view change happens
     * here.
     */
    public void onError(String typeMetadata, String errorMessage, String sessionId) {

        sendErrorAnalytics(typeMetadata, errorMessage, sessionId);
        FenvarixLog.e(logTag, "DataManager error on "+ typeMetadata +": " + errorMessage);
        DebugLog.e(logTag, "DataManager error on "+ typeMetadata +": " + errorMessage);
    }


    /**
     * The first connect, with no metadata yet, asks for metadata. A later connect sends every
     * unanswered spot batch again, then replays the recorded track requests. For each one, the
     * view at the spot's link number checks its data for that spot, and correction is requested
     * when the check returns true.
     */
    public void onSocketConnect(String sessionId) {
        if (metadata == null) {
            FenvarixLog.e(logTag,"SocketConnect");
            DebugLog.d(logTag,"SocketConnect");
            Map<String, Object> params = new HashMap<>();
            dataManager.emitEvent("getMetadata", params);

        } else {
            FenvarixLog.e(logTag,"SocketConnect again");
            DebugLog.d(logTag,"SocketConnect again");
            if ((pendingTickerLinks.size() > 0) || (pendingObjectLinks.size() > 0) || (pendingPosterLinks.size() > 0)) {
                int numberOfObjectBatches;
                int numberOfPosterBatches;
                int numberOfTickerBatches;

                if (pendingObjectLinks.size() > 0) {
                    numberOfObjectBatches = pendingObjectLinks.size();
                    for (int batch = 0; batch < numberOfObjectBatches; batch++) {
                        if (dataManager == null)
                            break;
                        Map<String, Object> params = new HashMap<>();
                        params.put("spotIds", pendingObjectLinks.get(batch));
                        dataManager.emitEvent("getObjects", params);
                    }
                }
                if (pendingPosterLinks.size() > 0) {
                    numberOfPosterBatches = pendingPosterLinks.size();
                    for (int batch = 0; batch < numberOfPosterBatches; batch++) {
                        if (dataManager == null)
                            break;
                        Map<String, Object> params = new HashMap<>();
                        params.put("spotIds", pendingPosterLinks.get(batch));
                        dataManager.emitEvent("getPosters", params);
                    }
                }
                if (pendingTickerLinks.size() > 0) {
                    numberOfTickerBatches = pendingTickerLinks.size();
                    for (int batch = 0; batch < numberOfTickerBatches; batch++) {
                        if (dataManager == null)
                            break;
                        Map<String, Object> params = new HashMap<>();
                        params.put("spotIds", pendingTickerLinks.get(batch));
                        dataManager.emitEvent("getTickers", params);
                    }
                }
            }

            if (pendingSpotRequests.size() > 0) {
                // The list is copied and replaced before the loop. Requests made during the
                // replay, for example through sendGetTrackEvent, go to the new list and are not
                // walked here.
                ArrayList<Map<String, String>> spotRequests = (ArrayList<Map<String, String>>) pendingSpotRequests.clone();
                int count = spotRequests.size();
                pendingSpotRequests = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Map<String,String> spotMap = spotRequests.get(i);
                    String getTrackSpotId = spotMap.get("spotId");
                    String getTrackSpotType = spotMap.get("spotType");
                    // spotType here is Object, Poster or Ticker as the overlay sent it, not the
                    // plural names used by the parse callbacks.
                    if (getTrackSpotType.equals("Object")) {
                        int linkNumber = metadata.getObjectsMap().get(getTrackSpotId);
                        if (objectViews.get(linkNumber).checkForErrorAndCopyIfComplete(getTrackSpotId)) {
                            objectViews.get(linkNumber).requestCorruptDataCorrection(getTrackSpotId);
                        }
                    } else if (getTrackSpotType.equals("Poster")) {
                        int linkNumber = metadata.getPostersMap().get(getTrackSpotId);
                        if (posterViews.get(linkNumber).checkForErrorAndCopyIfComplete(getTrackSpotId)) {
                            posterViews.get(linkNumber).requestCorruptDataCorrection(getTrackSpotId);
                        }
                    } else if (getTrackSpotType.equals("Ticker")) {
                        int linkNumber = metadata.getTickersMap().get(getTrackSpotId);
                        if (tickerViews.get(linkNumber).checkForErrorAndCopyIfComplete(getTrackSpotId)) {
                            tickerViews.get(linkNumber).requestCorruptDataCorrection(getTrackSpotId);
                        }
                    }
                }
            }
        }
    }


    /**
     * Null data is ignored. Otherwise analytics are sent and the text is parsed on the AsyncTask
     * thread pool; onEvent(MetaDataParserEvents) routes the outcome.
     */
    public void onMetadataReceived(String data, String sessionId) {
        if (data != null) {

            sendMetadataAnalytics(sessionId);

            MetadataParser dataParser = new MetadataParser();
            dataParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

            FenvarixLog.e(logTag,"MetaDataReceived: " + data);
            DebugLog.d(logTag,"MetaDataReceived: " + data);


        }
    }

    /**
     * Object spot data is parsed in the background; onEvent(ObjectParserEvents) routes the outcome
     * to onObjectsParseSuccess or onObjectsParseFailure.
     */
    public void onObjectsReceived(String data, String sessionId) {

        ObjectsParser objectsParser = new ObjectsParser();
        objectsParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);


        FenvarixLog.e(logTag,"ObjectsReceived: " + data);
        DebugLog.d(logTag,"ObjectsReceived: " + data);
    }

    /**
     * Poster spot data is parsed in the background; onEvent(PosterParserEvents) routes the
     * outcome.
     */
    public void onPostersReceived(String data, String sessionId) {

        PostersParser postersParser = new PostersParser();
        postersParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);


        FenvarixLog.e(logTag,"PostersReceived: " + data);
        DebugLog.d(logTag,"PostersReceived: " + data);
    }

    /**
     * Ticker spot data is parsed in the background; onEvent(TickerParserEvents) routes the
     * outcome.
     */
    public void onTickersReceived(String data, String sessionId) {
        TickersParser tickersParser = new TickersParser();
        tickersParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);


        FenvarixLog.e(logTag,"TickersReceived: " + data);
        DebugLog.d(logTag,"TickersReceived: " + data);
    }

    /**
     * type is given to the track parser so that its results can name which overlay list they
     * belong to.
     */
    public void onTracksReceived(String data, String type) {

        TracksParser tracksParser = new TracksParser(type);
        tracksParser.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);

        FenvarixLog.e(logTag,"TracksReceived: " + data);
        DebugLog.d(logTag,"TracksReceived: " + data);

    }

    /**
     * Ignored after detach, or when metadata is already set, so a repeated metadata reply does not
     * build a second set of views. Posters, objects and tickers are handled in that order: each
     * non-empty link gets an overlay whose link index is its position among the non-empty links,
     * and empty links only report an error. The per-type totals go to SocketHandler, then every
     * link is emitted as a spot request and recorded as pending. Finally the hiding layer and a
     * DummyView are added, and animation starts if the player is already prepared.
     */
    public void onMetadataParseSuccess(Metadata metaData) {

        if (dataManager == null || metadata != null)
            return;

        FenvarixLog.e(logTag,"onMetadataParseSuccess");
        DebugLog.d(logTag,"onMetadataParseSuccess");

        int linkCount;

        metadata = metaData;

        frameCount = metadata.getFrameCount();

        int posterLinkCount = 0;

        for (ArrayList<String> link : metadata.getPosters().getLinks()) {

            FenvarixLog.e("SocketHandler", "HERE INSIDE");

            if (link.size() == 0) {
                FenvarixLog.e("SocketHandler", "HERE ERROR, should NOT CALL THE EVEMT");
                sendErrorAnalytics("EmptyPoster", "No spot ids in the array", dataManager.getUniqueSessionId());
            } else {
                FenvarixLog.e("SocketHandler", "HERE AFTER");
                PosterAdView posterAdView = new PosterAdView(context,
                        ConfigurationManager.getInstance().blendInValueFor("posters"),
                        ConfigurationManager.getInstance().blendOutValueFor("posters")
                );
                posterAdView.setAdViewCoordinateConversionListener(this);
                posterAdView.setOnAdViewEventListener(this);
                // Link index counts only non-empty links. For example, poster links [[a,b],[],[c]]
                // give two views with indices 0 and 1, and the empty middle link gets no view.
                posterAdView.setLinkIndex(posterLinkCount);
                posterAdView.setNumberOfSpots(link.size());
                addView(posterAdView);
                posterAdView.setFenvarixViewControls(viewControls);
                posterViews.add(posterAdView);
                // A timestamp is added per created overlay; onVastFetchSuccess subtracts it to get
                // the fetch time.
                requestTimestamps.add(System.currentTimeMillis());
                posterLinkCount++;
            }
        }

        // Each total is the number of overlays created for that type, which excludes empty links.
        SocketHandler.getInstance().setTotalNumberOfPostersAdviews(posterLinkCount);

        int objectLinkCount = 0;

        for (ArrayList<String> link : metadata.getObjects().getLinks()) {
            if (link.size() == 0) {
                sendErrorAnalytics("EmptyObjects","No spot ids in the array", dataManager.getUniqueSessionId());
            } else {
                ObjectAdView objectAdView = new ObjectAdView(context,
                        ConfigurationManager.getInstance().blendInValueFor("objects"),
                        ConfigurationManager.getInstance().blendOutValueFor("objects")
                );

                objectAdView.setOnAdViewEventListener(this);
                objectAdView.setAdViewCoordinateConversionListener(this);
                objectAdView.setLinkIndex(objectLinkCount);

                objectAdView.setNumberOfSpots(link.size());

                addView(objectAdView);
                objectAdView.setFenvarixViewControls(viewControls);

                objectViews.add(objectAdView);

                requestTimestamps.add(System.currentTimeMillis());
                objectLinkCount++;
            }
        }

        SocketHandler.getInstance().setTotalNumberOfObjectAdviews(objectLinkCount);

        int tickerLinkCount = 0;

        for (ArrayList<String> link : metadata.getTickers().getLinks()) {
            if (link.size() == 0) {
                sendErrorAnalytics("EmptyTickers","No spot ids in the array", dataManager.getUniqueSessionId());

            } else {
                TickerAdView tickerAdView = new TickerAdView(context,
                        ConfigurationManager.getInstance().blendInValueFor("tickers"),
                        ConfigurationManager.getInstance().blendOutValueFor("tickers"));

                tickerAdView.setAdViewCoordinateConversionListener(this);
                tickerAdView.setOnAdViewEventListener(this);
                tickerAdView.setLinkIndex(tickerLinkCount);

                tickerAdView.setNumberOfSpots(link.size());

                addView(tickerAdView);
                tickerAdView.setFenvarixViewControls(viewControls);

                tickerViews.add(tickerAdView);

                requestTimestamps.add(System.currentTimeMillis());
                tickerLinkCount++;
            }
        }

        SocketHandler.getInstance().setTotalNumberOfTickersAdviews(tickerLinkCount);

        // This loop walks every link in metadata order, including empty ones, sending each as a
        // request and recording it as pending.
        linkCount = metadata.getPosters().getLinks().size();
        if (linkCount > 0) {

            for (int batch = 0; batch < linkCount; batch++) {

                if (dataManager == null)
                    break;

                Map<String, Object> params = new HashMap<>();
                params.put("spotIds", metadata.getPosters().getLinks().get(batch));
                pendingPosterLinks.add(metadata.getPosters().getLinks().get(batch));

                dataManager.emitEvent("getPosters", params);
            }
        }

        linkCount = metadata.getObjects().getLinks().size();
        if (linkCount > 0) {

            for (int batch = 0; batch < linkCount; batch++) {

                if (dataManager == null)
                    break;

                Map<String, Object> params = new HashMap<>();
                params.put("spotIds", metadata.getObjects().getLinks().get(batch));
                pendingObjectLinks.add(metadata.getObjects().getLinks().get(batch));
                dataManager.emitEvent("getObjects", params);
            }
        }

        linkCount = metadata.getTickers().getLinks().size();
        if (linkCount > 0) {

            for (int batch = 0; batch < linkCount; batch++) {

                if (dataManager == null)
                    break;

                Map<String, Object> params = new HashMap<>();
                params.put("spotIds", metadata.getTickers().getLinks().get(batch));
                pendingTickerLinks.add(metadata.getTickers().getLinks().get(batch));
                dataManager.emitEvent("getTickers", params);
            }
        }

        // The hiding layer is added after the overlays, so it is drawn above them when shown.
        addHidingView();
        addDummyView();
        if (mediaPrepared)
            startAnimatingViews();
    }

    /**
     * Metadata parse failure is only reported and logged; no views are created.
     */
    public void onMetadataParseFailure(String error) {

        sendErrorAnalytics("MetadataParseFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"MetadataParseFailure: " + error);
        DebugLog.e(logTag,"MetadataParseFailure: " + error);
    }


    /**
     * The ads in one reply are treated as one link. The first ad's spot id picks the pending batch
     * to drop and, through the metadata map, the overlay that receives every ad in the reply. A
     * VAST fetch for that link then starts on the two-thread executor, using the first ad's size,
     * spot id and ad server. An empty reply is only logged.
     */
    public void onObjectsParseSuccess(ArrayList<ObjectAd> objectAds) {
        FenvarixLog.e(logTag,"onObjectsParseComplete");
        DebugLog.d(logTag,"onObjectsParseComplete");

        if (objectAds.size() == 0) {
            FenvarixLog.e(logTag,"No Ads returned");
            DebugLog.e(logTag,"No Ads returned");
        } else {

            if (pendingObjectLinks.size() > 0) {

                int numberOfObjectsInPending = pendingObjectLinks.size();
                // Only the first batch containing that spot id is removed, and the break keeps the
                // index loop from running past the shortened list.
                for (int z = 0; z < numberOfObjectsInPending; z++) {
                    ArrayList<String> objectIDs = pendingObjectLinks.get(z);
                    if (objectIDs.contains(objectAds.get(0).getSpotId())) {
                        pendingObjectLinks.remove(z);
                        break;
                    }
                }
            }

            String spotID = objectAds.get(0).getSpotId();

            int objectLinkNumber = metadata.getObjectsMap().get(spotID);

            FenvarixLog.e(logTag,"onObjectParseSuccess: linkNumber: " + objectLinkNumber);

            for (ObjectAd adObject : objectAds) {
                metadata.getObjects().addAdObject(adObject);
                objectViews.get(objectLinkNumber).addAdObject(adObject);
            }


            String adSize = objectAds.get(0).getSize();

            VASTAdDataFetcher vastAdDataFetcher = new VASTAdDataFetcher(objectLinkNumber, "objects", adSize, objectAds.get(0).getSpotId(), objectAds.get(0).getAdServer());
            vastAdDataFetcher.setContext(context);
            vastAdDataFetcher.executeOnExecutor(executor);
        }
    }

    public void onObjectsParseFailure(String error) {

        sendErrorAnalytics("ObjectsParseFailure", error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"ObjectsParseFailure: " + error);
        DebugLog.e(logTag,"ObjectsParseFailure: " + error);

    }

    /**
     * Same flow as objects, but the poster's aspect ratio is used as the size for the VAST fetch,
     * and the fetcher is not given a context.
     */
    public void onPostersParseSuccess(ArrayList<PosterAd> posterAds) {

        FenvarixLog.e(logTag,"onPostersParseComplete");
        DebugLog.d(logTag,"onPostersParseComplete");

        if (posterAds.size() == 0) {
            FenvarixLog.e(logTag,"No Ads returned");
            DebugLog.e(logTag,"No Ads returned");
        } else {

            if (pendingPosterLinks.size() > 0) {

                int numberOfPostersInPending = pendingPosterLinks.size();
                for (int z = 0; z < numberOfPostersInPending; z++) {
                    ArrayList<String> posterIDs = pendingPosterLinks.get(z);
                    if (posterIDs.contains(posterAds.get(0).getSpotId())) {
                        pendingPosterLinks.remove(z);
                        break;
                    }
                }
            }

            String spotID = posterAds.get(0).getSpotId();

            int posterLinkNumber = metadata.getPostersMap().get(spotID);

            FenvarixLog.e(logTag,"onPostersParseSuccess: linkNumber: " + posterLinkNumber);
            for (PosterAd adObject : posterAds) {
                metadata.getPosters().addAdObject(adObject);
                posterViews.get(posterLinkNumber).addAdObject(adObject);
            }

            String posterSize = posterAds.get(0).getAspectRatio();

            VASTAdDataFetcher vastAdDataFetcher = new VASTAdDataFetcher(posterLinkNumber, "posters", posterSize, posterAds.get(0).getSpotId(), posterAds.get(0).getAdServer());
            vastAdDataFetcher.executeOnExecutor(executor);
        }

    }

    public void onPostersParseFailure(String error) {

        sendErrorAnalytics("PostersParseFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"PostersParseFailure: " + error);
        DebugLog.e(logTag,"PostersParseFailure: " + error);

    }

    /**
     * Same flow as objects, and the first ticker's background colour, text colour and font are
     * also applied to its overlay before the VAST fetch starts.
     */
    public void onTickersParseSuccess(ArrayList<TickerAd> tickerAds) {

        FenvarixLog.e(logTag,"onTickersParseComplete");
        DebugLog.d(logTag,"onTickersParseComplete");

        if (tickerAds.size() == 0) {
            FenvarixLog.e(logTag,"No Ads returned");
            DebugLog.e(logTag,"No Ads returned");
        } else {
            if (pendingTickerLinks.size() > 0) {

                int numberOfTickersInPending = pendingTickerLinks.size();
                for (int z = 0; z < numberOfTickersInPending; z++) {
                    ArrayList<String> tickerIDs = pendingTickerLinks.get(z);
                    if (tickerIDs.contains(tickerAds.get(0).getSpotId())) {
                        pendingTickerLinks.remove(z);
                        break;
                    }
                }
            }

            String spotID = tickerAds.get(0).getSpotId();

            int tickerLinkNumber = metadata.getTickersMap().get(spotID);
            for (TickerAd adObject : tickerAds) {
                metadata.getTickers().addAdObject(adObject);
                tickerViews.get(tickerLinkNumber).addAdObject(adObject);
            }

            String backgroundColor = tickerAds.get(0).getBackgroundColor();
            String textColor = tickerAds.get(0).getTextColor();
            String font = tickerAds.get(0).getFont();
            tickerViews.get(tickerLinkNumber).setTickerAppearance(backgroundColor, textColor, font);

            String tickerSize = tickerAds.get(0).getAspectRatio();

            VASTAdDataFetcher vastAdDataFetcher = new VASTAdDataFetcher(tickerLinkNumber, "tickers", tickerSize, tickerAds.get(0).getSpotId(), tickerAds.get(0).getAdServer());
            vastAdDataFetcher.executeOnExecutor(executor);
        }
    }

    public void onTickersParseFailure(String error) {

        sendErrorAnalytics("TickersParseFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"TickersParseFailure: " + error);
        DebugLog.e(logTag,"TickersParseFailure: " + error);

    }

    /**
     * Routes one parsed chunk of track points to the overlay for the spot. adType uses the plural
     * lower-case names, unlike the spotType stored in pendingSpotRequests.
     */
    public void onTracksParseSuccess(long offset, ArrayList<ArrayList<Double>> objectPoints, String spotID, String adType) {

        if (adType.equals("objects")) {

            int adIndex = metadata.getObjectsMap().get(spotID);
            objectViews.get(adIndex).onTracksParseSuccess(offset, objectPoints);

        } else if (adType.equals("posters")) {

            int adIndex = metadata.getPostersMap().get(spotID);
            posterViews.get(adIndex).onTracksParseSuccess(offset, objectPoints);

        } else if (adType.equals("tickers")) {

            int adIndex = metadata.getTickersMap().get(spotID);
            tickerViews.get(adIndex).onTracksParseSuccess(offset, objectPoints);
        }

    }

    /**
     * Tells the overlay for the spot that its tracks are complete, passing the final offset.
     */
    public void onTracksParseComplete(long offset, String spotID, String adType) {

        FenvarixLog.e(logTag,"onTracksParseComplete");
        DebugLog.d(logTag,"onTracksParseComplete");

        if (adType.equals("objects")) {

            int adIndex = metadata.getObjectsMap().get(spotID);
            objectViews.get(adIndex).onTracksParseComplete(offset, spotID, adType);
        } else if (adType.equals("posters")) {

            int adIndex = metadata.getPostersMap().get(spotID);
            posterViews.get(adIndex).onTracksParseComplete(offset, spotID, adType);

        } else if (adType.equals("tickers")) {

            int adIndex = metadata.getTickersMap().get(spotID);
            tickerViews.get(adIndex).onTracksParseComplete(offset, spotID, adType);
        }
    }

    public void onTracksParseFailure(String error) {

        sendErrorAnalytics("TracksParseFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"TracksParseFailure: " + error);
        DebugLog.e(logTag,"TracksParseFailure: " + error);
    }

    /**
     * Fetch time is the current time minus the timestamp stored for adIndex when the overlays were
     * created. For example, creation at 5000 ms and an answer at 5750 ms give 750, which travels
     * with the parse task to recordVastEvent.
     */
    public void onVastFetchSuccess(VastAdFetcherEvents scribeDataName) {

        long vastFetchTime = System.currentTimeMillis() - requestTimestamps.get(scribeDataName.getAdIndex());
        startVastParsing(scribeDataName, vastFetchTime);

    }

    /**
     * A failed fetch is only reported to analytics; the overlay stays without an ad.
     */
    public void onVastFetchFail(String data, int adIndex, String adType, String spotId, String url, String responseCode) {

        long vastFetchTime = System.currentTimeMillis() - requestTimestamps.get(adIndex);
        sendErrorAnalytics("VastFetchFailure", data, dataManager.getUniqueSessionId());

    }

    /**
     * VAST parsing runs on the AsyncTask thread pool; onEvent(VastParserEvents) routes its result
     * to onVastDataParsed or onVastParserFailure.
     */
    void startVastParsing(VastAdFetcherEvents vastAdFetcherEvent, long vastFetchTime) {

        new VastParserTask(context, vastAdFetcherEvent, vastFetchTime).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Chooses the ad's click action, binds the ad unit to its overlay and starts the image
     * download. The view is registered in adViewsByType before the download so that
     * onImageDownloadComplete can find it. The VAST event is recorded only when one of the
     * branches below starts a download.
     */
    public void onVastDataParsed(String adImageUrl, AdUnit adUnit, long vastFetchTime, int adIndex, String adType, String spotId, String url, String responseCode) {

        Uri adUrl = Uri.parse(adUnit.getClickUrl());

        Uri adLink;

        String adAction;

        try {

            // The action is read from the ing_action parameter of the URL-decoded adurl parameter
            // of the click URL. For example, a decoded link carrying ing_action=popup gives popup,
            // while ing_action=banner is not in TYPES and falls back to the configured action for
            // the ad type, as does a missing or empty value.
            String encodedUrl = adUrl.getQueryParameter("adurl");
            adLink = Uri.parse(URLDecoder.decode(encodedUrl, "UTF-8"));

            adAction = adLink.getQueryParameter("ing_action");

            String[] TYPES = new String[]{"standard", "twitter", "popup", "none"};

            if (adAction == null || adAction.equals(""))
                adAction = ConfigurationManager.getInstance().getActionType(adType);
            else if (!Arrays.asList(TYPES).contains(adAction))
                adAction = ConfigurationManager.getInstance().getActionType(adType);

            // setting the action type retrieved above
            adUnit.setActionType(adAction);

        } catch (Exception e) {
            // Any failure while reading the action, such as a click URL without adurl, returns
            // before the view is touched, so no download or VAST analytics happen for this ad.
            return;
        }

        if (adType.equals("objects")) {

            ImageAdView adView = objectViews.get(adIndex);
            adView.setAdFetched(true);
            adView.setAdUnit(adUnit);

            FenvarixLog.e(logTag, "adding in hashmap adType: " + adType + " adIndex: " + adIndex);
            adViewsByType.get(adType).put(adIndex, adView);

            new DownloadAdImage(adIndex, adType, networkType, adServerType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adImageUrl);

        } else if (adType.equals("posters")) {
            ImageAdView adView = posterViews.get(adIndex);
            adView.setAdFetched(true);
            adView.setAdUnit(adUnit);

            FenvarixLog.e(logTag, "adding in hashmap adType: " + adType + " adIndex: " + adIndex);
            adViewsByType.get(adType).put(adIndex, adView);

            new DownloadAdImage(adIndex, adType, networkType, adServerType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adImageUrl);

        } else if (adType.equals("tickers")) {

            TickerAdView adView = tickerViews.get(adIndex);
            adView.setAdFetched(true);
            adView.setAdUnit(adUnit);
            // Only image and text tickers go on to a download. A missing or other ing_type returns
            // here, after setAdFetched and setAdUnit have already run.
            String tickerType = "";
            try {
                tickerType = adLink.getQueryParameter("ing_type");
            } catch (Exception e) {
                FenvarixLog.e(logTag, "ing_type exception:  " + e.getLocalizedMessage());
                DebugLog.e(logTag, "ing_type exception:  " + e.getLocalizedMessage());
            }
            if (tickerType == null)
                return;

            if (tickerType.equals("image")) {

                // Ticker type is image for adView
                adView.setTickerType(2);

                FenvarixLog.e(logTag, "adding in hashmap adType: " + adType + " adIndex: " + adIndex);
                adViewsByType.get(adType).put(adIndex, adView);

                new DownloadAdImage(adIndex, adType, networkType, adServerType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adImageUrl);

            } else if (tickerType.equals("text")) {

                // Ticker type is text for adView
                adView.setTickerType(1);
                FenvarixLog.e(logTag, "TICKER_TYPE_text: " + tickerType);

                adView.setText(adUnit.getAdSize());

                // A missing or empty ing_rtl counts as false. A value other than true or false
                // leaves the animation direction unset.
                String isRTL = "";

                try {
                    isRTL = adLink.getQueryParameter("ing_rtl");
                    if (isRTL == null || isRTL.equals("")){
                        FenvarixLog.e(logTag, "null or empty: *" + isRTL +"*");
                        isRTL = "false";
                    }
                } catch (Exception e) {
                    // do nothing, this adds an option for old ads.
                }

                // Right to left tickers (arabic/urdu) get their own animation direction and font
                if (isRTL.equals("true")) {
                    adView.setAnimationDirection(0);
                    adView.setFont("nastaleeq");
                } else if (isRTL.equals("false"))
                    adView.setAnimationDirection(1);

                FenvarixLog.e(logTag, "adding in hashmap adType: " + adType + " adIndex: " + adIndex);
                adViewsByType.get(adType).put(adIndex, adView);

                // Text tickers also start a download with the same image URL.
                new DownloadAdImage(adIndex, adType, networkType, adServerType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adImageUrl);
            } else {
                return;
            }
        }
        // Fetch time is sent as a string together with the ids from the ad unit.
        recordVastEvent(adType, responseCode, url, spotId, String.valueOf(vastFetchTime),
                adUnit.getCampaignID(), adUnit.getCreativeId(), adUnit.getAdSystem());
    }

    public void onVastParserFailure(String error) {

        sendErrorAnalytics("VastDataParseFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"VASTDataParseFailure: " + error);
        DebugLog.e(logTag,"VASTDataParseFailure: " + error);
    }

    /**
     * Looks up the overlay by type and link index in adViewsByType and hands it the bitmap. Ticker
     * and image overlays each receive the image and are marked as downloaded. A null bitmap is
     * only logged. adViewsByType.get(adType) must exist, so setUp must have run first.
     */
    public void onImageDownloadComplete(Bitmap bitmap, int adIndex, String adType) {

        FenvarixLog.e(logTag,"onImageDownloadComplete");
        DebugLog.d(logTag,"onImageDownloadComplete");
        if (bitmap == null) {
            FenvarixLog.e(logTag,"bitmap == null");
        } else {

            FenvarixLog.e(logTag,"ImageDownloadCOmplete adIndex: " + adIndex + " adType: " + adType);

            AdView currentView = adViewsByType.get(adType).get(adIndex);
            if (currentView == null)
                FenvarixLog.e(logTag,"adImageView == null");

            if (currentView == null) {
                FenvarixLog.e(logTag,"onImageDownloadComplete adImageView null");
                DebugLog.d(logTag,"onImageDownloadComplete adImageView null");

            }
            if (currentView instanceof TickerAdView) {
                ((TickerAdView) currentView).setImageBitmap(bitmap);
                ((TickerAdView) currentView).setImageDownloaded(true);
            } else {
                ((ImageAdView) currentView).setImageBitmap(bitmap);
                ((ImageAdView) currentView).setImageDownloaded(true);
            }
        }
    }

    /**
     * A failed download is only reported; the overlay keeps no image.
     */
    public void onAdImageDownloadFailure(String error) {

        sendErrorAnalytics("ImageDownloadFailure",error,dataManager.getUniqueSessionId());
        FenvarixLog.e(logTag,"Error ImageDownload: " + error);
        DebugLog.e(logTag,"Error ImageDownload: " + error);

    }


    /**
     * Sets up the SDK for the given video.
     * @param videoId
     * @param partnerApiKey
     * @param networkType
     * @param adServerType
     * @param debugMode
     */
    private void setUpSdk(String videoId, String partnerApiKey, String networkType, String adServerType, boolean debugMode) {

        // Sets the debug flag, then installs this view as the crash handler. On ICE_CREAM_SANDWICH
        // or newer it goes on to start the session. If either id is null it returns at that point.
        // Otherwise it stores the ids, creates the timestamp list, opens the data connection on a
        // new thread, creates fresh overlay lists and per-type view tables, and reports any custom
        // targeting params that were set earlier.
        DebugLog.debugMode = debugMode;

        // The old handler is saved before replacing it so uncaughtException can pass crashes on;
        // a second setUp keeps the one saved first. This happens before the API check, so the
        // handler is installed even on unsupported versions.
        if (Thread.getDefaultUncaughtExceptionHandler() != this)
            previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        if (!isApiSupported())
            return;

        // Generate the uniqueSessionID
        initSession();

        if (videoId == null || partnerApiKey == null)
            return;

        this.partnerApiKey = partnerApiKey;
        this.videoId = videoId;

        // Created here so that onMetadataParseSuccess can append one timestamp per overlay.
        requestTimestamps = new ArrayList<>();

        this.networkType = networkType;

        // connect runs on its own thread so the caller is not blocked; the socket-connect notice
        // later reaches onSocketConnect through onEvent(MetadataFetchEvents).
        new Thread(new Runnable() {
            @Override
            public void run() {
                dataManager.connect(getResources().getString(R.string.sdk_version),
                        ConfigurationManager.getInstance().getSDKConfigurationVersion(), FenvarixAdView.this.videoId, FenvarixAdView.this.partnerApiKey, 20);
            }
        }).start();

        objectViews = new ArrayList<>();
        posterViews = new ArrayList<>();
        tickerViews = new ArrayList<>();

        // Keys are the plural type names that onVastDataParsed and onImageDownloadComplete use.
        adViewsByType.put("objects", new HashMap<Integer, AdView>());
        adViewsByType.put("posters", new HashMap<Integer, AdView>());
        adViewsByType.put("tickers", new HashMap<Integer, AdView>());

        DFPUrlManager.setPackageName(context.getPackageName());

        // Params set through setCustomTargetingParams before setUp, when no session or key existed
        // yet, are reported here once.
        if (DFPUrlManager.getCustomTargetingParams() != null && !customParamsSent) {
            FenvarixLog.e(logTag, "calling customParamsAnalytics from setUp");
            sendCustomParamsAnalytics(DFPUrlManager.getCustomTargetingParams());
        }
    }

    /**
     * Sets up the {@link io.fenvarix.sdk.FenvarixAdView} for the given video.
     *
     * @param videoId
     * @param partnerApiKey
     */
    public void setUp(String videoId, String partnerApiKey, boolean forTest) {


        // Fixes the network type to INTERNET and the ad server type to DFP; forTest becomes the
        // debug logging switch.
        setUpSdk(videoId, partnerApiKey, "INTERNET", "DFP", forTest);
    }

    public void surfaceViewSizeChanged(int width, int height) {
        conversionMetrics.setSurfaceViewHeight(height);
        conversionMetrics.setSurfaceViewWidth(width);
        // Scale ratio is the surface height divided by 240. For example, a height of 720 gives
        // 3.0. isAdClicked and the popup layout also read the surface size stored here.
        conversionMetrics.setScaleRatio((height / 240d));

        FenvarixLog.e(logTag, "surfaceViewSizeChanged width: " + width + " height: " + height);
    }

    public void onMediaPlayerPrepared() {

        if (!isApiSupported())
            return;

        FenvarixLog.e(logTag,"onMediaPlayerPrepared");
        DebugLog.d(logTag,"onMediaPlayerPrepared");
        // Only the first call starts the animation; later calls are ignored.
        if (!mediaPrepared) {
            mediaPrepared = true;
            startAnimatingViews();
        }
    }

    public void isReadyStateAvailable(boolean bValue)
    {
        // Should be set before seeking starts, because SEEK_START and the polling thread read it.
        readyStateAvailable = bValue;
    }

    /**
     * Tells FenvarixAdView when a playback event occurs.
     * @param playerEvent
     */
    public void playerEventOccured(int playerEvent) {

        if (!isApiSupported())
            return;

        // Controls are checked before mediaPrepared, so a host without controls fails even on
        // early events.
        if (viewControls == null)
            throw new NullPointerException("FenvarixViewControlsListener hasn't been provided. Please implement FenvarixViewControls to remove this exception");

        if (!mediaPrepared)
            return;

        switch (playerEvent) {
            case PLAY:
                videoPaused = false;
                // AdView.isVideoPaused is static, so every overlay in the process shares it.
                AdView.isVideoPaused = false;
                break;

            case PAUSE:
                videoPaused = true;
                AdView.isVideoPaused = true;
                break;

            case SEEK_START:
                if(readyStateAvailable)
                {
                    playbackReady = false;
                }
                if (clickable)
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The music stream is muted while the seek settles; the reveal in
                // startPlaybackCheck restores savedVolume.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                viewControls.isFenvarixReady(false);
                // A newer timestamp ends any check thread from an earlier seek, since that
                // thread's name is now older than seekTimestamp.
                seekTimestamp = String.valueOf(System.currentTimeMillis());
                hidingLayout.setVisibility(VISIBLE);
                break;

            case SEEK_END:
                try {
                    // The starting position for the check's movement comparison. If reading it
                    // fails, the previous value is kept.
                    lastPlaybackPosition = viewControls.getPlayerCurrentPosition();    // keeping this for later comparison
                } catch (Exception e) {
                    FenvarixLog.e(logTag, "Exception SEEK_END: " + e.toString());
                    DebugLog.e(logTag, "Exception SEEK_END: " + e.toString());
                }
                startPlaybackCheck(seekTimestamp);

                break;
            case PLAYER_READY:
                playbackReady = true;
                break;

            default:
                break;
        }
    }

    /**
     * Plural type name to link index to overlay. It is filled in onVastDataParsed and read by
     * onImageDownloadComplete to route a downloaded bitmap.
     */
    private HashMap<String, HashMap<Integer, AdView>> adViewsByType = new HashMap<>();

    /**
     * Polls after a seek until the video is seen moving and is ready, then reveals it. Each pass
     * asks the player to play; if it is playing, a changed position increments checkCount and is
     * saved as the new last position. On the second change, if playbackReady is set, the main
     * thread hides the layer, restores volume, tells the host it is ready and re-enables taps, and
     * the player is paused again if the host had paused. Each pass also pauses a paused host and
     * sleeps delayTime.
     */
    private void startPlaybackCheck(final String currentDateTime) {

        clickable = false;

        checkCount = 0;

        // For example, playbackScale 0.025 gives 25 ms. The default playbackScale of 0, or any
        // negative value, gives 35 ms.
        double delay = playbackScale * 1000;

        if (delay <= 0)
            delay = 35;

        final long delayTime = (long) Math.ceil(delay);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // the thread is named after its seek timestamp; a newer seek ends it
                    while(Long.valueOf(Thread.currentThread().getName()) >= Long.valueOf(seekTimestamp))
                    {
                        // Hosts with a ready state get play through the main-looper handler; other
                        // hosts are called directly from this worker thread.
                        if (readyStateAvailable) {
                            messageHandler.sendEmptyMessage(PLAY);
                        } else {
                            viewControls.playPlayer();
                        }
                        if(viewControls != null  && viewControls.isPlayerPlaying()) {

                            if(lastPlaybackPosition != viewControls.getPlayerCurrentPosition())
                            {
                                checkCount++;
                                if(checkCount >= 2)
                                {
                                    checkCount = 0;
                                    if(playbackReady) {
                                        // The reveal touches views and the audio stream, so it is
                                        // posted to the main thread.
                                        Handler handler = new Handler(Looper.getMainLooper()); //run in main thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                hidingLayout.setVisibility(GONE);
                                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                                                viewControls.isFenvarixReady(true);
                                                clickable = true;
                                            }
                                        });

                                        // Playing was only used to detect movement, so a host that
                                        // was paused before the seek is paused again.
                                        if (videoPaused) {
                                            if (readyStateAvailable) {
                                                messageHandler.sendEmptyMessage(PAUSE);
                                            } else {
                                                viewControls.pausePlayer();
                                            }
                                        }
                                        return;
                                    }
                                    continue;
                                }
                                else
                                {
                                    lastPlaybackPosition = viewControls.getPlayerCurrentPosition();
                                }
                            }
                        }

                        if(videoPaused) {
                            if (readyStateAvailable) {
                                messageHandler.sendEmptyMessage(PAUSE);
                            } else {
                                viewControls.pausePlayer();
                            }
                        }

                        try {
                            Thread.sleep(delayTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    FenvarixLog.e(logTag,"CheckVideoPlaying End Thread# : "+ Thread.currentThread().getName());
                }
                catch (Exception e)
                {
                    FenvarixLog.e(logTag,"Exception CheckVideoPlaying: " + e.toString());
                    DebugLog.e(logTag,"Exception CheckVideoPlaying: " + e.toString());
                }
            }
        });
        // The thread name carries the seek timestamp it was started for, and the loop compares it
        // with seekTimestamp on each pass.
        t.setName(currentDateTime);
        t.start();
    }

    /**
     * Start time of the latest seek in milliseconds, as a string. SEEK_START writes it and running
     * check threads read it.
     */
    String seekTimestamp = "";

    /**
     * The host passes its touch events here. It returns true when a down tap hits an overlay whose
     * action was started, or hits a poster's cancel area. Overlay types are tried in the order
     * objects, posters, tickers, each only if interactivity is enabled for it, and an exception in
     * one type skips to the next.
     */
    public boolean isAdClicked(MotionEvent event) {
        if (!isApiSupported())
            return false;


        if (event == null || event.getAction() != MotionEvent.ACTION_DOWN || !clickable)
            return false;

        float clickX = event.getX();

        // The tap's y moves from parent to surface coordinates: first the gap above the centred
        // surface is subtracted, then half this view's height is added and half the surface height
        // subtracted. For example, parent 1000, surface 600, view 1000 and tap y 500 give 500 −
        // 200 = 300, then 300 + 500 − 300 = 500.
        float clickY = event.getY() - (((ViewGroup) getParent()).getHeight() / 2 - ((float) conversionMetrics.getSurfaceViewHeight() / 2f));

        try {

            clickY = clickY + (getHeight() / 2) - (float) (conversionMetrics.getSurfaceViewHeight() / 2.0);

            if (objectViews != null && ConfigurationManager.getInstance().isInteractivityEnabledFor("objects")) {

                for (int i = 0; i < objectViews.size(); i++) {

                    if (objectViews.get(i).isAdFetched()) {
                        float[] x = new float[]{
                                objectViews.get(i).getFrameDest()[0],
                                objectViews.get(i).getFrameDest()[2],
                                objectViews.get(i).getFrameDest()[4],
                                objectViews.get(i).getFrameDest()[6],
                        };

                        float[] y = new float[]{
                                objectViews.get(i).getFrameDest()[1],
                                objectViews.get(i).getFrameDest()[3],
                                objectViews.get(i).getFrameDest()[5],
                                objectViews.get(i).getFrameDest()[7],
                        };

                        hitAdView = objectViews.get(i);
                        hitAdIndex = i;

                        // Overlays whose action is none are skipped before hit testing, so they
                        // never take a tap.
                        if (objectViews.get(i).getAdUnit().getActionType().equals("none"))
                            continue;
                        else {
                            if (handleAdHit(objectViews.get(i), x, y, clickX, clickY, event))
                                return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception isAdClicked Objects" + Log.getStackTraceString(e));
            DebugLog.e(logTag, "Exception isAdClicked Objects" + Log.getStackTraceString(e));
        }

        try {

            if (posterViews != null && ConfigurationManager.getInstance().isInteractivityEnabledFor("posters")) {

                for (int i = 0; i < posterViews.size(); i++) {

                    if (posterViews.get(i).isAdFetched()) {
                        float[] x = new float[]{
                                posterViews.get(i).getFrameDest()[0],
                                posterViews.get(i).getFrameDest()[2],
                                posterViews.get(i).getFrameDest()[4],
                                posterViews.get(i).getFrameDest()[6],
                        };

                        float[] y = new float[]{
                                posterViews.get(i).getFrameDest()[1],
                                posterViews.get(i).getFrameDest()[3],
                                posterViews.get(i).getFrameDest()[5],
                                posterViews.get(i).getFrameDest()[7],
                        };

                        // A poster's cancel area is tested before its body, so a tap there closes
                        // the poster even when the body also contains the point. The poster is
                        // marked cancelled and removed from this view.
                        if (posterViews.get(i).getCancelFrameDest() != null) {
                            float[] xEx = new float[]{
                                    posterViews.get(i).getCancelFrameDest()[0],
                                    posterViews.get(i).getCancelFrameDest()[2],
                                    posterViews.get(i).getCancelFrameDest()[4],
                                    posterViews.get(i).getCancelFrameDest()[6],
                            };

                            float[] yEx = new float[]{
                                    posterViews.get(i).getCancelFrameDest()[1],
                                    posterViews.get(i).getCancelFrameDest()[3],
                                    posterViews.get(i).getCancelFrameDest()[5],
                                    posterViews.get(i).getCancelFrameDest()[7],
                            };

                            if (UtilityMethods.pnpoly(4, xEx, yEx, clickX, clickY)) {
                                posterViews.get(i).setCancelled(true);
                                removeView(posterViews.get(i));
                                return true;
                            }
                        }

                        if (posterViews.get(i).getAdUnit().getActionType().equals("none"))
                            continue;

                        if (handleAdHit(posterViews.get(i), x, y, clickX, clickY, event))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception isAdClicked Posters" + Log.getStackTraceString(e));
            DebugLog.e(logTag, "Exception isAdClicked Posters" + Log.getStackTraceString(e));
        }

        try {
            if (tickerViews != null && ConfigurationManager.getInstance().isInteractivityEnabledFor("tickers")) {

                for (int i = 0; i < tickerViews.size(); i++) {

                    if (tickerViews.get(i).isAdFetched()) {
                        float[] x = new float[]{
                                tickerViews.get(i).getFrameDest()[0],
                                tickerViews.get(i).getFrameDest()[2],
                                tickerViews.get(i).getFrameDest()[4],
                                tickerViews.get(i).getFrameDest()[6],
                        };

                        float[] y = new float[]{
                                tickerViews.get(i).getFrameDest()[1],
                                tickerViews.get(i).getFrameDest()[3],
                                tickerViews.get(i).getFrameDest()[5],
                                tickerViews.get(i).getFrameDest()[7],
                        };

                        if (tickerViews.get(i).getAdUnit().getActionType().equals("none"))
                            continue;

                        if (handleAdHit(tickerViews.get(i), x, y, clickX, clickY, event))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception isAdClicked Tickers" + Log.getStackTraceString(e));
            DebugLog.e(logTag, "Exception isAdClicked Tickers" + Log.getStackTraceString(e));
        }

        return false;
    }


    /**
     * Runs a point-in-polygon test over the four corners. A hit on a visible overlay records the
     * click, makes it the active view, marks it clicked and starts its action. A hit on an
     * invisible overlay returns false, so later overlays can still take the tap.
     */
    private boolean handleAdHit(AdView adView, float[] x, float[] y, float clickX, float clickY, MotionEvent event) {

        if (UtilityMethods.pnpoly(4, x, y, clickX, clickY) && adView.isVisible()) {
            adView.onAdClick();

            activeAdView = adView;

            adView.setClicked(true);

            if (!adView.getAdUnit().getActionType().equals("none")) {
                openAdAction(adView, event);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the clicked ad unit's action. standard opens the in-app browser over the content view
     * and pauses the player. popup loads the click URL into a web view shown in a popover anchored
     * at the ad's frame. twitter shares the first ad's ticker text through an installed app, or
     * through the web share page. Other values do nothing. While FenvarixBrowser reports a browser
     * open, no action starts.
     */
    private void openAdAction(final AdView adView, final MotionEvent event) {

        // Applies to every action type: while FenvarixBrowser reports a browser open, a new click
        // starts nothing.
        if (FenvarixBrowser.isFenvarixWebViewClosed()) {

            clickedAdUnit = adView.getAdUnit();

            if (adView.getAdUnit().getActionType().equals("standard")) {

                browserOpen = true;
                try {
                    viewControls.pausePlayer();
                } catch (Exception e) {

                    FenvarixLog.e(logTag, "Exception showFenvarixBrowser pause :" + e.toString());
                    DebugLog.e(logTag, "Exception showFenvarixBrowser pause :" + e.toString());
                }


                browser = new FenvarixBrowser(context);

                browser.setCloseButtonImage(closeButtonDrawable);

                DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();

                int screenWidth = displaymetrics.widthPixels;

                int screenHeight = displaymetrics.heightPixels;

                // The tap position becomes a fraction of the screen size for loadFenvarixBrowser.
                // For example, x 540 on a screen 1080 wide gives 0.5.
                float widthCorrl = event.getX() / screenWidth;

                float heightCorrl = event.getY() / screenHeight;

                clickTime = System.currentTimeMillis();

                // Copied to a final so the close callback reports time from this click, even if
                // clickTime changes later.
                final long startTime = clickTime;

                browser.setIngrianBrowserListener(new FenvarixBrowser.OnFenvarixBrowserListener() {

                    @Override
                    public void onClose() {

                        adView.setClicked(false);
                        onBrowserClosed(startTime, clickedAdUnit);
                    }

                    @Override
                    public void onRedirection(String url) {

                        // A redirect closes the in-app browser and opens the target with an
                        // outside app through openUrl.
                        browser.closeFenvarixBrowser();
                        openUrl(url);
                    }
                });

                final int coords[] = new int[2];

                browser.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        browser.getFenvarixBrowserCoords(coords);

                        // A touch closes the browser when its x is less than coords[0] in
                        // landscape, or its y less than coords[1] in portrait. Returning false
                        // leaves the touch unconsumed.
                        if (((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && coords[0] > event.getX())
                                || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && coords[1] > event.getY()))) {
                            if (!FenvarixBrowser.isFenvarixWebViewClosed()) {
                                browser.closeFenvarixBrowser();
                            }
                        }
                        return false;
                    }
                });

                ((ViewGroup) getRootView()
                        .findViewById(android.R.id.content))
                        .addView(browser);

                browser.squareBrowser();
                browser.loadFenvarixBrowser(clickedAdUnit.getClickUrl(), widthCorrl, heightCorrl);
            } else if (adView.getAdUnit().getActionType().equals("popup")) {

                // popupOpen marks the popup as active for onCoordinatesConversionComplete, which
                // rebuilds it after a size change.
                popupOpen = true;
                webView = new FenvarixWebView(context, 4);


                webView.disableZooming();
                webView.getWebviewInstance().loadUrl(clickedAdUnit.getClickUrl());


                popoverView = new FenvarixPopoverView(context, webView.getWebviewInstance());

                int[] popupRatio = ConfigurationManager.getInstance().getPopupRatio();

                popoverView.setContentSizeForViewInPopover(new Point((int) ((conversionMetrics.getSurfaceViewWidth()) * ConfigurationManager.getInstance().getPopupSize()),
                        (int) ((conversionMetrics.getSurfaceViewWidth() * ConfigurationManager.getInstance().getPopupSize()) / popupRatio[0] * popupRatio[1])));
                popoverView.setDelegate(new FenvarixPopoverView.PopoverViewDelegate() {
                    @Override
                    public void popoverViewWillShow(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "Popup: popoverViewWillShow");
                        DebugLog.d(logTag, "Popup: popoverViewWillShow");
                    }

                    @Override
                    public void popoverViewDidShow(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "Popup: popoverViewDidShow");
                        DebugLog.d(logTag, "Popup: popoverViewDidShow");
                    }

                    @Override
                    public void popoverViewWillDismiss(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "Popup: popoverViewWillDismiss");
                        DebugLog.d(logTag, "Popup: popoverViewWillDismiss");
                    }

                    @Override
                    public void popoverViewDidDismiss(FenvarixPopoverView popoverView) {
                        FenvarixLog.e(logTag, "Popup: popoverViewDidDismiss");
                        DebugLog.d(logTag, "Popup: popoverViewDidDismiss");
                        ((ViewGroup) getRootView()
                                .findViewById(android.R.id.content))
                                .removeView(popoverContainer);
                    }

                    @Override
                    public void popoverViewDismissedOnTouch() {
                        FenvarixLog.e(logTag, "Popup: popoverViewDismissedOnTouch");
                        DebugLog.d(logTag, "Popup: popoverViewDismissedOnTouch");
                        adView.setClicked(false);
                        popupOpen = false;
                        if (webView != null)
                            webView.destroyWebView();
                    }
                });


                // Same container geometry as the rebuild in onCoordinatesConversionComplete:
                // surface-sized and centred in the parent.
                popoverContainer = new RelativeLayout(context);

                RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams((int) (conversionMetrics.getSurfaceViewWidth()), (int) (conversionMetrics.getSurfaceViewHeight()));

                int top = (int) ((((ViewGroup) getParent()).getHeight() / 2) - ((float) conversionMetrics.getSurfaceViewHeight() / 2f));
                int left = (int) ((((ViewGroup) getParent()).getWidth() / 2) - ((float) conversionMetrics.getSurfaceViewWidth() / 2f));


                popoverContainer.setTranslationX(left);
                popoverContainer.setTranslationY(top);
                popoverContainer.setLayoutParams(containerLayoutParams);


                ((ViewGroup) getRootView()
                        .findViewById(android.R.id.content))
                        .addView(popoverContainer);
                Rect r = new Rect((int) adView.getFrameDest()[0], (int) adView.getFrameDest()[1], (int) adView.getFrameDest()[4], (int) adView.getFrameDest()[7]);


                popoverView.showPopoverFromRectInViewGroup(popoverContainer, r, 15, true, conversionMetrics, ((ViewGroup) getParent()));

            } else if (adView.getAdUnit().getActionType().equals("twitter")) {

                // Only tickers carry share text; other overlay types share an empty string.
                Ad ad = (Ad) adView.getAdObjects().get(0);

                String twitterText = "";
                if (ad instanceof TickerAd)
                    twitterText = ((TickerAd)ad).getTwitterText();

                // Without a matching app, the share falls back to the web share page with the
                // URL-encoded text; the player is paused only when the app intent is used.
                Intent twitterIntent = findTwitterIntent(twitterText);
                if (twitterIntent == null) {
                    openUrl("http://twitter.com/home/?status=" + Uri.encode(twitterText));
                }
                else {
                    try {
                        viewControls.pausePlayer();
                    } catch (Exception e) {
                        FenvarixLog.e(logTag, "Exception twitter pause: " + e.toString());
                        DebugLog.e(logTag, "Exception twitter pause: " + e.toString());
                    }
                    context.startActivity(twitterIntent);
                }
            }
        }

        return;
    }

    /**
     * Builds a plain-text send intent and returns it pinned to the first app that can handle it.
     * Candidates are tried in the order of twitterApps, each matched by package-name prefix
     * against the apps that resolve the intent. Returns null when none is installed.
     */
    private Intent findTwitterIntent(String twitterText) {
        // a list of expected twitter apps
        String[] twitterApps = {
                "com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android"
        };

        Intent tweetIntent = new Intent(Intent.ACTION_SEND);
        tweetIntent.setType("text/plain");
        tweetIntent.putExtra(Intent.EXTRA_TEXT,twitterText);

        PackageManager packManager = context.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for(String twitterApp : twitterApps)
        {
            for(ResolveInfo resolveInfo : resolvedInfoList) {

                String p = resolveInfo.activityInfo.packageName;

                if(p != null && p.startsWith(twitterApp)) {
                    tweetIntent.setPackage(p);
                    return tweetIntent;
                }
            }
        }

        return null;

    }

    /**
     * Back closes an open in-app browser and consumes the key. Any other key, or back with no open
     * browser, goes to the default handling. init makes the view focusable so that it receives
     * keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean b = true;

        FenvarixLog.e(logTag, "onKeyDown");

        if(keyCode == KeyEvent.KEYCODE_BACK) {

            FenvarixLog.e(logTag, "onBackPressed");

            try {
                if (browser != null && !FenvarixBrowser.isFenvarixWebViewClosed()) {

                    browser.closeFenvarixBrowser();

                    FenvarixLog.e(logTag, "closing browser on backpress : " + !FenvarixBrowser.isFenvarixWebViewClosed());

                    return b;
                }

            }
            catch (Exception e)
            {
                FenvarixLog.e(logTag, "backPress BrowserClosed " + e.toString());
            }
        }

        b = super.onKeyDown(keyCode, event);

        return b;
    }

    /**
     * Clears browserOpen, measures the time since the click, and reads the measured size of the
     * browser's child view with that id for analytics. It then removes the browser from the
     * content view and resumes the player unless the host had paused it.
     */
    private void onBrowserClosed(long timeStarted, AdUnit adUnit) {

        browserOpen = false;

        long timeOnScreen = System.currentTimeMillis() - timeStarted;
        View view = browser.findViewById(1994);

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        sendWebViewAnalytics(adUnit.getCampaignID(), adUnit.getCreativeId(),
                timeOnScreen, width, height, adUnit.getClickUrl());

        ((ViewGroup) getRootView()
                .findViewById(android.R.id.content))
                .removeView(browser);

        browser = null;
        try {
            if (!videoPaused)
                viewControls.playPlayer();

        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception closeBrowser play: " + e.toString());
            DebugLog.e(logTag, "Exception closeBrowser play: " + e.toString());
        }
    }

    /**
     * Opens the URL with any app that can view it. If that throws, for example because no app
     * handles a market: link, the market prefix is rewritten to the Play Store web path and the
     * call is tried once more. A second failure is only logged.
     */
    private void openUrl(String url) {

        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {

            url = url.replace("market://", "https://play.google.com/store/apps/");

            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (Exception p) {
                FenvarixLog.e(logTag, "Exception openUrlWithCorrespondingApp: " + p.toString());
                DebugLog.e(logTag, "Exception openUrlWithCorrespondingApp: " + p.toString());
            }
        }

    }


    /**
     * Counts polls that saw the position move; it is reset at each SEEK_END and when a reveal is
     * attempted.
     */
    private int checkCount;

    /**
     * JSON with the config version, SDK version, platform and OS release for analytics. A failing
     * put leaves the fields added before it.
     */
    private JSONObject getSDKEnvironment() {
        JSONObject object = new JSONObject();
        try {
            object.put("configVersion", ConfigurationManager.getInstance().getSDKConfigurationVersion());
            object.put("sdkVersion", getResources().getString(R.string.sdk_version));
            object.put("platform", "android");
            object.put("platformVersion", Build.VERSION.RELEASE);
        } catch (Exception e) {
            // do nothing
        }
        return object;
    }

    /**
     * Records the error in Countly, then in Amazon. Any exception on the Amazon side, such as a
     * manager that was never created, is swallowed.
     */
    private void sendErrorAnalytics(String type, String errorDescription, String sessionId) {

        Map<String, String> errorAnalytics = new HashMap<>();
        errorAnalytics.put("event", type);
        errorAnalytics.put("errorDescription", errorDescription);
        errorAnalytics.put("sdkVersion", getResources().getString(R.string.sdk_version));
        errorAnalytics.put("sessionId", sessionId);


        FenvarixCountly.sharedInstance().recordEvent("error", errorAnalytics, 1);

        try {

            AnalyticsEvent errorAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("error");
            errorAnalyticsAmazon.addAttribute("event", type);
            errorAnalyticsAmazon.addAttribute("errorDescription", errorDescription);
            errorAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
            errorAnalyticsAmazon.addAttribute("sessionId", sessionId);

            amazonAnalytics.getEventClient().recordEvent(errorAnalyticsAmazon);

        }
        catch (Exception ex){

        }

    }

    /**
     * Sends the custom targeting params as a videoPlay event to Amazon and then Countly, and sets
     * customParamsSent first so that this happens once. Null or empty values are sent as a dash,
     * which also writes the dash into partnerApiKey and videoId when they were empty.
     */
    private void sendCustomParamsAnalytics(Map<String, Object> customParams) {
        FenvarixLog.e(logTag, "submitting custom params analytics");
        DebugLog.d(logTag, "submitting custom params analytics");
        customParamsSent = true;

        Map<String, String> map = new HashMap<>();

        String customParamsString = customParams.toString();
        String currentSessionId = dataManager.getUniqueSessionId();

        if (customParamsString == null || customParamsString.isEmpty())
            customParamsString = "-";

        if (currentSessionId == null || currentSessionId.isEmpty())
            currentSessionId = "-";

        if (partnerApiKey == null || partnerApiKey.isEmpty())
            partnerApiKey = "-";

        if (videoId == null || videoId.isEmpty())
            videoId = "-";

        FenvarixLog.e(logTag, "customParams: " + customParamsString
                + " sessionId: " + currentSessionId
                + " sdkVersion: " + getResources().getString(R.string.sdk_version)
        );

        AnalyticsEvent customEventParams = amazonAnalytics.getEventClient().createEvent("videoPlay");
        customEventParams.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
        customEventParams.addAttribute("videoID", videoId);
        customEventParams.addAttribute("sessionId", currentSessionId);
        customEventParams.addAttribute("key", partnerApiKey);
        customEventParams.addAttribute("customParams", customParamsString);
        amazonAnalytics.getEventClient().recordEvent(customEventParams);

        map.put("sdkVersion", getResources().getString(R.string.sdk_version));
        map.put("videoID", videoId);
        map.put("sessionId", currentSessionId);
        map.put("key", partnerApiKey);
        map.put("customParams", customParamsString);
        FenvarixCountly.sharedInstance().recordEvent("videoPlay", map, 1);
    }

    /**
     * A trace that mentions io.fenvarix.sdk is recorded as "crash"; anything else is recorded as
     * "appCrash". Amazon gets it through recordCrashEvent, then Countly.
     */
    private void submitCrashAnalytics(String type) {

        // The Amazon event is recorded before the Countly one, using the same package test on the
        // trace.
        recordCrashEvent(type);

        if (!type.contains("io.fenvarix.sdk")) {
            FenvarixLog.e(logTag, "submitCrashAnalytics");
            DebugLog.e(logTag, "submitCrashAnalytics");

            Map<String, String> map = new HashMap<>();

            String countlyEventName = "appCrash";


            map.put("sdkVersion", getResources().getString(R.string.sdk_version));
            map.put("type", type);
            map.put("OS", Build.VERSION.RELEASE);
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            map.put("sessionId", dataManager.getUniqueSessionId());


            FenvarixCountly.sharedInstance().recordEvent(countlyEventName, map, 1);
        } else {
            FenvarixLog.e(logTag, "submitCrashAnalytics");
            DebugLog.e(logTag, "submitCrashAnalytics");

            Map<String, String> map = new HashMap<>();

            String countlyEventName = "crash";


            map.put("sdkVersion", getResources().getString(R.string.sdk_version));
            map.put("type", type);
            map.put("OS", Build.VERSION.RELEASE);
            map.put("manufacturer", Build.MANUFACTURER);
            map.put("model", Build.MODEL);
            map.put("sessionId", dataManager.getUniqueSessionId());


            FenvarixCountly.sharedInstance().recordEvent(countlyEventName, map, 1);
        }
    }

    /**
     * Amazon side of crash reporting. Event name and attributes follow the same package test and
     * fields as submitCrashAnalytics.
     */
    private void recordCrashEvent(String type) {

        FenvarixLog.e(logTag, "AmazonAnalytics: crash");

        if (!type.contains("io.fenvarix.sdk")) {

            AnalyticsEvent crashAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("appCrash");
            crashAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
            crashAnalyticsAmazon.addAttribute("type", type);
            crashAnalyticsAmazon.addAttribute("OS", Build.VERSION.RELEASE);
            crashAnalyticsAmazon.addAttribute("manufacturer", Build.MANUFACTURER);
            crashAnalyticsAmazon.addAttribute("model", Build.MODEL);
            crashAnalyticsAmazon.addAttribute("sessionId", dataManager.getUniqueSessionId());
            amazonAnalytics.getEventClient().recordEvent(crashAnalyticsAmazon);
        } else {
            AnalyticsEvent crashAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("crash");
            crashAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
            crashAnalyticsAmazon.addAttribute("type", type);
            crashAnalyticsAmazon.addAttribute("OS", Build.VERSION.RELEASE);
            crashAnalyticsAmazon.addAttribute("manufacturer", Build.MANUFACTURER);
            crashAnalyticsAmazon.addAttribute("model", Build.MODEL);
            crashAnalyticsAmazon.addAttribute("sessionId", dataManager.getUniqueSessionId());
            amazonAnalytics.getEventClient().recordEvent(crashAnalyticsAmazon);
        }
    }


    /**
     * Counts a metadata reply: Amazon first through recordMetadataEvent, then Countly with the SDK
     * version, session, partner key, environment and video id.
     */
    private void sendMetadataAnalytics(String sessionId) {
        recordMetadataEvent(sessionId);

        Map<String, String> map = new HashMap<>();
        String eventName = "metadataRequest";
        map.put("sdkVersion", getResources().getString(R.string.sdk_version));

        String currentSessionId = dataManager.getUniqueSessionId();
        if (currentSessionId != null || !currentSessionId.isEmpty())
            map.put("sessionId", currentSessionId);

        if (partnerApiKey != null || !partnerApiKey.isEmpty())
            map.put("partnerKey", partnerApiKey);

        JSONObject environment = getSDKEnvironment();
        if (environment.toString() != null || !environment.toString().isEmpty())
            map.put("environment", environment.toString());

        if (videoId != null || !videoId.isEmpty())
            map.put("videoID", videoId);

        FenvarixCountly.sharedInstance().recordEvent(eventName, map, 1);
    }

    /**
     * Amazon side of the metadata event, with the same fields as the Countly event.
     */
    private void recordMetadataEvent(String sessionId) {
        FenvarixLog.e(logTag, "AmazonAnalytics: metaData");

        String currentSessionId = dataManager.getUniqueSessionId();
        AnalyticsEvent metaDataAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("metadataRequest");
        metaDataAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
        if (currentSessionId != null || !currentSessionId.isEmpty())
            metaDataAnalyticsAmazon.addAttribute("sessionId", currentSessionId);
        if (partnerApiKey != null || !partnerApiKey.isEmpty())
            metaDataAnalyticsAmazon.addAttribute("partnerKey", partnerApiKey);
        JSONObject environment = getSDKEnvironment();
        if (environment.toString() != null || !environment.toString().isEmpty())
            metaDataAnalyticsAmazon.addAttribute("environment", environment.toString());
        if (videoId != null || !videoId.isEmpty())
            metaDataAnalyticsAmazon.addAttribute("videoID", videoId);
        metaDataAnalyticsAmazon.addAttribute("sessionId", dataManager.getUniqueSessionId());
        amazonAnalytics.getEventClient().recordEvent(metaDataAnalyticsAmazon);
        FenvarixLog.e(logTag, "metaDataAmazonAnalytics: " + metaDataAnalyticsAmazon.getAllAttributes().toString());
    }

    /**
     * Reports a successful VAST parse to Amazon, then to Countly. Each optional field is added
     * only when it is non-null and non-empty, and custom params are added when DFPUrlManager has
     * any.
     */
    private void recordVastEvent(String adType, String responseCode, String dfpUrl, String spotID, String responseTime,
                                 String campaignId, String creativeId, String adSystem) {

        recordVastEventAnalytics(adType, responseCode, dfpUrl, spotID, responseTime, campaignId, creativeId, adSystem);

        Map<String, String> map = new HashMap<>();
        String eventName = "vastRequest";
        map.put("sdkVersion", getResources().getString(R.string.sdk_version));

        if (partnerApiKey != null && !partnerApiKey.isEmpty())
            map.put("partnerKey", partnerApiKey);

        JSONObject environment = getSDKEnvironment();
        if (environment.toString() != null || !environment.toString().isEmpty())
            map.put("environment", environment.toString());

        if (videoId != null && !videoId.isEmpty())
            map.put("videoID", videoId);

        if (spotID != null && !spotID.isEmpty())
            map.put("spotID", spotID);

        if (adType != null && !adType.isEmpty())
            map.put("spotType", adType);

        if (DFPUrlManager.getCustomTargetingParams() != null) {
            String customParams = DFPUrlManager.getCustomTargetingParams().toString();
            if (customParams != null && !customParams.isEmpty())
                map.put("customParams", customParams);
        }


        if (adSystem != null && !adSystem.isEmpty())
            map.put("adSystem", adSystem);

        if (campaignId != null && !campaignId.isEmpty())
            map.put("campaignID", campaignId);

        if (creativeId != null && !creativeId.isEmpty())
            map.put("creativeID", creativeId);

        if (responseCode != null && !responseCode.isEmpty())
            map.put("responseCode", responseCode);

        if (responseTime != null && !responseTime.isEmpty())
            map.put("responseTime", responseTime);

        map.put("sessionId", dataManager.getUniqueSessionId());

        FenvarixCountly.sharedInstance().recordEvent(eventName, map, 1);
    }

    /**
     * Amazon side of the VAST event, following the same field rules as recordVastEvent.
     */
    private void recordVastEventAnalytics(String adType, String responseCode, String dfpUrl, String spotID, String responseTime,
                                          String campaignId, String creativeId, String adSystem) {

        FenvarixLog.e(logTag, "AmazonAnalytics: vast");

        String customParams;

        AnalyticsEvent vastAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("vastRequest");
        vastAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
        if (partnerApiKey != null && !partnerApiKey.isEmpty())
            vastAnalyticsAmazon.addAttribute("partnerKey", partnerApiKey);

        JSONObject environment = getSDKEnvironment();
        if (environment.toString() != null || !environment.toString().isEmpty())
            vastAnalyticsAmazon.addAttribute("environment", environment.toString());

        if (videoId != null && !videoId.isEmpty())
            vastAnalyticsAmazon.addAttribute("videoID", videoId);

        if (spotID != null && !spotID.isEmpty())
            vastAnalyticsAmazon.addAttribute("spotID", spotID);

        if (adType != null && !adType.isEmpty())
            vastAnalyticsAmazon.addAttribute("spotType", adType);

        if (DFPUrlManager.getCustomTargetingParams() != null) {
            customParams = DFPUrlManager.getCustomTargetingParams().toString();
            if (customParams != null && !customParams.isEmpty())
                vastAnalyticsAmazon.addAttribute("customParams", customParams);
        }


        if (adSystem != null && !adSystem.isEmpty())
            vastAnalyticsAmazon.addAttribute("adSystem", adSystem);


        if (campaignId != null && !campaignId.isEmpty())
            vastAnalyticsAmazon.addAttribute("campaignID", campaignId);

        if (creativeId != null && !creativeId.isEmpty())
            vastAnalyticsAmazon.addAttribute("creativeID", creativeId);

        if (responseCode != null && !responseCode.isEmpty())
            vastAnalyticsAmazon.addAttribute("responseCode", responseCode);


        if (responseTime != null && !responseTime.isEmpty())
            vastAnalyticsAmazon.addAttribute("responseTime", responseTime);

        vastAnalyticsAmazon.addAttribute("sessionId", dataManager.getUniqueSessionId());
        amazonAnalytics.getEventClient().recordEvent(vastAnalyticsAmazon);
        FenvarixLog.e(logTag, "vastAmazonAnalytics: " + vastAnalyticsAmazon.getAllAttributes().toString());
    }


    /**
     * Reports browser time and size. recordWebViewEvent gets the raw values and does its own dash
     * replacement before this method does the same for Countly.
     */
    private void sendWebViewAnalytics(String campaignId, String creativeId, long timeSpentOnWebView, int spaceOnScreenWidth, int spaceOnScreenHeight, String destinationUrl) {

        recordWebViewEvent(campaignId, creativeId, timeSpentOnWebView, spaceOnScreenWidth, spaceOnScreenHeight, destinationUrl);

        if (destinationUrl == null || destinationUrl.isEmpty())
            destinationUrl = "-";

        if (campaignId == null || campaignId.isEmpty())
            campaignId = "-";

        if (creativeId == null || creativeId.isEmpty())
            creativeId = "-";

        HashMap<String, String> webViewData = new HashMap<>();
        webViewData.put("sdkVersion", getResources().getString(R.string.sdk_version));
        webViewData.put("campaignID", campaignId);
        webViewData.put("creativeID", creativeId);
        webViewData.put("timeOnScreen", String.valueOf(timeSpentOnWebView));
        webViewData.put("spaceOnScreen", "width=" + spaceOnScreenWidth + " height=" + spaceOnScreenHeight);
        webViewData.put("url", destinationUrl);
        webViewData.put("videoID", videoId);
        webViewData.put("partnerKey", partnerApiKey);
        webViewData.put("sessionId", dataManager.getUniqueSessionId());

        FenvarixCountly.sharedInstance().recordEvent("WebView", webViewData, 1);
    }

    /**
     * Amazon side of the browser event. Missing URL, campaign and creative ids become a dash.
     */
    private void recordWebViewEvent(String campaignId, String creativeId, long timeSpentOnWebView, int spaceOnScreenWidth, int spaceOnScreenHeight, String destinationUrl) {

        FenvarixLog.e(logTag, "AmazonAnalytics: webView");

        AnalyticsEvent webViewAnalyticsAmazon = amazonAnalytics.getEventClient().createEvent("WebView");

        if (destinationUrl == null || destinationUrl.isEmpty())
            destinationUrl = "-";

        if (campaignId == null || campaignId.isEmpty())
            campaignId = "-";

        if (creativeId == null || creativeId.isEmpty())
            creativeId = "-";

        webViewAnalyticsAmazon.addAttribute("sdkVersion", getResources().getString(R.string.sdk_version));
        webViewAnalyticsAmazon.addAttribute("campaignID", campaignId);
        webViewAnalyticsAmazon.addAttribute("creativeID", creativeId);
        webViewAnalyticsAmazon.addAttribute("timeOnScreen", String.valueOf(timeSpentOnWebView));
        webViewAnalyticsAmazon.addAttribute("spaceOnScreen", "width=" + spaceOnScreenWidth + " height=" + spaceOnScreenHeight);
        webViewAnalyticsAmazon.addAttribute("url", destinationUrl);
        webViewAnalyticsAmazon.addAttribute("videoID", videoId);
        webViewAnalyticsAmazon.addAttribute("partnerKey", partnerApiKey);
        webViewAnalyticsAmazon.addAttribute("sessionId", dataManager.getUniqueSessionId());
        amazonAnalytics.getEventClient().recordEvent(webViewAnalyticsAmazon);

        FenvarixLog.e(logTag, "webViewAmazonAnalytics: " + webViewAnalyticsAmazon.getAllAttributes().toString());
    }


    /**
     * The DummyView goes to the root of the view hierarchy, not into this view.
     */
    private void addDummyView() {

        DummyView dummyView = new DummyView(context);

		ViewGroup container = (ViewGroup)((FenvarixAdView) this).getRootView();

		container.addView(dummyView);
    }

    /**
     * Method to add the hiding view, a black layout holding a progress bar, to the fenvarix view;
     * it covers the view while the player is seeking
     */
    private void addHidingView() {

        // The catch keeps a second add, which Android rejects for a view that already has a
        // parent, from escaping.
        try {
            hidingLayout.addView(progressBar);
            addView(hidingLayout);
        } catch (Exception e) {
            FenvarixLog.e(logTag, "Exception addHidingViewToFenvarixView: " + e.toString());
            DebugLog.e(logTag, "Exception addHidingViewToFenvarixView: " + e.toString());
        }
    }

    /**
     * API 14 is the floor. Below it, setUp stops after installing the crash handler, and the
     * player and tap entry points return at once.
     */
    private boolean isApiSupported() {

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }


    /**
     * Runs play and pause on the main looper for hosts that declared a ready state. Exceptions
     * from the player are logged and dropped.
     */
    private class PlayerControlHandler extends Handler
    {
        public PlayerControlHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY:
                    try {
                        viewControls.playPlayer();
                    }
                    catch (Exception e) {
                        FenvarixLog.e(logTag, "Exception PLAY: " + e.toString());
                    }
                    break;
                case PAUSE:
                    try {
                        viewControls.pausePlayer();
                    }
                    catch (Exception e) {
                        FenvarixLog.e(logTag, "Exception PAUSE: " + e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts Countly with the given app key and the device's ANDROID_ID, and turns its logging on
     * in test mode.
     */
    private void initCountly(String countlyAppKey) {
        countlyEnabled = true;
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        FenvarixCountly.sharedInstance().init(context, "https://analytics.adsdk.example", countlyAppKey, deviceId);
        FenvarixCountly.sharedInstance().setLoggingEnabled(FenvarixLog.getFenvarixTestStatus());
    }

    /**
     * Method to set the objects tag
     *
     * @param tag
     */
    public void setObjectsTag(String tag) {

        // Stored in DFPUrlManager for building object ad requests; it takes effect for fetches
        // started afterwards.
        DFPUrlManager.setObjectsTag(tag);
    }

    /**
     * Methodto set the posters tag
     *
     * @param tag
     */
    public void setPostersTag(String tag) {

        DFPUrlManager.setPostersTag(tag);
    }

    /**
     * Method to set the tickers tag
     *
     * @param tag
     */
    public void setTickersTag(String tag) {

        DFPUrlManager.setTickersTag(tag);
    }

    /**
     * Method to set the custom targetting params
     *
     * @param customTargetingParams a key-value datastructure of type object or array with the const tag for custom targetting
     */
    public void setCustomTargetingParams(Map<String, Object> customTargetingParams) {
        // Stores the params for DFP requests. They are reported at once if analytics is up, a
        // session id exists, they were not sent yet and setUp has supplied a partner key.
        // Otherwise setUpSdk reports them when it runs.
        DFPUrlManager.setCustomTargetingParams(customTargetingParams);
        if (amazonAnalytics != null && FenvarixCountly.sharedInstance() != null && dataManager.getUniqueSessionId() != null
                && !dataManager.getUniqueSessionId().isEmpty() && !customParamsSent) {

            if (partnerApiKey != null && !partnerApiKey.isEmpty()) {
                FenvarixLog.e(logTag, "calling customParamsAnalytics from setCustomParams()");
                sendCustomParamsAnalytics(DFPUrlManager.getCustomTargetingParams());
            }
        }
    }

    /**
     * Resource id passed to each browser opened by the standard action.
     */
    public void setCloseButtonDrawable(int drawable){

        this.closeButtonDrawable = drawable;
    }

    /*
    EventBus Subscribers
     */

    public void onEvent(MetadataFetchEvents messageEvent) {
        // Bus entry for connection events. onSocketConnect carries the session id as plain data
        // and is checked in its own if, before the else-if chain. The received events carry data
        // and sessionId in a map, except tracks, which carry data and the track type.
        if(messageEvent.geteventTag().equals("onSocketConnect")) {
            String sessionId = messageEvent.getData();
            FenvarixLog.e("event", "onSocketConnect messageEvent, sessionId:" + sessionId);
            onSocketConnect(sessionId);
        }
        if(messageEvent.geteventTag().equals("onMetadataReceived")) {
            HashMap<String,String> map = messageEvent.getDataMap();
            String data = map.get("data");
            String sessionId = map.get("sessionId");
            onMetadataReceived(data, sessionId);
        } else if(messageEvent.geteventTag().equals("onObjectsReceived")) {
            HashMap<String,String> map = messageEvent.getDataMap();
            String data = map.get("data");
            String sessionId = map.get("sessionId");
            onObjectsReceived(data, sessionId);
        } else if(messageEvent.geteventTag().equals("onPostersReceived")) {
            HashMap<String,String> map = messageEvent.getDataMap();
            String data = map.get("data");
            String sessionId = map.get("sessionId");
            onPostersReceived(data, sessionId);
        } else if(messageEvent.geteventTag().equals("onTickersReceived")) {
            HashMap<String,String> map = messageEvent.getDataMap();
            String data = map.get("data");
            String sessionId = map.get("sessionId");
            onTickersReceived(data, sessionId);
        } else if(messageEvent.geteventTag().equals("onTracksReceived")) {
            String type = messageEvent.getType();
            String data = messageEvent.getData();
            onTracksReceived(data, type);
        } else if(messageEvent.geteventTag().equals("onError")) {
            HashMap<String,String> map = messageEvent.getDataMap();
            FenvarixLog.e("event", "onError messageEvent sessionId: " + map.get("sessionId") + " data: " + map.get("errorMessage"));
            String type = messageEvent.getType();
            onError(type, map.get("errorMessage"), map.get("sessionId"));
        }
    }

    /**
     * Fetch failures go to analytics; successes carry the fetch event on to VAST parsing.
     */
    public void onEvent(VastAdFetcherEvents messageEvent) {
        FenvarixLog.e("onEvent", "vastFetcher isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onVastFetchFail(messageEvent.getData(),
                    messageEvent.getAdIndex(),
                    messageEvent.getAdType(),
                    messageEvent.getSpotId(),
                    messageEvent.getUrl(),
                    messageEvent.getResponseCode());
        else
            onVastFetchSuccess(messageEvent);

    }

    /**
     * The fetch event travels inside the parse result, so its index, type, spot, URL and response
     * code are recovered here for onVastDataParsed.
     */
    public void onEvent(VastParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "vastParser isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onVastParserFailure(messageEvent.getError());
        else {
            VastAdFetcherEvents vastAdFetcherEvent = messageEvent.getVastAdFetchEvent();

            onVastDataParsed(messageEvent.getAdImageUrl(),
                    messageEvent.getAdUnit(),
                    messageEvent.getVastFetchTime(),
                    vastAdFetcherEvent.getAdIndex(),
                    vastAdFetcherEvent.getAdType(),
                    vastAdFetcherEvent.getSpotId(),
                    vastAdFetcherEvent.getUrl(),
                    vastAdFetcherEvent.getResponseCode());
        }
    }

    /**
     * Download results carry the type and link index that locate the overlay in adViewsByType.
     */
    public void onEvent(DownloadAdImageEvents messageEvent) {
        FenvarixLog.e("onEvent", "downloadAdImage isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onAdImageDownloadFailure(messageEvent.getError());
        else
            onImageDownloadComplete(messageEvent.getAdImage(), messageEvent.getAdIndex(), messageEvent.getAdType());
    }

    /**
     * Routes the metadata parse outcome; a success builds the overlays once.
     */
    public void onEvent(MetaDataParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "metaDataParser isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onMetadataParseFailure(messageEvent.getError());
        else
            onMetadataParseSuccess(messageEvent.getMetaData());
    }

    public void onEvent(ObjectParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "objectParser isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onObjectsParseFailure(messageEvent.getError());
        else
            onObjectsParseSuccess(messageEvent.getAds());
    }

    public void onEvent(PosterParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "PosterParsr isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onPostersParseFailure(messageEvent.getError());
        else
            onPostersParseSuccess(messageEvent.getAds());
    }

    public void onEvent(TickerParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "TickerParsre isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onTickersParseFailure(messageEvent.getError());
        else
            onTickersParseSuccess(messageEvent.getAds());
    }

    /**
     * A complete flag marks the end of a spot's tracks. Otherwise the event holds one chunk of
     * points, whose frame number is passed on as the offset.
     */
    public void onEvent(TrackParserEvents messageEvent) {
        FenvarixLog.e("onEvent", "TrackParsre isFailed: " + messageEvent.isFailed());
        if(messageEvent.isFailed())
            onTracksParseFailure(messageEvent.getError());
        else {
            if(messageEvent.isComplete())
                onTracksParseComplete(messageEvent.getmOffset(),
                        messageEvent.getmSpotId(),
                        messageEvent.getmType());
            else
                onTracksParseSuccess(messageEvent.getmFrameNumber(),
                        messageEvent.getmPoints(),
                        messageEvent.getmSpotId(),
                        messageEvent.getmType());
        }
    }

    /**
     * Returns the shared analytics manager only when the caller passes an AdView; any other object
     * gets null.
     */
    public static MobileAnalyticsManager getAmazonAnalyticsInstance(Object object) {

        MobileAnalyticsManager mobileAnalyticsManager = null;

        if (object instanceof AdView) {
            mobileAnalyticsManager = amazonAnalytics;
        }
        return mobileAnalyticsManager;
    }
}
