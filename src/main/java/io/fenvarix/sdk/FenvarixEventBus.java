/*
 * Hands out one lazily created, process-wide EventBus, but only to requesters whose package text
 * contains this class's package text; any other requester gets null. Double-checked locking on the
 * volatile field makes sure that only one bus is ever created.
 */
package io.fenvarix.sdk;

import de.greenrobot.event.EventBus;

public class FenvarixEventBus {
    private static volatile EventBus sharedBus;

    public static EventBus getFenvarixDefault(Object requester) {
        EventBus eventBus = null;
        if (!belongsToSdkPackage(requester)) return null;

        if (sharedBus == null) {
            synchronized (FenvarixEventBus.class) {
                if (sharedBus == null) {
                    sharedBus = new EventBus();
                }
            }
        }
        eventBus = sharedBus;

        return eventBus;
    }

    private static boolean belongsToSdkPackage(Object requester) {
        String packageName = requester.getClass().getPackage().toString();

        String fenvarixPackage = FenvarixEventBus.class.getPackage().toString();
        // This is a text containment check, so subpackages such as io.fenvarix.sdk.events also
        // pass.
        return packageName.contains(fenvarixPackage);
    }
}
