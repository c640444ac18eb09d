package io.fenvarix.sdk.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Geometry helpers for the ad views.
 */
public class UtilityMethods {

    /**
     * True when the frame has usable corner data: four points of at least two numbers each.
     */
    public static boolean checkFrameNull(Map<Long, ArrayList<ArrayList<Double>>> cornerPoints, long frame) {
        if (cornerPoints == null) {
            return false;
        }
        ArrayList<ArrayList<Double>> points = cornerPoints.get(frame);
        if (points == null || points.size() < 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            ArrayList<Double> point = points.get(i);
            if (point == null || point.size() < 2 || point.get(0) == null || point.get(1) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Even-odd test: whether (testx, testy) lies inside the polygon of nvert vertices.
     */
    public static boolean pnpoly(int nvert, float[] vertx, float[] verty, float testx, float testy) {
        boolean inside = false;
        for (int i = 0, j = nvert - 1; i < nvert; j = i++) {
            if (((verty[i] > testy) != (verty[j] > testy))
                    && (testx < (vertx[j] - vertx[i]) * (testy - verty[i]) / (verty[j] - verty[i]) + vertx[i])) {
                inside = !inside;
            }
        }
        return inside;
    }
}
