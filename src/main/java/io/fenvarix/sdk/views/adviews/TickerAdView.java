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
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.models.ConversionMetrics;
import io.fenvarix.sdk.models.ads.Ad;
import io.fenvarix.sdk.util.UtilityMethods;
import io.fenvarix.sdk.views.TickerView;

/**
 * Used to show ticker ads
 * Can represent text/image based 
 *
 */
public class TickerAdView extends AdView {
	
	public static final int TICKER_TYPE_TEXT = 1;
	public static final int TICKER_TYPE_IMAGE = 2;
	
	TickerView tickerView;
	ImageView imageView;
	long playerPosition;
	long currentFrame;
	long lastFrame;
	double scaledPosition;
	double timeScale ;
	float blendAlpha ;
	FenvarixAnimation animation;
	int destIndex ;
	private Ad currentAd;
	private ConversionMetrics metrics;
	private final String logTag="AdView";
	boolean tickerStarted=false;
	private boolean adSelected=false;
	
	/**Used to find if the layout of the animation view is successful*/
	boolean layoutDone=false;
	
	/** Used to decide to start animating again or not
	 *	startAnimating is called later if this is set to true 
	 */
	boolean animating=false;
	
	/**Flag used to check if the image(shown if the ticker is image type) is downloaded*/
	protected boolean isImageDownloaded=false;
	
	/**
	 * -1 means no ticker type has been set.
	 */
	private int tickerType=-1;
	
	public TickerAdView(Context context, int surfaceViewWidth,
			int surfaceViewHeight) {
		super(context, surfaceViewWidth, surfaceViewHeight);
		initialize(context);
	}

    public TickerAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }
    
    public TickerAdView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initialize(context);
    }
    
    private void initialize(Context mContext){
    	mAdViewType = "Ticker";
    	mAdTrackEvent = "getTickerTrack";
    	this.mContext = mContext;
    	setLayoutParams(new RelativeLayout.LayoutParams(500 , 100));
    			
    	tickerView = new TickerView(this.mContext, "#ffffff", "#000000","");
    	tickerView.setVisibility(View.GONE);
    	tickerView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
    	
    	addView(tickerView);
    	
    	imageView = new ImageView(mContext);
    	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    	imageView.setVisibility(View.GONE);
    	android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(500,500);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	imageView.setLayoutParams(params);
    	if(DebugLog.debugMode){
    		imageView.setBackgroundColor(Color.WHITE);
    	}
    	addView(imageView);
    }

    public void setFont(String font){
    	this.tickerView.setFont(font);
    }
    
    /**
     * Values other than the two types are ignored. Both children are then kept, and tickerType
     * stays -1.
     */
    public void setTickerType(int tickerType) {
    	if (tickerType == TICKER_TYPE_IMAGE) {
    		FenvarixLog.e("ImageTicker","type: image");
    		this.tickerType = TICKER_TYPE_IMAGE;
    		removeView(this.tickerView);
    	}else if (tickerType == TICKER_TYPE_TEXT) {
    		FenvarixLog.e("ImageTicker","type: text");
			this.tickerType = TICKER_TYPE_TEXT;
			removeView(this.imageView);
		}
    	
	}
    
    public void setImageDownloaded(boolean imageDownloaded){
    	isImageDownloaded=imageDownloaded;
    }
    
    public boolean getImageDownloaded(){
    	return isImageDownloaded;
    }
    
    public void setImageBitmap(Bitmap bitmap) {
    	FenvarixLog.e("ImageTicker","bit map set");
    	// With no type set, the bitmap is dropped.
    	if (this.tickerType == TICKER_TYPE_IMAGE) {
    		setImageDownloaded(true);
            this.imageView.setImageBitmap(bitmap);
		}
    	if (this.tickerType == TICKER_TYPE_TEXT) {
    		this.tickerView.setBackgroundImage(bitmap);
    	}
	}
    
    public void setTickerAppearance(String backgroundColor , String textColor, String font){
    	this.tickerView.setAppearance(backgroundColor, textColor, font);
    }
    
    public void setAnimationDirection(int direction){
    	tickerView.setDirection(direction);
    }
    
    public void setText(String text){
    	tickerView.setText(text);
    	// Either this flag or isImageDownloaded is needed before any frame shows the ad.
    	isDataReady=true;
    }
    
    /**
	 * Starts the animation used for ticker view and sets it up
	 * @param time scale
	 * @param metrics for conversion animation coordinates 
	 */
	public void startAnimating(double time, final ConversionMetrics metrics) {
		animating=true;
		timeScale = time;
		mVideoFrameRate = time;
		this.metrics=metrics;
		
		FenvarixLog.e(logTag, "start animating ticker");
    	
    	// The source rect is the view's current bounds, so this must run after layout. The zero
    	// destination is replaced on each repeat by setAnimationDestinationRect.
    	animation = new FenvarixAnimation(new float[]{
    			getLeft(),getTop(),getRight(),getTop() ,getRight(),getBottom(),getLeft(),getBottom()} ,
    			new float[]{0,0,0,0,0,0,0,0});
		//ensures that the animation is persistent
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		// With a 16 ms duration and infinite repeats, onAnimationRepeat runs about once per 16 ms,
		// and that callback is where the player position is polled and the ad is moved.
		animation.setDuration(16);
		animation.setRepeatCount(Animation.INFINITE);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Both children were created GONE, so they are shown once the animation begins.
				tickerView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				if(playerControls!=null){
					try{
						// If this call throws, playerPosition keeps its last value, so the frame
						// is computed from the last good position.
						playerPosition = playerControls.getPlayerCurrentPosition();
					}catch(Exception e){
						Log.e("AdView", "Exception getPlayerCurrentPosition Error: " + e.toString());
					}
				
					//frames
					scaledPosition = timeScale * playerPosition;
					
					// calculate the current frame 
					currentFrame = (long) Math.ceil(scaledPosition);
					//don't want the animation to look at any frames before the the actual start frame
					if(currentFrame < 0){
						// The ceiling of timeScale times position gives the frame. For example,
						// 0.03 times 1010 is 30.3, which becomes frame 31.
						currentFrame=0;
					}
					
					//if all the data is found and if there are non-null corner points for the frame which is being shown and the next few frames
					// algorithm to blend out the image before it starts animating to the next destination
					if((UtilityMethods.checkFrameNull(cornerPointsForAnimation, currentFrame) && UtilityMethods.checkFrameNull(cornerPointsForAnimation, currentFrame + BLEND_OUT_FRAMES) && (isDataReady || isImageDownloaded))){
						//if no ad is selected yet, pick the first one whose spot matches and has not ended
						if(!adSelected){
							// The order of spotIds sets priority. The first spot that has an ad
							// whose end frame is still ahead wins.
							for(String spotId:spotIds){
								for(Ad ad:adObjects){
									if(spotId.equals(ad.getSpotId())){
										//check frames
										if(currentFrame < ad.getEndFrame()){
											currentAd = null;
											currentAd = ad;
											adSelected = true;
											break;
										}	
									}

								}
						
								// The inner break only leaves the ad loop, so this break stops the
								// spot loop too.
								if(adSelected){
									break;
								}
							}
						}
					
						// START_TIME -1 means no visible span is open. It is closed, and its
						// length is added to timeOnScreen, only once the ad has fully faded out.
						if(START_TIME == -1)
							START_TIME = System.currentTimeMillis();
						
						//negative values are not allowed
						if(blendAlpha < 0){
							blendAlpha = 0;
						}
						//alpha is in the 0 to 1 range, so 1 is set as the max opacity
						if(blendAlpha <= 1){
							// increase alpha at the BLEND_IN_INCREMENT rate
							blendAlpha += BLEND_IN_INCREMENT;
							// The field can rise above 1 by up to one increment. The view's alpha
							// is clamped just below, but the field itself is not.
							setAlpha(blendAlpha);
							// set the current frame as the last frame drawn
							lastFrame = currentFrame;
						}
						
						if(blendAlpha > 1){
							setAlpha(1);
						}
						
						mVideoQuartileLocations[checkVideoQuater()] = true;
						
						
						// reposition unless a static ad is already shown in place
						if(currentAd == null || !currentAd.getType().equals("static") || !isVisible || orientationChanged || !tickerStarted ){
							isVisible = true;
							
							//reset the coordinates for the animation
							destIndex =0;
							// Corner i writes x to index 2i and y to index 2i+1, so the four
							// corners fill indices 0 to 7.
							for(int i = 0; i<4 ; i++){
								//starts with the current frame
								float left = cornerPointsForAnimation.get(currentFrame).get(i).get(0).floatValue();
								float top = cornerPointsForAnimation.get(currentFrame).get(i).get(1).floatValue();
								
								//scale the points 
								left = (float) (left * metrics.getScaleRatio());
								// Points are scaled first, then shifted by half the size
								// difference. For example, an orientation width of 1920 with a
								// surface width of 1280 adds 320 to x.
								top = (float) (top * metrics.getScaleRatio());
								
								//shift back to the screen frame of reference
								left +=  (metrics.getCurrentOrientationWidthValue() / 2 - metrics.getSurfaceViewWidth() / 2.0);
								top += ((metrics.getCurrentOrientationHeightValue() / 2 - metrics.getSurfaceViewHeight() / 2.0));
								
								destForAnimation[destIndex] = left;
								destForAnimation[++destIndex] = top;
								
								destIndex++;								
							}
						
							// Width is corner 1 x minus corner 0 x, and height is corner 2 y minus
							// corner 0 y. They are measured only from the first positioned frame.
							if(!areAdViewDimensionsFound){
								//current width:
								mAdViewDimensions[0] = destForAnimation[2] - destForAnimation[0];
								//current height:
								mAdViewDimensions[1] = destForAnimation[5] - destForAnimation[1];
								areAdViewDimensionsFound=true;
							}
							
								TickerAdView.this.animation.setAnimationDestinationRect(destForAnimation);
								
								//start the animation for the ticker view if it is not started already and the animation object is not null
								if(!tickerStarted && tickerView.getAnim()!=null){
									// The ticker is sized from the measured ad width before it
									// starts. tickerStarted keeps this to a single start.
									tickerView.setTickerViewWidth((int)mAdViewDimensions[0]);
									tickerView.startAnimation();
									tickerStarted=true;
								}
								
								//start the animator once to change the location of the text in the ticker view and reset the ticker view
								if(orientationChanged){
									orientationChanged=false;
									listener.onCoordinatesConversionComplete(TickerAdView.this);
									tickerView.stopAnimation();
									// The ticker restarts after a rotation only if a direction was
									// set, since -1 means none.
									if(tickerView.getAnimationDirection()!=-1){
										tickerView.setDirection(tickerView.getAnimationDirection());
										tickerView.setTickerViewWidth((int)mAdViewDimensions[0]);
										tickerView.startAnimation();
									}
								}
								
								if(adUnit != null && !adUnit.isAdImpressionCalled()){
									new Thread(new Runnable() {
										public void run() {
											callTrackerUrls(adUnit);
										}
									}).start();
								}
							
						}	
					}else{
						adSelected = false;
						isVisible = false;
						// Resetting the overshoot from blend-in makes the fade-out visible on the
						// very first step.
						if(blendAlpha > 1){
							blendAlpha = 1;
						}
						// no usable frame data, so the ad fades out
						if(blendAlpha >= 0){
							// The alpha may go just below 0 here. The blend-in branch resets it to
							// 0 later.
							blendAlpha -= BLEND_OUT_INCREMENT;
							setAlpha(blendAlpha);
						}else{
							// Only after the alpha drops below 0 is the view moved to
							// destForHiding and its screen time recorded.
							setAlpha(0);
							// if the ad is not to be shown, it is sent out of normal draw area
							TickerAdView.this.animation.setAnimationDestinationRect(destForHiding);
							//at the beginning if the player is not sending frames, start_time is -1, don't want to add anything in that case
							if(START_TIME != -1){
								timeOnScreen += (System.currentTimeMillis() - START_TIME);
								START_TIME = -1;
							}
						}
					}
					
				}
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		//start the animation that is just created
		startAnimation(animation);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// layoutDone ensures the global layout listener is registered only once.
		if(!layoutDone){
			layoutDone=true;
			notifyFetchCompleted();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void notifyFetchCompleted(){
		final ViewTreeObserver observer = getViewTreeObserver();
	        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {      
		    @Override
		    public void onGlobalLayout() {
		    	if(Build.VERSION.SDK_INT < 16){  
		    		// removeOnGlobalLayoutListener exists only from API 16 on, so older versions
		    		// use the deprecated name. The listener removes itself, so it runs once.
		    		observer.removeGlobalOnLayoutListener(this);  
		    	} else {  
		    		observer.removeOnGlobalLayoutListener(this);  
		    	}
		    	// If startAnimating ran before layout, the animation is rebuilt here with the
		    	// saved timeScale and metrics, now using real bounds.
		    	if(animating){
		    		startAnimating(timeScale, metrics);
		    	}
		    }
		});
	}
}
