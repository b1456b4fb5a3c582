/* Stand-in for the Google Mobile Ads SDK in Google Play services, which no registry serves: only
 * the members this app calls. No ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. It never loads, so there is never anything to show.
 */
public class InterstitialAd {
    private String mAdUnitId;

    /** Creates the ad. */
    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Requests an ad; the request is never filled. */
    public void loadAd(AdRequest request) {
    }

    /** Returns false: no ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; does nothing since none is ever loaded. */
    public void show() {
    }
}
