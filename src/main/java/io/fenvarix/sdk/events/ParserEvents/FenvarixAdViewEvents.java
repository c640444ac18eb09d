/*
 * Signals an ad view's attachment state, carrying only whether it was detached.
 */
package io.fenvarix.sdk.events.ParserEvents;

public class FenvarixAdViewEvents {

    private boolean detached = false;

    public FenvarixAdViewEvents(boolean detached) {
        this.detached = detached;
    }

    public boolean isDetached() {
        return detached;
    }
}
