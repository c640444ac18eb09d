/* Plain stand-in for the Cast Companion Library's VideoCastConsumer: the cast callbacks a screen takes. */
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.common.ConnectionResult;

public interface VideoCastConsumer {
    void onFailed(int resourceId, int statusCode);

    void onConnectionSuspended(int cause);

    void onConnectivityRecovered();

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onConnectionFailed(ConnectionResult result);
}
