// Stand-in for the Google Mobile Ads Consent SDK (not served by any registry): the form is a plain dialog.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
