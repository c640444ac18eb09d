/*
 * Poster ad that adds a close button next to the image and moves it with its own repeating 16 ms
 * animation. startAnimating runs the parent setup and then attaches the button to this view's
 * parent. On each tick it either places the button near the tracked ad or sends it to
 * destForHiding. It repositions only when the image animation has set shouldCloseButtonReposition,
 * and it reads the mAnimationFrameNumber that animation updates.
 */
package io.fenvarix.sdk.views.adviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import io.fenvarix.sdk.R;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.util.UtilityMethods;

public class PosterAdView extends ImageAdView {

	private ImageView closeButton;
	/**
	 * Destination quad for the close button, as four x,y pairs.
	 */
	float[] cancelFrameDest;
	int destIndex2;
	private FenvarixAnimation closeAnimation;

	public PosterAdView(Context context, int id, int screenOrientation) {
		super(context, id, screenOrientation);
		initialize(context);
	}

	public PosterAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PosterAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	/**
	 * The button starts hidden and unattached. It is added to the parent only in startAnimating.
	 */
	private void initialize(Context context) {
		mAdViewType = "Poster";
		mAdTrackEvent = "getPosterTrack";
		closeButton = new ImageView(context);
		closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
		closeButton.setVisibility(View.GONE);
		closeButton.setImageResource(R.drawable.close);
		cancelFrameDest = new float[8];
	}

	// start animation
	@Override
	public void startAnimating(double mVideoFrameRate, final ConversionMetrics metrics) {
		super.startAnimating(mVideoFrameRate, metrics);

		// Adding the button only when it has no parent keeps repeated startAnimating calls from
		// attaching it twice.
		if ((ViewGroup) getParent() != null && closeButton.getParent() == null)
			((ViewGroup) getParent()).addView(closeButton);

		// Built on every call, including one made before layout, because only the parent's setup
		// returns early.
		closeAnimation = new FenvarixAnimation(new float[] { getLeft(),
				getTop(), getRight(), getTop(), getRight(), getBottom(),
				getLeft(), getBottom() }, new float[] { 0f, 0f, 0f, 0f, 0f, 0f,
				0f, 0f });
		closeAnimation.setFillAfter(true);
		closeAnimation.setDuration(16L);
		closeAnimation.setRepeatCount(Animation.INFINITE);
		closeAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						setVisibility(View.VISIBLE);
						closeButton.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						if (UtilityMethods.checkFrameNull(cornerPointsForAnimation,
								mAnimationFrameNumber) && isImageDownloaded) {
							float newX, newY;
							float cornerX, cornerY;
							destIndex2 = 0;
							// The flag is consumed here, so the button moves only on ticks where
							// the image animation asked for it.
							if (shouldCloseButtonReposition) {
								shouldCloseButtonReposition = false;

								// Every pass reads corner 0, so all four pairs hold that corner's
								// converted point. The offsets below spread it into a square that
								// runs from 24 above and left of the point to 79 below and right
								// of it.
								for (int i = 0; i < 4; i++) {
									cornerX = cornerPointsForAnimation
											.get(mAnimationFrameNumber)
											.get(0).get(0).floatValue();
									cornerY = cornerPointsForAnimation
											.get(mAnimationFrameNumber)
											.get(0).get(1).floatValue();

									newX = (float) (cornerX * metrics
											.getScaleRatio());
									newY = (float) (cornerY * metrics
											.getScaleRatio());
									newX = (float) (newX + metrics
											.getCurrentOrientationWidthValue() / 2 - metrics
											.getSurfaceViewWidth() / 2.0);
									newY = (float) (newY + metrics
											.getCurrentOrientationHeightValue() / 2 - metrics
											.getSurfaceViewHeight() / 2.0);

									cancelFrameDest[destIndex2] = newX;
									cancelFrameDest[++destIndex2] = newY;
									destIndex2++;
								}
								cancelFrameDest[0] -= 24;
								cancelFrameDest[1] -= 24;
								cancelFrameDest[2] += 79;
								cancelFrameDest[3] -= 24;
								cancelFrameDest[4] += 79;
								cancelFrameDest[5] += 79;
								cancelFrameDest[6] -= 24;
								cancelFrameDest[7] += 79;

								closeAnimation
										.setAnimationDestinationRect(cancelFrameDest);
							}
						} else {
							// Without frame data or a downloaded image, the button goes to the
							// hiding quad.
							closeAnimation
									.setAnimationDestinationRect(destForHiding);
						}
					}
				});
		closeButton.startAnimation(closeAnimation);
	}

	public void setClosButtonImageResource(int resourceId) {
		closeButton.setImageResource(resourceId);
	}

	public float[] getCancelFrameDest() {
		return cancelFrameDest;
	}

	/**
	 * Stops this view's animation through clearAnimation and hides the close button.
	 */
	public void setCancelled(boolean setCancelled) {
		clearAnimation();
		closeButton.setVisibility(View.GONE);
	}

	/**
	 * Stores the array reference itself. The repositioning code writes indices 0 to 7 into it.
	 */
	public void setCancelFrameDest(float[] cancelFrameDest) {
		this.cancelFrameDest = cancelFrameDest;
	}
}
