// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
