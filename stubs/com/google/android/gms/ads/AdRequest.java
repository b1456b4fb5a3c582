/* Stand-in for the Google Mobile Ads SDK in Google Play services, which no registry serves: only
 * the members this app calls. */
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        /** Creates a builder. */
        public Builder() {
        }

        /** Returns a new request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
