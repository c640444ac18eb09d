/*
 * Plain stand-in for the Cast Companion Library's MiniController: the bar that shows what is
 * being cast. With no cast device it stays hidden and only keeps its title and listeners.
 */
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MiniController extends TextView implements IMiniController {

    public interface OnMiniControllerChangedListener {
        void onPlayPauseClicked();
    }

    private final List<OnMiniControllerChangedListener> listeners = new ArrayList<OnMiniControllerChangedListener>();

    public MiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    public void setOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnMiniControllerChangedListener(OnMiniControllerChangedListener listener) {
        listeners.remove(listener);
    }
}
