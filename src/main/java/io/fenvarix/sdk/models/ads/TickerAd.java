package io.fenvarix.sdk.models.ads;

import java.util.ArrayList;

/**
 * A ticker ad: a strip of scrolling text or an image, with its colours, font, aspect ratio and
 * the text a tweet of it carries. It comes with no type: with its four corner points it is
 * "static", without them its points come as a track ("moving").
 */
public class TickerAd extends Ad {

    private final String backgroundColor;
    private final String textColor;
    private final String font;
    private final String aspectRatio;
    private final String twitterText;

    public TickerAd(String id, long startFrame, long endFrame, String adServer,
                    ArrayList<ArrayList<Double>> cornerPoints, String backgroundColor, String textColor,
                    String font, String aspectRatio, String twitterText) {
        super(id, cornerPoints != null && cornerPoints.size() == 4 ? "static" : "moving",
                startFrame, endFrame, adServer, cornerPoints, null);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.font = font;
        this.aspectRatio = aspectRatio;
        this.twitterText = twitterText;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFont() {
        return font;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public String getTwitterText() {
        return twitterText;
    }
}
