// Stand-in for the Google Mobile Ads SDK (not served by any registry): no ads are fetched or drawn.
package com.google.android.gms.ads;

public class AdError {
    final int code;
    final String message;

    /**
     * The domain is dropped, unlike the SDK, which keeps it.
     */
    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }
}
