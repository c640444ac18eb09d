package io.fenvarix.sdk.models;

/**
 * The geometry that maps the ads' video coordinates onto the screen: the video surface's size, the
 * ad view's own size in the current orientation, and the scale from the 240-high video space to
 * the surface.
 */
public class ConversionMetrics {

    private int surfaceViewWidth;
    private int surfaceViewHeight;
    private int currentOrientationWidthValue;
    private int currentOrientationHeightValue;
    private double scaleRatio;

    public int getSurfaceViewWidth() {
        return surfaceViewWidth;
    }

    public void setSurfaceViewWidth(int surfaceViewWidth) {
        this.surfaceViewWidth = surfaceViewWidth;
    }

    public int getSurfaceViewHeight() {
        return surfaceViewHeight;
    }

    public void setSurfaceViewHeight(int surfaceViewHeight) {
        this.surfaceViewHeight = surfaceViewHeight;
    }

    public int getCurrentOrientationWidthValue() {
        return currentOrientationWidthValue;
    }

    public void setCurrentOrientationWidthValue(int currentOrientationWidthValue) {
        this.currentOrientationWidthValue = currentOrientationWidthValue;
    }

    public int getCurrentOrientationHeightValue() {
        return currentOrientationHeightValue;
    }

    public void setCurrentOrientationHeightValue(int currentOrientationHeightValue) {
        this.currentOrientationHeightValue = currentOrientationHeightValue;
    }

    public double getScaleRatio() {
        return scaleRatio;
    }

    public void setScaleRatio(double scaleRatio) {
        this.scaleRatio = scaleRatio;
    }
}
