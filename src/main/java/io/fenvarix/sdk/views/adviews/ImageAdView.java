/*
 * Draws an image ad over video with a FenvarixAnimation that repeats every 16 ms, and on each
 * repeat it recomputes the destination quad from per-frame corner points. startAnimating only
 * stores its arguments until the first layout. onLayout then registers a one-shot global layout
 * listener that calls it again. Each repeat reads the player position and turns it into a frame
 * number. It fades the view in or out, maps that frame's four corners into view coordinates, may
 * shrink the quad by a size ratio, and starts the impression trackers. No frame is shown until
 * setImageBitmap has marked the image downloaded.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.models.ads.PosterAd;
import io.fenvarix.sdk.models.ads.TickerAd;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

public class ImageAdView extends AdView {

    /**
     * Child view that shows the bitmap, stretched with FIT_XY to whatever bounds the animation
     * gives it.
     */
    ImageView imageView;
    protected boolean isImageDownloaded = false;
    /**
     * Fade level passed to setAlpha. Between clamps it can climb past 1 or drop below 0, and a
     * value under 0 marks a view that has fully faded out.
     */
    float blendAlpha = 0.0f;
    /**
     * Ad size divided by object size from ConfigurationManager. 0 means it has not been computed
     * yet, and only values strictly between 0 and 1 shrink the quad.
     */
    float sizeRatio = 0.0f;
    /**
     * Set once an ad for a requested spot is chosen. It is cleared when frame data runs out, so
     * the next visible stretch picks an ad again.
     */
    private boolean spotFound = false;
    double framePosition;
    protected long currentPosition;
    protected long mAnimationFrameNumber;
    int destIndex;
    /**
     * Becomes true on the first onLayout. Before that the view bounds are unknown, so
     * startAnimating only records its arguments.
     */
    boolean layoutDone = false;
    private FenvarixAnimation animation;
    private Ad currentAd;
    /**
     * Records that startAnimating was requested, so the layout listener can replay the call once
     * the bounds exist.
     */
    boolean isAnimating = false;
    private ConversionMetrics conversionMetrics;
    long lastFrameNumber = 0;
    public ImageAdView(Context context, int id, int screenOrientation) {
        super(context, id, screenOrientation);
        initialize(context);
    }

    public ImageAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private final String logTag = "ImageAdView";

    /**
     * Builds the image child at a fixed 500 by 500, centred and hidden until the first animation
     * start callback. Its real on-screen shape comes from the animation's destination quad.
     */
    private void initialize(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(500, 500);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        if (DebugLog.debugMode)
            imageView.setBackgroundColor(Color.WHITE);
        addView(imageView);
    }

    // setter for imageDownloaded
    public void setImageDownloaded(boolean isImageDownloaded) {
        this.isImageDownloaded = isImageDownloaded;
    }

    // getter for imageDownloaded
    public boolean getImageDownloaded() {
        return isImageDownloaded;
    }

    // start animation
    public void startAnimating(double mVideoFrameRate, final ConversionMetrics metrics) {

        // These assignments run before the layout check, so the deferred replay from
        // notifyFetchCompleted reuses the same rate and metrics.
        isAnimating = true;

        this.mVideoFrameRate = mVideoFrameRate;

        this.conversionMetrics = metrics;

        if (!layoutDone)// if width and height not found then return
            return;

        // The source quad is this view's bounds as four x,y pairs, clockwise from top left. The
        // all-zero destination is replaced on the first repeat.
        animation = new FenvarixAnimation(new float[]{getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()},
                new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});

        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        // A 16 ms animation that repeats forever turns onAnimationRepeat into a per-tick callback
        // that follows the video.
        animation.setDuration(16L);
        animation.setRepeatCount(Animation.INFINITE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (playerControls != null) {
                    try {
                        // If this throws, the previous currentPosition is kept and the ad stays on
                        // the last known frame.
                        currentPosition = playerControls.getPlayerCurrentPosition();
                    } catch (Exception e) {
                        Log.e(logTag, "Exception getPlayerCurrentPosition onAnimationRepeat: " + e.toString());
                    }

                    // Frame numbers round up: a rate of 0.03 and a position of 1001 give 30.03,
                    // which becomes frame 31. Negative results are clamped to frame 0.
                    framePosition = ImageAdView.this.mVideoFrameRate * currentPosition;
                    mAnimationFrameNumber = (long) (Math.ceil(framePosition));

                    if (mAnimationFrameNumber < 0)
                        mAnimationFrameNumber = 0;

                    // The frame BLEND_OUT_FRAMES ahead must also pass, so the fade-out in the else
                    // branch starts that many frames before the tracked data ends.
                    if (UtilityMethods.checkFrameNull(cornerPointsForAnimation, mAnimationFrameNumber) &&
                            UtilityMethods.checkFrameNull(cornerPointsForAnimation, mAnimationFrameNumber + BLEND_OUT_FRAMES)
                            && isImageDownloaded) {

                        if (!spotFound) {
                            // Picks the first ad, in spotIds order, whose spot matches and whose
                            // end frame is still after the current frame. The choice holds until
                            // spotFound is cleared.
                            for (String s : spotIds) {
                                for (Ad adObject : adObjects) {
                                    if (s.equals(adObject.getSpotId())) {
                                        if (mAnimationFrameNumber < adObject.getEndFrame()) {
                                            currentAd = null;
                                            currentAd = adObject;
                                            spotFound = true;
                                            break;
                                        }
                                    }
                                }
                                if (spotFound) break;
                            }
                        }

                        // A START_TIME of -1 means no visible stretch is being timed. It is set on
                        // the first visible tick and added to timeOnScreen when the fade-out
                        // completes.
                        if (START_TIME == -1)
                            START_TIME = System.currentTimeMillis();

                        if (blendAlpha < 0)
                            blendAlpha = 0;

                        // Fades in by one increment per tick. Once past 1 the view is pinned at
                        // full opacity and blendAlpha stops growing.
                        if (blendAlpha <= 1) {
                            blendAlpha += BLEND_IN_INCREMENT;
                            ImageAdView.this.setAlpha(blendAlpha);
                            lastFrameNumber = mAnimationFrameNumber;
                        }

                        if (blendAlpha > 1)
                            ImageAdView.this.setAlpha(1);

                        mVideoQuartileLocations[checkVideoQuater()] = true;

                        // Static ads are not repositioned while visible unless the orientation changed
                        if (currentAd != null && currentAd.getType().equals("static") && isVisible && !orientationChanged)
                            return;

                        // Makes PosterAdView move its close button on that button's next tick.
                        shouldCloseButtonReposition = true;
                        isVisible = true;

                        destIndex = 0;
                        float newX, newY;
                        float cornerX, cornerY;


                        // Each corner is scaled by the conversion ratio, then shifted by half the
                        // difference between the screen size and the surface size. For example, a
                        // width of 1920 against a surface width of 1600 adds 160 to x. Corner i is
                        // stored at indices 2i and 2i+1.
                        for (int i = 0; i < 4; i++) {
                            cornerX = cornerPointsForAnimation.get(mAnimationFrameNumber).get(i).get(0).floatValue();
                            cornerY = cornerPointsForAnimation.get(mAnimationFrameNumber).get(i).get(1).floatValue();

                            newX = (float) (cornerX * metrics.getScaleRatio());
                            newY = (float) (cornerY * metrics.getScaleRatio());
                            newX += ((metrics.getCurrentOrientationWidthValue() / 2) - (metrics.getSurfaceViewWidth() / 2.0));
                            newY += ((metrics.getCurrentOrientationHeightValue() / 2) - (metrics.getSurfaceViewHeight() / 2.0));

                            destForAnimation[destIndex] = newX;
                            destForAnimation[++destIndex] = newY;
                            destIndex++;
                        }

                        // Runs only after an orientation change, with the freshly converted quad
                        // but before the size-ratio shrink below.
                        if (orientationChanged) {
                            orientationChanged = false;
                            listener.onCoordinatesConversionComplete(ImageAdView.this);
                        }

                        // set ad dimensions
                        if (!areAdViewDimensionsFound) {
                            // Width is corner 1 x minus corner 0 x, and height is corner 2 y minus
                            // corner 0 y. Both are taken on the first visible tick only.
                            mAdViewDimensions[0] = destForAnimation[2] - destForAnimation[0];
                            mAdViewDimensions[1] = destForAnimation[5] - destForAnimation[1];
                            areAdViewDimensionsFound = true;
                        }

                        // The ratio is computed only when the first ad is neither a ticker nor a
                        // poster and an ad unit exists. Otherwise sizeRatio stays 0 and the quad
                        // is left as converted.
                        if (sizeRatio == 0 && !(getAdObjects().get(0) instanceof TickerAd) && !(getAdObjects().get(0) instanceof PosterAd)) {
                            float point1 = ConfigurationManager.getInstance().getValueForObjectSize(getAdObjects().get(0).getSize());
                            if (getAdUnit() != null) {
                                float point2 = ConfigurationManager.getInstance().getValueForObjectSize(getAdUnit().getAdSize());
                                sizeRatio = point2 / point1;
                            }
                        }

                        if (sizeRatio > 0 && sizeRatio < 1) {
                            // Shrinks toward the bottom-left corner. With corner 3 at y 300,
                            // corner 0 at y 100 and a ratio of 0.5, the top edge moves to 200.
                            // With corner 3 at x 50 and corner 2 at x 250, the right edge moves to
                            // 150. Corner 1 then becomes the new top-right point.
                            destForAnimation[1] = destForAnimation[7] - (destForAnimation[7] - destForAnimation[1]) * sizeRatio;
                            destForAnimation[4] = destForAnimation[6] + (destForAnimation[4] - destForAnimation[6]) * sizeRatio;

                            destForAnimation[2] = destForAnimation[4];
                            destForAnimation[3] = destForAnimation[1];
                        }

                        ImageAdView.this.animation.setAnimationDestinationRect(destForAnimation);

                        // Tracker calls run on a new thread, away from the animation callback. A
                        // thread is started on each tick until the ad unit reports its impression
                        // as called.
                        if (adUnit != null && !adUnit.isAdImpressionCalled()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    callTrackerUrls(adUnit);
                                }
                            }).start();
                        }
                    } else {
                        // When frame data runs out, the view fades out one step per tick. Once
                        // alpha falls below zero, the quad moves to destForHiding and the visible
                        // time is added to timeOnScreen.
                        isVisible = false;
                        spotFound = false;
                        if (blendAlpha > 1) {
                            blendAlpha = 1;
                        }
                        if (blendAlpha >= 0) {
                            blendAlpha -= BLEND_OUT_INCREMENT;
                            ImageAdView.this.setAlpha(blendAlpha);
                        } else {
                            ImageAdView.this.setAlpha(0);
                            ImageAdView.this.animation.setAnimationDestinationRect(destForHiding);
                            if (START_TIME != -1) {
                                timeOnScreen += (System.currentTimeMillis() - START_TIME);
                                START_TIME = -1;
                            }
                        }
                    }
                }
            }
        });

        startAnimation(animation);
    }

    /**
     * Marking the image downloaded is what lets the animation ticks start showing the ad.
     */
    public void setImageBitmap(Bitmap bitmap) {
        setImageDownloaded(true);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout triggers the deferred start. Later layouts leave the running
        // animation alone.
        if (!layoutDone) {
            layoutDone = true;
            notifyFetchCompleted();
        }
    }

    private void notifyFetchCompleted() {
        // The listener removes itself on its first callback, using the pre-Jelly Bean method name
        // on older platforms, so each call here replays startAnimating at most once.
        final ViewTreeObserver observer = getViewTreeObserver();
        observer
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                            observer.removeGlobalOnLayoutListener(this);
                        else
                            observer.removeOnGlobalLayoutListener(this);

                        if (isAnimating)
                            startAnimating(mVideoFrameRate, conversionMetrics);
                    }
                });
    }

}
