/* Plain stand-in for Google Mobile Ads' PublisherAdRequest: an ad request with its network extras. */
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

public final class PublisherAdRequest {
    public final List<NetworkExtras> networkExtras;

    private PublisherAdRequest(List<NetworkExtras> networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static final class Builder {
        private final List<NetworkExtras> networkExtras = new ArrayList<NetworkExtras>();

        /**
         * The SDK's builder has many more settings; this one keeps only network extras.
         */
        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(networkExtras);
        }
    }
}
