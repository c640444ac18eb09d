/*
 * Plain stand-in for the Cast Companion Library's VideoCastManager: there is no cast device
 * here, so it is never connected; it keeps the consumers, mini controllers and UI count that the
 * screens register, and the last media a screen asked it to cast.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.widgets.IMiniController;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
    private static VideoCastManager instance;

    public final String applicationId;
    public final List<VideoCastConsumer> consumers = new ArrayList<VideoCastConsumer>();
    public final List<IMiniController> miniControllers = new ArrayList<IMiniController>();
    private int uiCounter;
    private double volumeStep;
    private int features;
    public Bundle lastMedia;

    private VideoCastManager(String applicationId) {
        this.applicationId = applicationId;
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            instance = new VideoCastManager(applicationId);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        }
        return instance;
    }

    /**
     * Always true in this stub, while the library checks whether Google Play services is available
     * on the device.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public VideoCastManager setVolumeStep(double step) {
        volumeStep = step;
        return this;
    }

    public void enableFeatures(int capabilities) {
        features = capabilities;
    }

    /**
     * Always false in this stub, unlike the library, which reports whether a cast device is
     * connected.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean isRemoteStreamLive() {
        return false;
    }

    public void reconnectSessionIfPossible(int timeoutInSeconds) {
    }

    public void addMiniController(IMiniController controller) {
        if (controller != null && !miniControllers.contains(controller)) {
            miniControllers.add(controller);
        }
    }

    public void removeMiniController(IMiniController controller) {
        miniControllers.remove(controller);
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        consumers.remove(consumer);
    }

    public void incrementUiCounter() {
        uiCounter++;
    }

    public void decrementUiCounter() {
        uiCounter--;
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    /**
     * Only keeps the bundle in lastMedia here, while the library opens its cast controller screen
     * for that media.
     */
    public void startVideoCastControllerActivity(Context context, Bundle mediaWrapper, int position, boolean shouldStart) {
        lastMedia = mediaWrapper;
    }

    @Override
    public void onPlayPauseClicked() {
    }
}
