// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: the request a banner or
// interstitial loads, personalised unless the builder says otherwise.
package com.google.android.gms.ads;

public class AdRequest {

    private final boolean nonPersonalized;

    private AdRequest(Builder builder) {
        nonPersonalized = builder.nonPersonalized;
    }

    public boolean isNonPersonalized() {
        return nonPersonalized;
    }

    public static class Builder {

        private boolean nonPersonalized;

        public Builder setNonPersonalized(boolean nonPersonalized) {
            this.nonPersonalized = nonPersonalized;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
