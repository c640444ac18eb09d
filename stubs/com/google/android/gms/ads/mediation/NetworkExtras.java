/* Plain stand-in for Google Mobile Ads' NetworkExtras: extra targeting for an ad network. */
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
