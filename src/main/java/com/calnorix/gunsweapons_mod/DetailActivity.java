/*
 * Shows one item's title and image, runs a timed progress display, then opens LoadingActivity,
 * with AdMob banner and interstitial ads and a consent choice around that flow. onCreate reads
 * three intent extras and wires the start and continue buttons. The start button runs a background
 * thread that counts progress to 100 and posts each step to the main thread through the shared
 * handler. onResume loads an interstitial, and whichever way that load ends, the banner is
 * requested next. Continue sets launchNext and shows the interstitial if one is ready; its dismiss
 * callback, or the lack of an ad, leads to proceedToNext, which forwards the same three extras.
 */
package com.calnorix.gunsweapons_mod;

import android.content.Context;
import android.content.Intent;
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

public class DetailActivity extends AppCompatActivity {

    // Stored flag is true when the user chose non-personalized ads
    private static final String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";
    public static final String PREFS_NAME = "hqhcednhiwnf1pqy";
    /**
     * Decides whether ad requests carry the non-personalized extra. It is set from preferences in
     * onCreate and again when the consent form closes, so only requests made after that point use
     * the new choice.
     */
    private boolean personalizedAds;
    private ConsentForm consentForm;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    /**
     * True only after the continue button is pressed; finish clears it, so the interstitial's
     * dismiss callback either opens LoadingActivity or ends this activity.
     */
    private boolean launchNext;
    String title;
    String modId;
    String outputFileName;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * progress thread run on the main thread, where views may be touched.
     */
    private final Handler handler = new Handler();
    /**
     * Written by the progress thread and reset to 0 on the main thread, both by the completion
     * runnable and by the continue button.
     */
    private int progress = 0;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView percentText;
    private Button startButton;
    private Button continueButton;

    /**
     * Builds a consent form offering both personalized and non-personalized options, using the
     * privacy URL from resources. A malformed URL leaves privacyUrl null rather than aborting.
     */
    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.s4wrlrkzea));
        } catch (MalformedURLException ignored) {}

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override public void onConsentFormLoaded() { consentForm.show(); }
                    @Override public void onConsentFormOpened() {}
                    @Override public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPref) {
                        // Any status other than PERSONALIZED is stored as non-personalized. commit
                        // writes the flag synchronously, so the next onCreate reads it.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, true).commit();
                        }
                    }
                    @Override public void onConsentFormError(String s) {}
                })
                .withPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the form is shown only from onConsentFormLoaded above.
        consentForm.load();
    }

    /**
     * Hides the banner before the full-screen ad; with no interstitial loaded it moves on at once.
     */
    private void showInterstitialOrProceed() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedToNext();
        }
    }

    /**
     * With launchNext false this goes through the overridden finish, not super.finish directly.
     * After starting LoadingActivity this activity stays on the back stack, and onResume loads a
     * fresh interstitial on return.
     */
    private void proceedToNext() {
        if (launchNext) {
            Intent intent = new Intent(this, LoadingActivity.class);
            intent.putExtra("rcdw0hf2zaqq", title);
            intent.putExtra("B8wcw3onlibo3i", outputFileName);
            intent.putExtra("Ojac1rlopxeipd1", modId);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The npa=1 extra on the AdMob adapter asks for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(adRequest);
        // The banner is made visible only from onAdLoaded; a failed load changes nothing.
        bannerAd.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { bannerAd.setVisibility(View.VISIBLE); }
            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {}
        });
    }

    /**
     * Clearing launchNext makes the dismiss callback call finish again instead of opening
     * LoadingActivity. By then onAdShowedFullScreenContent or the failure callback has nulled
     * interstitialAd, so the second call reaches super.finish.
     */
    @Override
    public void finish() {
        launchNext = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * Builds the request the same way as loadBannerAd, then loads with the ad unit id from
     * resources.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        InterstitialAd.load(this, getString(R.string.t2fkgizdpby), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the field lets the next onResume retry; the banner is still requested.
                interstitialAd = null;
                loadBannerAd();
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    // Dismissal routes through proceedToNext, so the outcome depends on launchNext
                    // at that moment: true opens LoadingActivity, false finishes.
                    @Override public void onAdDismissedFullScreenContent() { proceedToNext(); }
                    @Override public void onAdFailedToShowFullScreenContent(AdError adError) { interstitialAd = null; proceedToNext(); }
                    // Nulled once shown, so each loaded interstitial is shown at most once and
                    // onResume loads another.
                    @Override public void onAdShowedFullScreenContent() { interstitialAd = null; }
                });
                loadBannerAd();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when none is held, so returning to the activity with an unshown ad keeps that
        // ad rather than requesting again.
        if (interstitialAd == null) loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ids not matched below. Exceptions from the consent
        // form or from starting activities are swallowed.
        int id = item.getItemId();
        if (id == R.id.Ddgfs5xyxz) {
            try {
                showConsentForm();
            } catch (Exception ignored) {}
        } else if (id == R.id.Y59cznp) {
            // Opens the same resource URL used as the consent form's privacy link, in an external
            // viewer.
            Uri uri = Uri.parse(getString(R.string.s4wrlrkzea));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ignored) {}
        } else if (id == R.id.z2tzzb6g) {
            try {
                startActivity(new Intent(this, MainActivity.class));
            } catch (Exception ignored) {}
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.zumqoehfiffdsgjl7, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dnozedd);
        bannerAd = findViewById(R.id.bannerAdView);
        // The stored flag means non-personalized, so it is inverted here, and a missing flag gives
        // personalized ads. A choice saved through the consent form sets the field too.
        personalizedAds = !getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(NON_PERSONALIZED_KEY, false);

        // Each value is null when its extra is absent; proceedToNext passes all three on
        // unchanged.
        title = getIntent().getStringExtra("rcdw0hf2zaqq");
        modId = getIntent().getStringExtra("Ojac1rlopxeipd1");
        outputFileName = getIntent().getStringExtra("B8wcw3onlibo3i");

        TextView titleView = findViewById(R.id.C3dktab7n);
        titleView.setText(title);

        ImageView imgView = findViewById(R.id.Pthik93l58uv);
        // The drawable name is built from modId, so modId "7" looks up
        // "vxjltem1ydg8swvon720".
        int resId = getResources().getIdentifier("vxjltem1ydg8swvon" + modId + "20", "drawable", getPackageName());
        imgView.setImageResource(resId);

        statusText = findViewById(R.id.do7eam9g4vr);
        percentText = findViewById(R.id.pmhdvq9);
        progressBar = findViewById(R.id.ogzoiii);
        startButton = findViewById(R.id.Xskqrlyuttju4);
        continueButton = findViewById(R.id.Lqrrqoggacwqvh);
        continueButton.setVisibility(View.INVISIBLE);

        // Advances the progress display in random steps on a background thread
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // Waits about 1.5 s before the first step. Each step then sleeps 4 to 403 ms
                // (nextInt(400) gives 0–399, plus 4), so 100 steps take roughly 0.4 s to 40.3 s,
                // about 20 s on average.
                SystemClock.sleep(1517);
                while (progress < 100) {
                    SystemClock.sleep(new Random().nextInt(400) + 4);
                    progress++;
                    // Views may only be changed on the main thread, so each step posts its update
                    // through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            percentText.setText(progress + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(getString(R.string.n4oizqy74abpcgz));
                        // Reset here so a later start counts from zero. The text is set to 100%
                        // directly because progress has already been cleared.
                        progress = 0;
                        percentText.setText("100%");
                        continueButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                // Disabling and hiding the start button keeps a second progress thread from
                // starting until continue restores it.
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.H6k5jrty5mwbl));
                statusText.setVisibility(View.VISIBLE);
                new Thread(progressTask).start();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Set before showing the ad so that its dismiss callback opens LoadingActivity
                // rather than finishing.
                launchNext = true;
                showInterstitialOrProceed();
            }
        });
    }
}
