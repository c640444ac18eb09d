/*
 * Lays a view over a whole container and shows a content view in a small white bubble placed by a
 * rectangle. The constructor moves the content into the bubble. The content size and the delegate
 * must be set before showPopoverFromRectInViewGroup, since that method reads them. Left unset, the
 * size stays 0 by 0 and the bubble is empty. Showing works out the bubble's rectangle and keeps it
 * in bubbleRect, which onTouchEvent tests to tell a tap outside the bubble. The delegate's will
 * and did callbacks bracket both showing and dismissing.
 */
package io.fenvarix.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import io.fenvarix.sdk.models.ConversionMetrics;

/**
 * A bubble that shows a view (the popup ad's web page) beside an ad's rectangle on the video. It
 * covers its container; the bubble sits below the rectangle when there is room, else above it,
 * else over it, always inside the container. A tap outside the bubble dismisses it.
 */
public class FenvarixPopoverView extends RelativeLayout {

    public interface PopoverViewDelegate {
        void popoverViewWillShow(FenvarixPopoverView view);

        void popoverViewDidShow(FenvarixPopoverView view);

        void popoverViewWillDismiss(FenvarixPopoverView view);

        void popoverViewDidDismiss(FenvarixPopoverView view);

        void popoverViewDismissedOnTouch();
    }

    private final FrameLayout bubble;
    private Point contentSize = new Point(0, 0);
    private PopoverViewDelegate delegate;
    /**
     * Held in this view's coordinates, which are those of the touch events, because this view
     * fills the container it is added to.
     */
    private final Rect bubbleRect = new Rect();

    public FenvarixPopoverView(Context context, View content) {
        super(context);
        bubble = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(2, Color.DKGRAY);
        background.setCornerRadius(8);
        bubble.setBackground(background);
        bubble.setPadding(4, 4, 4, 4);
        // A view can have only one parent; without this removal addView would throw if the content
        // were still attached elsewhere.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        bubble.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(bubble);
    }

    public void setContentSizeForViewInPopover(Point size) {
        contentSize = size;
    }

    public void setDelegate(PopoverViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the bubble by origin, which is in the video parent's coordinates: the container is the
     * video surface, centred in that parent.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup container, Rect origin, int arrowDirections,
                                               boolean animated, ConversionMetrics metrics, ViewGroup videoParent) {
        int surfaceW = metrics.getSurfaceViewWidth();
        int surfaceH = metrics.getSurfaceViewHeight();
        // Shifts origin from the video parent's coordinates into the surface's. With a parent 1080
        // wide and a surface 960 wide, dx = 540 - 480 = 60, so an origin left of 100 becomes 40.
        int dx = videoParent == null ? 0 : videoParent.getWidth() / 2 - surfaceW / 2;
        int dy = videoParent == null ? 0 : videoParent.getHeight() / 2 - surfaceH / 2;
        Rect target = new Rect(origin);
        target.offset(-dx, -dy);

        int w = Math.min(contentSize.x, surfaceW);
        int h = Math.min(contentSize.y, surfaceH);
        int top;
        // With surfaceH 540 and h 200: a target bottom of 300 fits below (500 ≤ 540), so top is
        // 300. With a bottom of 400 and a target top of 350, the bubble goes above, at 150. If
        // neither fits, it is clamped inside the surface.
        if (target.bottom + h <= surfaceH) {
            top = target.bottom;
        } else if (target.top - h >= 0) {
            top = target.top - h;
        } else {
            top = Math.max(0, Math.min(target.top, surfaceH - h));
        }
        // Centred on the target, then clamped: a centerX of 900 with w 300 and surfaceW 960 gives
        // min(750, 660) = 660.
        int left = Math.max(0, Math.min(target.centerX() - w / 2, surfaceW - w));
        bubbleRect.set(left, top, left + w, top + h);

        LayoutParams params = new LayoutParams(w, h);
        params.leftMargin = left;
        params.topMargin = top;
        bubble.setLayoutParams(params);

        if (delegate != null) {
            delegate.popoverViewWillShow(this);
        }
        // Added at full size, so this view, and not what lies under it, gets the touches outside
        // the bubble.
        container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (animated) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(200);
            bubble.startAnimation(fadeIn);
        }
        if (delegate != null) {
            delegate.popoverViewDidShow(this);
        }
    }

    public void dismissPopover(boolean animated) {
        if (delegate != null) {
            delegate.popoverViewWillDismiss(this);
        }
        // Both callbacks still fire when the view is not attached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (delegate != null) {
            delegate.popoverViewDidDismiss(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press outside the bubble dismisses. The popover is removed first, then
        // popoverViewDismissedOnTouch follows the did-dismiss callback.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && !bubbleRect.contains((int) event.getX(), (int) event.getY())) {
            dismissPopover(false);
            if (delegate != null) {
                delegate.popoverViewDismissedOnTouch();
            }
        }
        // Consuming every event that reaches this view keeps the views below from getting touches
        // while it shows.
        return true;
    }
}
