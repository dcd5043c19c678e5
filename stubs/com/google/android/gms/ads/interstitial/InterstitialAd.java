// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * A full-screen ad that, once shown, is closed at once as if by the user. Held for more than an
 * hour after it loaded, it has expired and fails to show.
 */
public class InterstitialAd {
    private static final long LIFETIME_MS = 60 * 60 * 1000;
    final AdRequest request;
    private final long loadedAt = SystemClock.uptimeMillis();
    private FullScreenContentCallback callback;

    private InterstitialAd(AdRequest request) {
        this.request = request;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // The ad unit ID is ignored, so only connectivity decides the outcome.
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

    /**
     * This can be shown any number of times, while the SDK shows an interstitial only once and
     * reports later shows as failures.
     */
    public void show(Activity activity) {
        boolean expired = SystemClock.uptimeMillis() - loadedAt > LIFETIME_MS;
        MobileAds.post(() -> {
            if (callback != null && expired) {
                callback.onAdFailedToShowFullScreenContent(new AdError(2, "The ad has expired.", "com.google.android.gms.ads"));
            } else if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
