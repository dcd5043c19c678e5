/*
 * Shows one mod's title and image, runs a timed progress display while copying the mod's bundled
 * asset into app-private storage, and then opens DetailActivity, with interstitial and banner ads
 * around that flow. onCreate turns the stored consent flag into personalizedAds and reads three
 * intent extras; onResume loads an interstitial, and its load callback, on success or failure,
 * then loads the banner, both marked non-personalized when personalizedAds is false. The start
 * button begins the progress thread and the copy; the play button sets proceedOnAdClose and shows
 * the interstitial, whose dismissal leads to proceedToNext. finish is overridden so leaving also
 * shows a loaded interstitial first.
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class ModLoaderActivity extends AppCompatActivity {

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * progress thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Shared between the progress thread, which increments it, and UI runnables, which read it;
     * runs from 0 to 100 and is reset to 0 on completion and on play.
     */
    private int progress = 0;
    /**
     * Non-null only between a successful load and the moment it is shown or fails to show.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAd;
    private ConsentForm consentForm;
    /**
     * Read from the launching intent and forwarded unchanged to DetailActivity.
     */
    String title, outputFileName, modId;
    private static final String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";
    // true when personalized ad requests are allowed
    private boolean personalizedAds;
    private TextView statusText, percentText;
    private Button startButton, playButton;
    private ProgressBar progressBar;
    /**
     * Decides what proceedToNext does when the ad flow ends: true opens DetailActivity, false
     * finishes.
     */
    private boolean proceedOnAdClose;

    /**
     * Same preferences name and key value as ConsentActivity, so both read and write the same
     * stored choice.
     */
    public static final String PREFS_NAME = "hqhcednhiwnf1pqy";

    /**
     * Reopens the consent form from the menu; unlike ConsentActivity it does not navigate on
     * close, and the new choice only affects ads requested afterwards. Form errors are ignored.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {}

        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() { consentForm.show(); }
                    @Override
                    public void onConsentFormOpened() {}
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED stores true, meaning
                        // non-personalized. personalizedAds follows.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, false).commit();
                        } else {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, true).commit();
                        }
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {}
                })
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * With no loaded interstitial, control goes straight to proceedToNext; otherwise it continues
     * from the ad's dismissal or show-failure callback.
     */
    private void showInterstitialOrProceed() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(ModLoaderActivity.this);
        } else {
            proceedToNext();
        }
    }

    /**
     * DetailActivity is started without finishing this activity, so Back returns here; the other
     * branch goes through the overridden finish.
     */
    private void proceedToNext() {
        if (proceedOnAdClose) {
            Intent intent = new Intent(ModLoaderActivity.this, DetailActivity.class);
            // These keys match the ones onCreate reads, so the three values pass through
            // unchanged.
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
            // "npa" set to "1" asks AdMob for non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAd.loadAd(adRequest);
        // The banner stays hidden until a load succeeds; a failed load leaves it as it is.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {}
        });
    }

    @Override
    public void finish() {
        // Cleared so that the interstitial's dismissal callback ends the activity instead of
        // opening DetailActivity. By then onAdShowedFullScreenContent or the failure callback has
        // cleared interstitialAd, so the second pass through here reaches super.finish.
        proceedOnAdClose = false;
        bannerAd.setVisibility(View.GONE);
        // While an ad is loaded, finishing waits for its dismissal callback, which calls
        // proceedToNext and then finish again.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            super.finish();
        }
    }

    /**
     * Builds the request the same way as loadBannerAd; the banner request is only sent once this
     * load has resolved either way.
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

        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Stored so showInterstitialOrProceed and finish can show it later.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                proceedToNext();
                            }
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared as soon as the ad is on screen, so it is shown once and
                                // the next onResume requests a fresh one.
                                interstitialAd = null;
                            }
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                                proceedToNext();
                            }
                        });
                        // Chained here, and in the failure callback, so the banner is requested
                        // only after the interstitial result is known.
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
        // Skips a new request while a loaded ad is still unshown, so resuming does not replace it.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, handled or not; the home action starts MainActivity without
        // finishing this one.
        int id = item.getItemId();
        if (id == R.id.action_home) {
            try {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } catch (Exception e) {}
        } else if (id == R.id.action_consent) {
            try {
                loadConsentForm();
            } catch(Exception e) {}
        } else if (id == R.id.action_privacy_policy) {
            // Opens the policy URL in whatever app handles ACTION_VIEW for it.
            Uri privacyUri = Uri.parse(getString(R.string.privacy_policy_url));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, privacyUri));
            } catch (Exception e) {}
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_loader);

        bannerAd = findViewById(R.id.bannerAdView);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The stored key holds true for non-personalized consent, so the field takes its inverse.
        // With nothing stored, the default of false leaves personalized requests allowed. A
        // choice made later in the consent form sets the field too.
        if (prefs.getBoolean(NON_PERSONALIZED_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        // Each extra is null when the launching intent does not carry it.
        title = getIntent().getStringExtra("rcdw0hf2zaqq");
        modId = getIntent().getStringExtra("Ojac1rlopxeipd1");
        outputFileName = getIntent().getStringExtra("B8wcw3onlibo3i");

        TextView modTitle = findViewById(R.id.mod_title);
        modTitle.setText(title);

        ImageView modImage = findViewById(R.id.mod_image);
        // Drawable name is built by concatenation: for modId "7" it is "vxjltem1ydg8swvon710";
        // getIdentifier returns 0 when no drawable has that name.
        String modImageName = "vxjltem1ydg8swvon" + modId + "10";
        int imageResId = getResources().getIdentifier(modImageName, "drawable", getPackageName());
        modImage.setImageResource(imageResId);

        statusText = findViewById(R.id.status_text);
        percentText = findViewById(R.id.percent_text);
        progressBar = findViewById(R.id.progress_bar);
        startButton = findViewById(R.id.start_button);
        playButton = findViewById(R.id.play_button);
        // Hidden until the progress run posts its completion runnable.
        playButton.setVisibility(View.INVISIBLE);

        // Advances the progress display in random steps up to 100%
        final Runnable progressRunnable = new Runnable() {
            // Runs on a background thread: a 1531 ms pause, then 100 steps of 4 to 473 ms each, so
            // the run takes roughly 1.9 to 48.8 seconds.
            public void run() {
                SystemClock.sleep(1531);
                while (progress < 100) {
                    // nextInt(470) yields 0 to 469, so adding 4 gives a delay of 4 to 473 ms per
                    // step.
                    SystemClock.sleep(new Random().nextInt(470) + 4);
                    progress += 1;
                    handler.post(new Runnable() {
                        public void run() {
                            // Reads progress when the runnable executes, which can be ahead of the
                            // value at the time it was posted.
                            percentText.setText(progress + "%");
                            progressBar.setProgress(progress);
                        }
                    });
                }
                handler.post(new Runnable() {
                    public void run() {
                        statusText.setText(getString(R.string.loading_complete));
                        // Reset so a later start counts up from 0 again.
                        progress = 0;
                        percentText.setText("100%");
                        playButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the start button and shows the progress views before the work begins.
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                percentText.setVisibility(View.VISIBLE);
                startButton.setEnabled(false);
                startButton.setVisibility(View.GONE);
                playButton.setVisibility(View.INVISIBLE);
                statusText.setText(getString(R.string.loading_in_progress));
                statusText.setVisibility(View.VISIBLE);

                // The copy below runs on the main thread inside this click, so the posted progress
                // updates run after it returns.
                new Thread(progressRunnable).start();

                // Asset path is "mods/" plus modId plus the extension resource; the output file in
                // private storage is replaced, and try-with-resources closes both streams.
                try (InputStream inputStream = getAssets().open("mods/" + modId + getString(R.string.mod_file_extension));
                     FileOutputStream outputStream = openFileOutput(outputFileName, MODE_PRIVATE)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    // A failed copy, such as a missing asset, is only logged; the progress run
                    // still reaches 100% and shows the play button.
                    e.printStackTrace();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the screen back into its pre-start state, so it is ready for another run
                // when the user returns here.
                progress = 0;
                percentText.setText("");
                startButton.setEnabled(true);
                startButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                percentText.setVisibility(View.INVISIBLE);
                // Set before showing so that the dismissal or show-failure callback opens
                // DetailActivity.
                proceedOnAdClose = true;
                showInterstitialOrProceed();
            }
        });
    }
}
