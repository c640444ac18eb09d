/*
 * Drives a RecyclerView of headline, show or video items, with an optional large top item and
 * inline banner ads. getItemViewType picks the top layout for position 0 when enableTopItemView is
 * set, and onCreateViewHolder inflates the matching layout. The holder then finds and styles only
 * the views that layout contains. Binding fills either the top wallpaper item or a regular row,
 * and a null entry in the list marks an ad slot that gets a banner at positions 2 and 11. Image
 * sizes come from AppData per item type, and images load through the loader the caller context
 * provides.
 */
package com.pelnodor.neo.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.pelnodor.neo.AppData;
import com.pelnodor.neo.R;
import com.pelnodor.neo.data.BaseAdapterItem;
import com.pelnodor.neo.data.Headline;
import com.pelnodor.neo.data.Video;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
	
	/**
	 * View type codes; any value other than TOP_ITEM_VIEW is created and bound as a regular row.
	 */
	private class VIEW_TYPES {
        public static final int TOP_ITEM_VIEW = 1;
        public static final int ITEM_VIEW = 2;
    }

	private ArrayList<BaseAdapterItem> dataItems;
    /**
     * Layout resources inflated for regular rows and for the top item respectively.
     */
    private int itemLayout;
    private int topItemLayout;
    /**
     * Read on every type lookup and bind, so changing it needs a data change notice before
     * position 0 is re-inflated with the other layout.
     */
    public Boolean enableTopItemView = false;
    /**
     * Must implement ImageLoader.ImageLoaderProvider, because binding casts it to get the image
     * loader; it also supplies fonts, image sizes and ad sizes.
     */
    private Context callerContext;
 
    public RecyclerViewAdapter(Context context, int topItemLayout, int itemLayout, ArrayList<BaseAdapterItem> dataItems, Boolean enableTopItemView) {
        this.dataItems = dataItems;
        this.itemLayout = itemLayout;
        this.topItemLayout = topItemLayout;
        this.enableTopItemView = enableTopItemView;
        this.callerContext = context;
    }
    
	/**
	 * Receives the clicked row view and the row's position at click time.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
	
	private OnItemClickListener mItemClickListener;

	public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}
    
	/**
	 * Holds the views of one row. Views absent from the inflated layout stay null, and binding
	 * checks the optional ones before use. The two ad view fields keep a created banner with the
	 * holder, so a recycled holder does not build a new one.
	 */
	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
 
        protected TextView itemTextView;
        protected NetworkImageView itemImageView;
        protected TextView itemDateView;
        protected TextView itemVideoDateView;
        protected TextView itemVideoDuration;
        protected RelativeLayout headlineContainer;
        protected TextView countView;
        protected PublisherAdView headlineAdView_fst;
        protected PublisherAdView headlineAdView_sec;
        protected NetworkImageView wallpaperImageView;
        protected LinearLayout adsContainer;
 
        public ViewHolder(View itemView, int itemType, Context callerContext, int position) {
 
            super(itemView);
            // Top layouts must contain a thumbnail view; the title view is optional and checked.
            if(itemType == VIEW_TYPES.TOP_ITEM_VIEW){
            	wallpaperImageView = (NetworkImageView) itemView.findViewById(R.id.thumbnail);
            	wallpaperImageView.setDefaultImageResId(R.drawable.ic_placeholder_large);
            	wallpaperImageView.setErrorImageResId(R.drawable.ic_placeholder_large);
               
                itemTextView = (TextView) itemView.findViewById(R.id.title);
                if(itemTextView != null){
                	itemTextView.setTypeface(AppData.getFont_DINlight(callerContext));
                }
            }else{
            	// Regular layouts must contain itemContainer, title and thumbnail. Date, video
            	// date, duration, counts and adsContainer are optional and stay null when absent.
            	headlineContainer = (RelativeLayout) itemView.findViewById(R.id.itemContainer);       	
            	itemTextView = (TextView) itemView.findViewById(R.id.title);
            	itemDateView = (TextView) itemView.findViewById(R.id.date);
            	itemVideoDateView = (TextView) itemView.findViewById(R.id.videoDate);
            	itemVideoDuration = (TextView) itemView.findViewById(R.id.videoDuration);
            	countView = (TextView) itemView.findViewById(R.id.counts);
            	itemImageView = (NetworkImageView) itemView.findViewById(R.id.thumbnail);
            	
            	adsContainer = (LinearLayout) itemView.findViewById(R.id.adsContainer);
            	
            	itemImageView.setDefaultImageResId(R.drawable.ic_placeholder_small);
            	itemImageView.setErrorImageResId(R.drawable.ic_placeholder_small);
            	
            	
            	itemTextView.setTypeface(AppData.getFont_DINmedium(callerContext));
            	if(itemDateView != null)
            		itemDateView.setTypeface(AppData.getFont_MyriadPro(callerContext));
            	if(itemVideoDuration != null)
            		itemVideoDuration.setTypeface(AppData.getFont_MyriadPro(callerContext));
            	if(itemVideoDateView != null){
            		itemVideoDateView.setTypeface(AppData.getFont_MyriadPro(callerContext));
            	}
            	if(countView != null){
            		countView.setTypeface(AppData.getFont_MyriadPro(callerContext));
            	}
            }
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
        }

		@Override
		public void onClick(View v) {
			if (mItemClickListener != null) {
				// getPosition gives the holder's current position, so a click after inserts or
				// removals reports the shifted index.
				mItemClickListener.onItemClick(v, getPosition());
			}
			
		}
    }

	@Override
	public int getItemViewType(int position) {
		// For example, with the top view enabled, position 0 maps to 1 and position 1 maps to 2;
		// with it disabled, every position maps to 2.
		return (enableTopItemView && (position == 0))?VIEW_TYPES.TOP_ITEM_VIEW:VIEW_TYPES.ITEM_VIEW;
	}	
	
	/**
	 * Both containers are hidden first, so a recycled holder shows neither old content nor an old
	 * ad until this binding decides which one applies.
	 */
	private void bindItemHolder(ViewHolder holder, int position ){
		final BaseAdapterItem item = dataItems.get(position);
    	holder.headlineContainer.setVisibility(View.GONE);
    	if (holder.adsContainer != null)
    		holder.adsContainer.setVisibility(View.GONE);
        if (item != null) {
        	
        	holder.headlineContainer.setVisibility(View.VISIBLE);
        	
        	// Video items
        	if(item.getType() == 2){
        		// Video rows switch the title font. Their layout must contain the video date and
        		// duration views, which are used here without null checks.
        		holder.itemTextView.setTypeface(AppData.getFont_MyriadPro(callerContext));
        		holder.itemVideoDateView.setTypeface(AppData.getFont_MyriadPro(callerContext));
            	holder.itemVideoDuration.setTypeface(AppData.getFont_MyriadPro(callerContext));
        	}
        	
        	// Titles may contain HTML markup, which is rendered as styled text.
        	holder.itemTextView.setText(Html.fromHtml(item.getTitle()));
            
        	if(holder.itemDateView != null){
        		// The cast assumes the item is a Headline whenever the layout has a date view; the
        		// two video views below likewise assume a Video.
        		holder.itemDateView
				.setText(((Headline)item).getDate());
        	}
        	if(holder.itemVideoDateView != null){
        		holder.itemVideoDateView
				.setText(((Video)item).getDate());
        	}
        	if(holder.itemVideoDuration != null){
        		holder.itemVideoDuration
				.setText(((Video)item).duration);
        	}
        	 /** Adjusting imageview dimensions */
	        adjustIvDimensions(holder.itemImageView, item.getType());
	        
	        // NetworkImageView loads the URL and shows the placeholder set in the holder while
	        // loading or on error.
	        holder.itemImageView.setImageUrl(item.getBitmapUrl(),((ImageLoader.ImageLoaderProvider)this.callerContext).getImageLoaderInstance());
	       
	        if(holder.countView != null){
	        	// The badge shows how far the remote video count exceeds the local one, capped at
	        	// 40. For example, remote 12 and local 5 show "7", and remote 55 and local 10 show
	        	// "40". A difference of zero or less keeps the badge invisible.
	        	holder.countView.setVisibility(View.INVISIBLE);
	        	if((item.getRemoteVideoCount() - item.getLocalVideoCount()) > 0){
		 			holder.countView.setVisibility(View.VISIBLE);	
		 			holder.countView
					.setText(Html.fromHtml(((item.getRemoteVideoCount() - item.getLocalVideoCount()) < 40)?""+(item.getRemoteVideoCount() - item.getLocalVideoCount()):"40"));
		 		}
	        	
	        }
		}else {
			if (holder.adsContainer != null)
				holder.adsContainer.setVisibility(View.VISIBLE);
			// The child-count check keeps a banner from being added twice when the same holder is
			// bound again.
			if ((holder.adsContainer != null)
					&& (holder.adsContainer.getChildCount() == 0)) {

				// Reserves the banner height before the ad loads, so the row keeps its size while
				// it waits.
				holder.adsContainer.setMinimumHeight(Utils.getadSize(
						this.callerContext).getHeight());
				PublisherAdRequest adRequest;
				// Only positions 2 and 11 get banners; a null entry anywhere else shows an empty
				// ads container.
				if (position == 2) {
					/* Start First Banner */
					if (holder.headlineAdView_fst == null) {
						holder.headlineAdView_fst = new PublisherAdView(
								this.callerContext);
						holder.headlineAdView_fst.setAdSizes(Utils
								.getadSize(this.callerContext));
						holder.headlineAdView_fst
								.setAdUnitId("YOUR_HEADLINES_TOP_AD_UNIT_ID");
					}

					// A fresh request is built on each attach, so every rebind of this slot loads
					// a new ad.
					adRequest = new PublisherAdRequest.Builder().build();
					holder.headlineAdView_fst.loadAd(adRequest);
					holder.adsContainer.addView(holder.headlineAdView_fst);
					/* End First Banner */

				} else if (position == 11) {
					/* Start Second Banner */
					if (holder.headlineAdView_sec == null) {
						holder.headlineAdView_sec = new PublisherAdView(
								this.callerContext);
						holder.headlineAdView_sec.setAdSizes(Utils
								.getadSize(this.callerContext));
						holder.headlineAdView_sec
								.setAdUnitId("YOUR_HEADLINES_BOTTOM_AD_UNIT_ID");
					}
					adRequest = new PublisherAdRequest.Builder().build();
					holder.headlineAdView_sec.loadAd(adRequest);
					holder.adsContainer.addView(holder.headlineAdView_sec);
					/* End Second Banner */
				}
			}
		}
	}
	
	/**
	 * Always binds from index 0, and the item's type decides the wallpaper size; a null first
	 * entry leaves the holder as it was.
	 */
	private void bindTopReportHolder(ViewHolder holder){
		final BaseAdapterItem item = dataItems.get(0);
        if (item != null) {
        	adjustTopIvDimensions(holder.wallpaperImageView, item.getType());
        	holder.wallpaperImageView.setImageUrl(dataItems.get(0).getWallpaperBitmapUrl(), ((ImageLoader.ImageLoaderProvider)this.callerContext).getImageLoaderInstance());
        	holder.wallpaperImageView.refreshDrawableState();
        	
        	if(holder.itemTextView != null)
        		holder.itemTextView.setText(Html.fromHtml(dataItems.get(0).getTitle()));
        }
	}
 
	@Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
		
		// Must agree with getItemViewType, so the holder has the views this branch uses.
		if(enableTopItemView && (position == 0)){
    		bindTopReportHolder(viewHolder);
    	}else{
    		bindItemHolder(viewHolder, position);
    	}
    }
 
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataItems == null ? 0 : dataItems.size();
    }
 
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    	ViewHolder mViewHolder = null;
    	View mItemView = null;
        if(viewType == VIEW_TYPES.TOP_ITEM_VIEW){
        	mItemView = LayoutInflater.from(viewGroup.getContext()).inflate(topItemLayout, viewGroup, false);
            mViewHolder = new ViewHolder(mItemView, viewType, callerContext, viewType);
        } else {
        	mItemView = LayoutInflater.from(viewGroup.getContext()).inflate(itemLayout, viewGroup, false);
        	mViewHolder = new ViewHolder(mItemView, viewType, callerContext, viewType);
        }
 
        return mViewHolder;
    }
    
    /**
     * Notifies only the inserted slot, so neighbouring rows shift with an animation. pos must lie
     * between 0 and the current size.
     */
    public void addData(final BaseAdapterItem item, int pos) {
    	dataItems.add(pos, item);
        notifyItemInserted(pos);
    }
     
    public void removeData(int position) {
    	// Removes by index; later rows move up by one.
    	dataItems.remove(position);
        notifyItemRemoved(position);
    }
    
    public BaseAdapterItem getItem(final int position) {
        return dataItems.get(position);
    }
    
    /**
     * The old list object is emptied before the reference is replaced, so any other code holding
     * that list sees it cleared.
     */
    public void clearDataSet(final ArrayList<BaseAdapterItem> dataItems) {
    	this.dataItems.clear();
    	this.dataItems = dataItems;
    	notifyDataSetChanged();
    }
    
    /** Adjust ItemView Imageview dimensions based on itemType */
    private void adjustTopIvDimensions(final ImageView itemIv, final int itemType) {
        ViewGroup.LayoutParams layoutParams = itemIv.getLayoutParams();
         
        // Only item types 3 and 1 resize the top image, and only when both AppData sizes are
        // positive; otherwise the layout's own size stays.
        switch (itemType) {
            case 3:
            	if(AppData.getdimHeaderThumbWidth(callerContext,false) > 0 && AppData.getdimHeaderThumbHeight(callerContext,false) > 0){
            		layoutParams.width = AppData.getdimHeaderThumbWidth(callerContext,false);
                    layoutParams.height = AppData.getdimHeaderThumbHeight(callerContext,false);
                }
                break;
            case 1:
            	if(AppData.getdimShowWallpaperWidth(callerContext,false) > 0 && AppData.getdimShowWallpaperHeight(callerContext,false) > 0){
                	layoutParams.width = AppData.getdimShowWallpaperWidth(callerContext,false);
                    layoutParams.height = AppData.getdimShowWallpaperHeight(callerContext,false);
                }
                break;
        }
        // The params are set back on the view, so it is measured again with the new size.
        itemIv.setLayoutParams(layoutParams);
        itemIv.refreshDrawableState();
    }

  
    /** Adjust ItemView Imageview dimensions based on itemType */
    private void adjustIvDimensions(final ImageView itemIv, final int itemType) {
        ViewGroup.LayoutParams layoutParams = itemIv.getLayoutParams();
         
        // Types 1, 2 and 3 each read their own pair of AppData sizes, applied only when both are
        // positive; any other type keeps the layout size.
        switch (itemType) {
            case 1:
            	if(AppData.getdimShowLogoWidth(callerContext) > 0 && AppData.getdimShowLogoHeight(callerContext) > 0){
                	layoutParams.width = AppData.getdimShowLogoWidth(callerContext);
                    layoutParams.height = AppData.getdimShowLogoHeight(callerContext);
                }
                break;
            case 2:
            	if(AppData.getdimVideosThumbWidth(callerContext) > 0 && AppData.getdimVideosThumbHeight(callerContext) > 0){
            		layoutParams.width = AppData.getdimVideosThumbWidth(callerContext);
                    layoutParams.height = AppData.getdimVideosThumbHeight(callerContext);
                }
            	break;
            case 3:
            	if(AppData.getdimHeadlineThumbWidth(callerContext,false) > 0 && AppData.getdimHeadlineThumbHeight(callerContext,false) > 0){
            		layoutParams.width = AppData.getdimHeadlineThumbWidth(callerContext,false);
                    layoutParams.height = AppData.getdimHeadlineThumbHeight(callerContext,false);
                }
            	break;
            	
        }
        
        // The params are set back on the view, so it is measured again with the new size.
        itemIv.setLayoutParams(layoutParams);
        itemIv.refreshDrawableState();
    }
    
}
