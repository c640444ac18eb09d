package io.fenvarix.sdk.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ticker strip: its text scrolls across it without end, right to left (direction 1) or left to
 * right (direction 0, for right-to-left scripts), over its background colour or image.
 */
public class TickerView extends View {

    public static final int DIRECTION_LEFT_TO_RIGHT = 0;
    /** On-screen scroll speed, in pixels a second. */
    private static final float SPEED = 120f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backgroundColor;
    private Bitmap backgroundImage;
    private String text = "";
    private int direction = -1;
    private int tickerViewWidth;
    private float offset;
    /** Whether the text has begun to scroll; until then it stands at the start. */
    private boolean scrolled;
    private ValueAnimator anim;

    public TickerView(Context context, String backgroundColor, String textColor, String font) {
        super(context);
        setAppearance(backgroundColor, textColor, font);
    }

    public void setFont(String font) {
        textPaint.setTypeface(font == null || font.isEmpty() ? Typeface.DEFAULT : Typeface.create(font, Typeface.NORMAL));
        invalidate();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundImage = bitmap;
        invalidate();
    }

    public void setAppearance(String backgroundColor, String textColor, String font) {
        this.backgroundColor = parseColor(backgroundColor, Color.WHITE);
        textPaint.setColor(parseColor(textColor, Color.BLACK));
        setFont(font);
    }

    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * Sets the scroll direction; the scroll itself exists from then on (see getAnim).
     */
    public void setDirection(int direction) {
        this.direction = direction;
        if (anim == null) {
            anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float span = getWidth() + textPaint.measureText(text);
                    float travelled = (Float) animation.getAnimatedValue() * span;
                    offset = TickerView.this.direction == DIRECTION_LEFT_TO_RIGHT
                            ? travelled - textPaint.measureText(text) : getWidth() - travelled;
                    scrolled = true;
                    invalidate();
                }
            });
        }
    }

    /** The scroll direction, or -1 while none is set. */
    public int getAnimationDirection() {
        return direction;
    }

    public ValueAnimator getAnim() {
        return anim;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /** The width in pixels that the strip takes on screen, which sets how long a pass takes. */
    public void setTickerViewWidth(int width) {
        this.tickerViewWidth = width;
    }

    /** Starts the endless scroll in the set direction. */
    public void startAnimation() {
        if (anim == null) {
            return;
        }
        float viewWidth = getWidth() > 0 ? getWidth() : 500;
        float span = viewWidth + textPaint.measureText(text);
        float screenScale = tickerViewWidth > 0 ? tickerViewWidth / viewWidth : 1f;
        anim.setDuration(Math.max(1000L, (long) (span * screenScale / SPEED * 1000)));
        anim.start();
    }

    public void stopAnimation() {
        if (anim != null) {
            anim.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        textPaint.setTextSize(getHeight() * 0.6f);
        float baseline = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2f;
        canvas.drawText(text, scrolled ? offset : 0, baseline, textPaint);
    }
}
