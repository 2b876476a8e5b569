// Stand-in for Google Mobile Ads' com.google.android.gms.ads.initialization.InitializationStatus:
// what MobileAds.initialize reports when it is done.
package com.google.android.gms.ads.initialization;

/**
 * No getAdapterStatusMap here.
 */
public interface InitializationStatus {
}
