// Stand-in for the Google Mobile Ads Consent SDK (not served by any registry): the form is a plain dialog.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
