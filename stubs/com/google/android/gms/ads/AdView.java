/* Stand-in for the Google Mobile Ads SDK in Google Play services, which no registry serves: only
 * the members this app calls. No ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner ad view. It stays empty: no request is ever filled.
 */
public class AdView extends FrameLayout {
    private String mAdUnitId;

    /** Creates an empty banner. */
    public AdView(Context context) {
        super(context);
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /** Requests an ad; the request is never filled. */
    public void loadAd(AdRequest request) {
    }

    /** Resumes the banner; does nothing. */
    public void resume() {
    }

    /** Pauses the banner; does nothing. */
    public void pause() {
    }

    /** Destroys the banner; does nothing. */
    public void destroy() {
    }
}
