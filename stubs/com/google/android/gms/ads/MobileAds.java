// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** How long a load or an initialization takes before its callback arrives. */
    private static final long RESPONSE_TIME_MS = 300;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Callbacks arrive on the main thread, later than the call that asked, as the SDK's do. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, RESPONSE_TIME_MS);
    }

    /** Ads load only while the device has a connected network, as with the SDK. */
    public static LoadAdError loadError(Context context) {
        // A network error is the only failure here, while the SDK also reports no fill, invalid
        // requests and internal errors.
        return isConnected(context) ? null : new LoadAdError(2, "Network error", "com.google.android.gms.ads");
    }

    public static boolean isConnected(Context context) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
