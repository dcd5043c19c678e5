/*
 * Settles the ad-personalization choice at launch and then hands off to MainActivity. onCreate
 * asks the consent SDK for the user's status under the app's publisher id. Inside the EEA, or when
 * location is unknown, a known status is stored as is and an UNKNOWN one opens the consent form;
 * elsewhere personalized ads are stored. The lookup-failure, form-error and form-closed paths all
 * end in saveConsentAndContinue, which writes the choice to shared preferences, starts
 * MainActivity and finishes this activity.
 */
package com.calnorix.gunsweapons_mod;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {

    /**
     * Kept as a field so the form listener can call show on the same instance once loading
     * completes.
     */
    private ConsentForm consentForm;
    /**
     * ModLoaderActivity declares the same key and preferences name and reads this value back; true
     * means non-personalized.
     */
    private static final String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";

    public static final String PREFS_NAME = "hqhcednhiwnf1pqy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        // The activity stays on the consent layout until one of the asynchronous callbacks below
        // moves on.
        checkConsentStatus();
    }
    private void checkConsentStatus() {
        String[] publisherIds = {getString(R.string.publisher_id)};
        ConsentInformation
                .getInstance(ConsentActivity.this)
                .requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // The stored status is only consulted here; outside this region the user
                        // is always treated as allowing personalized ads.
                        if(ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()){
                            switch (consentStatus) {
                                // No choice recorded yet, so the form is shown and the result
                                // arrives in onConsentFormClosed.
                                case UNKNOWN:
                                    loadConsentForm();
                                    break;
                                case PERSONALIZED:
                                    saveConsentAndContinue(true);
                                    break;
                                case NON_PERSONALIZED:
                                    saveConsentAndContinue(false);
                                    break;
                            }
                        }else{

                            saveConsentAndContinue(true);
                        }

                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        // When the status cannot be fetched, the safer non-personalized setting is
                        // stored.
                        saveConsentAndContinue(false);
                    }
                });
    }
    private void loadConsentForm() {
        // Stays null when the resource string is not a valid URL, and the null is passed to the
        // builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
        }
        // Both options are offered; load is asynchronous and show happens only from
        // onConsentFormLoaded.
        consentForm = new ConsentForm.Builder(ConsentActivity.this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        saveConsentAndContinue(false);
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree
                    ) {
                        // Any status other than PERSONALIZED, including UNKNOWN, is stored as
                        // non-personalized.
                        if(consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            saveConsentAndContinue(true);
                        } else {
                            saveConsentAndContinue(false);
                        }
                    }

                })
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * Stores the inverse of the argument: true writes false under the key. commit writes
     * synchronously, so the value is on disk before MainActivity starts.
     */
    private void saveConsentAndContinue(boolean showPersonalizedAds) {
        if (showPersonalizedAds) {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    .edit()
                    .putBoolean(NON_PERSONALIZED_KEY, false)
                    .commit();
        } else {
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                    .edit()
                    .putBoolean(NON_PERSONALIZED_KEY, true)
                    .commit();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Removes this screen from the back stack, so Back from MainActivity does not return here.
        finish();
    }

}
