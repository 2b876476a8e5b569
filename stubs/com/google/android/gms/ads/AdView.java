// Stand-in for Google Mobile Ads' banner com.google.android.gms.ads.AdView: an empty view that
// keeps the request it was asked to load and reports the outcome to its listener; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** The request last loaded, or null before the first load. */
    public AdRequest getRequest() {
        return request;
    }

    /** Loads the request: without an ad unit id the load fails, otherwise the ad is loaded. */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
        if (adListener == null) {
            return;
        }
        if (adUnitId == null || adUnitId.isEmpty()) {
            // With no ad unit id, the SDK's banner throws IllegalStateException. This one reports
            // a load failure instead and never asks for an ad size.
            adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit ID is not set.", null));
        } else {
            adListener.onAdLoaded();
        }
    }
}
