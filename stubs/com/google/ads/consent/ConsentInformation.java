// Stand-in for the Google Mobile Ads Consent SDK (not served by any registry): the form is a plain dialog.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;

/** Keeps the status last chosen in the consent form in preferences of its own. */
public class ConsentInformation {
    private static final String PREFS_NAME = "com.google.ads.consent.standin";
    private static final String STATUS_KEY = "consent_status";
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Answers later, on the main thread, with the stored status; it needs a connected network. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        boolean connected = MobileAds.isConnected(context);
        MobileAds.post(() -> {
            if (connected) {
                // publisherIds is ignored here, whereas the SDK sends them with its update
                // request.
                listener.onConsentInfoUpdated(ConsentStatus.valueOf(
                        prefs().getString(STATUS_KEY, ConsentStatus.UNKNOWN.name())));
            } else {
                listener.onFailedToUpdateConsentInfo("Network unavailable");
            }
        });
    }

    /** No location is known here, so it is taken as maybe in the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        // Always true here; the SDK answers from its last consent info update.
        return true;
    }

    public void setConsentStatus(ConsentStatus status) {
        prefs().edit().putString(STATUS_KEY, status.name()).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
