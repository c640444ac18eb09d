package io.fenvarix.sdk.views;

import android.content.Context;
import android.view.View;

/**
 * An empty view laid over the window once the ad views are built: it draws nothing and takes no
 * touches or focus, so everything under it behaves as before.
 */
public class DummyView extends View {

    public DummyView(Context context) {
        super(context);
        setWillNotDraw(true);
        setClickable(false);
        setFocusable(false);
    }
}
