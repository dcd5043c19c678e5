/*
 * Shows a chosen mod's title and image, runs a fake progress count when the start button is
 * pressed, and then moves on to AdSplashActivity, with an interstitial ad shown first when one is
 * loaded. Whether ads are personalized comes from a boolean in shared preferences that the consent
 * form writes. When that boolean marks ads as non-personalized, both banner and interstitial
 * requests carry the "npa" extra. onResume loads an interstitial whenever none is held, and the
 * banner loads only after that load succeeds or fails. Both the continue button and finish() show
 * the held interstitial first, and its callbacks then call proceedToNext(), which the
 * proceedEnabled flag steers.
 */
package com.calnorix.gunsweapons_mod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class LoadingActivity extends AppCompatActivity {

    /**
     * Created while the activity is built on the main thread, so runnables posted here from the
     * progress worker thread run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private TextView statusText;
    private TextView percentText;
    private ProgressBar progressBar;
    private Button startButton;
    private Button continueButton;
    /**
     * Counts from 0 to 100. The worker thread increments it, UI runnables read it, and the
     * end-of-run runnable and the continue button reset it to 0.
     */
    private int progress = 0;
    /**
     * Read each time an ad request is built. Set in onCreate from preferences and changed when the
     * consent form closes.
     */
    private boolean personalizedAds;

    public final static String PREFS_NAME = "hqhcednhiwnf1pqy";
    private final static String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";
    private ConsentForm consentForm;

    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * True only after the continue button is pressed. finish() sets it false so the ad callbacks
     * end the activity instead of opening the next screen.
     */
    private boolean proceedEnabled;

    /**
     * Received from the launching intent and passed on unchanged by proceedToNext().
     */
    String title, modId, outputFileName;

    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed URL is swallowed, leaving privacyUrl null, and it is passed to the
            // builder as is.
            privacyUrl = new URL(getString(R.string.s4wrlrkzea));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(LoadingActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form shows itself as soon as it loads, so calling loadConsentForm()
                        // is all a caller needs to do.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The choice is written with commit(), so it is on disk before returning.
                        // personalizedAds follows it, as in onCreate().
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();
        // Loading is asynchronous. Nothing appears until onConsentFormLoaded runs.
        consentForm.load();
    }

    // Simulates progress with a random delay per point
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Wait before beginning progress
            SystemClock.sleep(1403);

            while (progress < 100) {
                // nextInt(340) gives 0 to 339, so each step sleeps 4 to 343 ms. With the 1403 ms
                // start, a full run takes about 1.8 s to 35.7 s. This runs on a worker thread, so
                // the sleeps do not block the UI.
                SystemClock.sleep(4 + new Random().nextInt(340));
                progress++;

                // The posted runnable reads progress when it runs, not when it is posted, so the
                // shown value can be ahead of the step that posted it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        percentText.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }
                });
            }
            // It is posted after every step update, so on the handler's queue it runs last.
            // Resetting progress here lets the next start press count from 0 again.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(getString(R.string.kolrjp2ns4p));
                    progress = 0;
                    percentText.setText("100%");
                    continueButton.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private void showInterstitialOrContinue() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            // Moving on happens later, in the FullScreenContentCallback on dismissal or show
            // failure, not here.
            interstitialAd.show(LoadingActivity.this);
        } else {
            proceedToNext();
        }
    }

    /**
     * Passes the received mod extras on under the same keys. The activity is not finished when
     * it moves on, so it stays on the back stack.
     */
    private void proceedToNext() {
        // After finish() has cleared the flag, this branch calls the overridden finish() again. By
        // then the shown ad has been cleared, so super.finish() ends the activity.
        if (proceedEnabled) {
            Intent intent = new Intent(LoadingActivity.this, AdSplashActivity.class);
            intent.putExtra("rcdw0hf2zaqq", title);
            intent.putExtra("B8wcw3onlibo3i", outputFileName);
            intent.putExtra("Ojac1rlopxeipd1", modId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void loadBannerAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // "npa" set to "1" in the AdMob adapter extras asks for non-personalized ads.
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(request);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
            }
        });
    }

    @Override
    public void finish() {
        // Cleared first so that the interstitial's callbacks take proceedToNext()'s finish branch.
        // For example, with an ad held, finish() shows it, and dismissal calls proceedToNext().
        // That calls finish() again, and since interstitialAd is now null, super.finish() runs.
        proceedEnabled = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(LoadingActivity.this);
        } else {
            super.finish();
        }
    }

    private void loadInterstitialAd() {
        AdRequest request;
        if (personalizedAds) {
            request = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        // The ad unit id comes from a string resource, and the result arrives later in one of the
        // two callbacks below.
        InterstitialAd.load(LoadingActivity.this, getString(R.string.xtyu0bbettzrlv),
                request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceedToNext();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                proceedToNext();
                            }

                            // An interstitial can be shown only once. Clearing it here, or on a
                            // failed show, makes finish() and showInterstitialOrContinue() skip it
                            // next time, and lets onResume() load a fresh one.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                interstitialAd = null;
                            }
                        });
                        // The banner is requested only after the interstitial result is known, in
                        // both the loaded and the failed case.
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the next screen, so a new interstitial
        // is requested only when the last one was shown, failed or never loaded.
        if (interstitialAd == null) loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any exception from these actions is swallowed, for example when no app can handle the
        // view intent.
        try {
            if (id == R.id.Ddgfs5xyxz) {
                loadConsentForm();
            } else if (id == R.id.z2tzzb6g) {
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
            } else if (id == R.id.Y59cznp) {
                // Uses the same string resource that the consent form uses as its privacy URL.
                Uri uri = Uri.parse(getString(R.string.s4wrlrkzea));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        } catch (Exception e) {
        }

        // Returns true for every item, including ids not listed above.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zumqoehfiffdsgjl7, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qius1nui);

        bannerAd = findViewById(R.id.bannerAdView);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key reads as false, so ads are personalized until the consent form records
        // otherwise.
        if (settings.getBoolean(NON_PERSONALIZED_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        // Any of these may be null if the launching intent left the extra out. A null modId turns
        // into the text "null" in the drawable name below.
        title = getIntent().getStringExtra("rcdw0hf2zaqq");
        modId = getIntent().getStringExtra("Ojac1rlopxeipd1");
        outputFileName = getIntent().getStringExtra("B8wcw3onlibo3i");

        TextView titleView = findViewById(R.id.C3dktab7n);
        titleView.setText(title);

        ImageView selectedImage = findViewById(R.id.Pthik93l58uv);
        // The drawable name is the prefix, then modId, then "10". For example, modId "3" gives
        // "vxjltem1ydg8swvon310". getIdentifier returns 0 when no drawable has that name.
        String imageName = "vxjltem1ydg8swvon" + modId + "10";
        selectedImage.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));

        statusText = findViewById(R.id.do7eam9g4vr);
        percentText = findViewById(R.id.pmhdvq9);
        progressBar = findViewById(R.id.ogzoiii);
        startButton = findViewById(R.id.ahefcqom8fegd8gmb);
        continueButton = findViewById(R.id.Lqrrqoggacwqvh);

        // Stays hidden until the progress task's final runnable makes it visible.
        continueButton.setVisibility(View.INVISIBLE);

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Disabled and hidden so that each cycle starts only one worker thread. The
                // continue button turns it back on.
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.Ex2poaputz));
                statusText.setVisibility(View.VISIBLE);
                // Each press starts a new Thread, and all of them share the same progressTask and
                // progress field.
                new Thread(progressTask).start();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts the screen back in its starting state before leaving, so returning to this
                // activity shows the start button again.
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Must be set before the ad flow starts. proceedToNext() reads it after the ad
                // closes to choose between opening AdSplashActivity and finishing.
                proceedEnabled = true;
                showInterstitialOrContinue();
            }
        });
    }
}
