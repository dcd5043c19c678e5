// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner: an empty frame whose listener hears of each load. */
public class AdView extends FrameLayout {
    private AdListener adListener;
    AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the SDK, this needs no ad size or unit ID and fetches nothing, so only connectivity
     * decides the outcome.
     */
    public void loadAd(AdRequest request) {
        this.request = request;
        LoadAdError error = MobileAds.loadError(getContext());
        // The listener is read when the result arrives, so one set after loadAd hears it.
        MobileAds.post(() -> {
            if (adListener == null) {
                return;
            }
            if (error == null) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
