/*
 * Full-screen RelativeLayout that shows a FenvarixWebView inside a card, with a close button
 * aligned to the card's top-left corner. loadFenvarixBrowser loads a URL and animates the view in.
 * By default it scales up from a touch pivot. If squareBrowser was called first, it slides in from
 * the right edge in landscape or the bottom edge in portrait. closeFenvarixBrowser plays the
 * reverse animation; when it ends, the listener is notified and the web view and close button are
 * released. Redirects reported by the web view are forwarded to the listener, which
 * setIngrianBrowserListener must set before any redirect or close.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Generic Fenvarix Browser class for internal use.
 */
public class FenvarixBrowser extends RelativeLayout implements FenvarixWebView.FenvarixWebviewEventsListener {

    private FenvarixWebView webView;
    /**
     * Static, so it reflects the most recent open or close across all instances. It starts true,
     * becomes false on load, and returns to true when a close animation ends or
     * setFenvarixWebViewClosed is called.
     */
    static boolean fenvarixWebViewClosed = true;
    private Context context;
    RelativeLayout.LayoutParams cardViewParams;
    private OnFenvarixBrowserListener listener;

    /**
     * Set only by squareBrowser and never reset; it selects the slide animations and edge pinning
     * instead of the pivot scale animation.
     */
    boolean squareMode = false;
    /**
     * Pivots are fractions of this view's own size (RELATIVE_TO_SELF); for example, 0.5f and 0.5f
     * scale from the center.
     */
    float pivotX;
    float pivotY;

    private String title = "FENVARIX BROWSER";

    DisplayMetrics displayMetrics;
    MyCardView cardView;
    /**
     * closeButtonSize is in dp and is scaled by density into pixels. cardPadding is applied to the
     * card as raw pixels and is also halved and scaled in the pre-Lollipop margin.
     */
    int closeButtonSize = 28;
    int cardPadding = 30;

    private ProgressBar progressBar;

    ImageView closeButton;
    RelativeLayout.LayoutParams closeButtonParams;

    /**
     * Set to 500 ms in square mode or 250 ms in scale mode when loading, and reused by the close
     * animation.
     */
    int animationDuration;

    public FenvarixBrowser(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public FenvarixBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public FenvarixBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews(){

        displayMetrics = context.getResources().getDisplayMetrics();
        setFocusable(false);
        
        webView = new FenvarixWebView(context, 1994);
        webView.setFenvarixWebViewEventListener(this);
        webView.disableZoomingControl();

        cardView = new MyCardView(context);
        // The close button's alignment rules read this id, so it must be set before those rules
        // are added.
        cardView.setId(1995);
        cardView.setCardElevation(dpToPx(10));
        cardView.setMaxCardElevation(dpToPx(10));
        cardView.setUseCompatPadding(true);
        cardView.setFocusable(false);
        cardView.setCardBackgroundColor(Color.BLUE);
        cardView.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
        cardView.addView(webView.getWebviewInstance());
        cardView.setRadius(0);

        cardView.setPreventCornerOverlap(false);

        cardViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cardView.setLayoutParams(cardViewParams);

        addView(cardView, cardViewParams);

        closeButton = new ImageView(context);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

        // Example: 28 dp at density 2.0 gives a 56 by 56 pixel button.
        closeButtonParams = new RelativeLayout.LayoutParams(
                scaleByDensity(closeButtonSize, displayMetrics.density)
                ,
                scaleByDensity(closeButtonSize, displayMetrics.density)
        );

        closeButtonParams.addRule(RelativeLayout.ALIGN_LEFT, cardView.getId());
        closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, cardView.getId());

        closeButton.setLayoutParams(closeButtonParams);
        addView(closeButton);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                closeFenvarixBrowser();

            }
        });

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);

        // From Lollipop on, elevation equal to the card's 10 dp keeps the button drawn over the
        // card. Before that, a margin offsets it instead; at density 2.0 the margin is |28 - 30| =
        // 2 pixels on the left and top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Lollipop and above: lift the close button with elevation
            closeButton.setElevation(dpToPx(10));
        } else{
            //Before lollipop: offset the close button with margins
            closeButtonParams.leftMargin = Math.abs(
                    scaleByDensity(closeButtonSize / 2, displayMetrics.density)
                            - scaleByDensity(cardPadding / 2, displayMetrics.density));
            closeButtonParams.topMargin = Math.abs(
                    scaleByDensity(closeButtonSize / 2, displayMetrics.density)
                            - scaleByDensity(cardPadding / 2, displayMetrics.density));
        }

    }

    /**
     * Truncates toward zero; for example, 15 at density 1.5 gives 22, not 22.5.
     */
    private int scaleByDensity(int value, float density){

        return (int)(value * density);

    }

    /**
     * Must be called before loadFenvarixBrowser to affect the open animation.
     */
    public void squareBrowser(){

        squareMode = true;

    }

    /**
     * This allows publisher to load their browser.
     * @param url : url to load
     * @param pivotX pivot to get x position of touch event
     * @param pivotY pivot to get y position of touch event
     */
    public void loadFenvarixBrowser(String url, float pivotX, float pivotY){

        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Stays false until a close animation finishes.
        fenvarixWebViewClosed = false;
        this.pivotX = pivotX;
        this.pivotY = pivotY;

        webView.getWebviewInstance().loadUrl(url);

        Animation openAnimation;

        if(squareMode){

            animationDuration = 500;

            // Landscape pins the card to the right edge and slides it in from one full width to
            // the right. The negative 10 dp right padding and the -1 margin push it slightly past
            // that edge.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                this.setPadding(0,0,-this.dpToPx(10),0);
                cardViewParams.rightMargin = -1;
                openAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
            }else{

                // Portrait uses the same pattern on the bottom edge, sliding up from one full
                // height below.
                this.setPadding(0,0,0,-this.dpToPx(10));
                cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                cardViewParams.bottomMargin = -1;
                openAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0);
            }


        }else{

            setLayerType(LAYER_TYPE_SOFTWARE, null);
            this.webView.getWebviewInstance().setLayerType(LAYER_TYPE_SOFTWARE, null);
            animationDuration = 250;
            // Grows from zero to full size around the touch pivot; for example, pivot (1, 0) grows
            // out of the top-right corner.
            openAnimation = new ScaleAnimation(
                    0, 1, 0, 1,
                    Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY
            );
        }

        // Keeps the final frame applied after the animation ends, so the view stays at full size.
        openAnimation.setFillAfter(true);
        openAnimation.setDuration(animationDuration);

        startAnimation(openAnimation);
        setVisibility(VISIBLE);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-pins the card for the new orientation in either mode. Rules added for an earlier
        // orientation remain, because addRule does not remove them.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

            cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.setPadding(0,0,-this.dpToPx(10),0);

        }else{

            cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.setPadding(0,0,0,-this.dpToPx(10));

        }
    }

    /***
     * This allows publisher to close the browser.
     * all the animation and other tasks will be performed.
     * onClose() will be called in app.
     */
    public void closeFenvarixBrowser(){

        setEnabled(false);

        if(webView != null){

            // webView is null once a previous close has finished, so this check skips pausing in
            // that case.
            webView.getWebviewInstance().onPause();

        }

        Animation closeAnimation;

        if(squareMode){

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

                cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                // Slides right by one full width, mirroring the landscape open animation.
                closeAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        1, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0);
            }else{

                cardViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                // Slides down by one full height, mirroring the portrait open animation.
                closeAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1);
            }

        }else{

            // Shrinks to zero toward the same pivot that the open animation used.
            closeAnimation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY);

        }

        closeAnimation.setFillAfter(true);
        // animationDuration is set only in loadFenvarixBrowser, so closing before any load runs
        // with 0, which is instant.
        closeAnimation.setDuration(animationDuration);
        startAnimation(closeAnimation);

        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // Requires a listener to be set. After this handler runs, webView and closeButton
                // are null, so loadFenvarixBrowser and setCloseButtonImage cannot be used again on
                // this instance.
                listener.onClose();

                fenvarixWebViewClosed = true;
                webView = null;
                closeButton = null;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

    }

    /**
     * Reads the platform status_bar_height dimension in pixels, or returns 0 when that resource id
     * is not found.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The caller's array needs at least two elements; it receives the card's x and y positions on
     * screen.
     */
    public void getFenvarixBrowserCoords(int locationOnScreen[]){

        cardView.getLocationOnScreen(locationOnScreen);

    }

    @Override
    public void onRedirection(String urlOfTheRedirection) {
        listener.onRedirection(urlOfTheRedirection);
    }

    @Override
    public void onPageStartedLoading() {

    }

    @Override
    public void onPageFinishedLoading() {

    }

    public void setCloseButtonImage(int resId){

        closeButton.setImageResource(resId);

    }

    public interface OnFenvarixBrowserListener{
        void onClose();
        void onRedirection(String url);
    }

    public class MyCardView extends CardView{

        public MyCardView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // Measures the card as a square: landscape uses the height spec for both sides, and
            // portrait uses the width spec. For example, a 1080 by 1920 portrait parent gives a
            // 1080 by 1080 card.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            else
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);

        }
    }

    public static boolean isFenvarixWebViewClosed(){
        return fenvarixWebViewClosed;
    }

    /**
     * Only sets the shared flag; it does not animate or change any view.
     */
    public static void setFenvarixWebViewClosed(){
        fenvarixWebViewClosed = true;
    }

    public void setIngrianBrowserListener(OnFenvarixBrowserListener listener){

        this.listener = listener;

    }

    /**
     * Truncates like scaleByDensity; for example, 10 dp at density 2.75 gives 27 pixels.
     */
    private int dpToPx(int dp){

        return (int) (getResources().getDisplayMetrics().density * dp);

    }
}
