// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/** A full-screen ad that, once shown, is closed at once as if by the user. */
public class InterstitialAd {
    final AdRequest request;
    private FullScreenContentCallback callback;

    private InterstitialAd(AdRequest request) {
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        LoadAdError error = MobileAds.loadError(context);
        MobileAds.post(() -> {
            if (error == null) {
                loadCallback.onAdLoaded(new InterstitialAd(request));
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MobileAds.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
