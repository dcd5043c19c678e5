/*
 * Shows a detail screen for one mod, described by intent extras, and puts ads in front of leaving
 * it. onCreate reads the stored consent choice into personalizedAds, may show a one-time rating
 * dialog, fills in the title and image, and wires the launch and continue buttons. onResume starts
 * the interstitial load, and only when that load succeeds or fails is the banner requested; both
 * requests carry the "npa" extra unless consent was personalized. Leaving by the continue button
 * or by back navigation goes through a loaded interstitial, whose callbacks then open MainActivity
 * or end the screen. The menu can reopen the consent form, which rewrites both the stored choice
 * and the field.
 */
package com.calnorix.gunsweapons_mod;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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

/**
 * The callbacks share state through two fields: interstitialAd tells whether an ad is ready to
 * show, and openMainOnFinish tells where to go once it is gone.
 */
public class AdSplashActivity extends AppCompatActivity {

    /**
     * Read from intent extras in onCreate; title fills the text view and modId becomes part of the
     * drawable name.
     */
    String title;
    String modId;
    String outputFileName;

    private Button continueButton;

    private AdView bannerAd;
    /**
     * Holds an ad only from a successful load until it shows or fails to show; showInterstitial,
     * finish and onResume test it for null to decide between showing an ad and loading one.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by the continue button and cleared at the start of finish; showInterstitial and
     * proceedAfterAd read it to choose between opening MainActivity and ending the screen.
     */
    private boolean openMainOnFinish;
    /**
     * True unless the stored preference says non-personalized; it decides whether each ad request
     * carries the npa extra.
     */
    private boolean personalizedAds;

    private ConsentForm consentForm;
    private Button launchButton;
    /**
     * Each preference file holds one boolean: here the consent outcome, below whether the rating
     * dialog was already offered.
     */
    public static final String ADS_PREFS = "hqhcednhiwnf1pqy";
    private static final String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";
    public static final String RATING_PREFS = "vouelwegwhne9k";
    private static final String RATING_SHOWN_KEY = "twwnldz86";

    /**
     * Builds the form with both personalized and non-personalized options and loads it
     * asynchronously; the form appears only from onConsentFormLoaded, and a load error is ignored.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        // A malformed URL string is swallowed, leaving privacyUrl null when it reaches the
        // builder.
        try {
            privacyUrl = new URL(getString(R.string.s4wrlrkzea));
        } catch (MalformedURLException e) {
        }
        consentForm = new ConsentForm.Builder(AdSplashActivity.this, privacyUrl).withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus,
                            Boolean userPrefersAdFree) {
                        // Any status other than PERSONALIZED stores true, so the load methods add
                        // the "npa" extra. commit writes synchronously. personalizedAds follows,
                        // as in onCreate.
                        personalizedAds = consentStatus.equals(ConsentStatus.PERSONALIZED);
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                            getSharedPreferences(ADS_PREFS, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, false)
                                    .commit();
                        } else {
                            getSharedPreferences(ADS_PREFS, MODE_PRIVATE)
                                    .edit()
                                    .putBoolean(NON_PERSONALIZED_KEY, true)
                                    .commit();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .build();

        consentForm.load();
    }

    /**
     * Called from the continue button. The banner is hidden in both branches; with no ad loaded it
     * goes straight to MainActivity when openMainOnFinish is set, otherwise to finish.
     */
    private void showInterstitial() {
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(AdSplashActivity.this);
        } else {
            if (openMainOnFinish) {
                // startActivity alone leaves this activity in the back stack, so it is not
                // finished.
                startActivity(new Intent(AdSplashActivity.this, MainActivity.class));
            } else {
                finish();
            }
        }
    }

    /**
     * Runs from the interstitial's dismiss or show-failure callback. After a continue-button ad
     * the flag is true and MainActivity opens; after a back-navigation ad finish has cleared it,
     * so finish runs again and, with the ad already nulled, closes the screen.
     */
    private void proceedAfterAd() {
        if (openMainOnFinish) {
            startActivity(new Intent(AdSplashActivity.this, MainActivity.class));
        } else {
            finish();
        }
    }

    /**
     * Called only from the interstitial load callbacks, so the banner request always waits for the
     * interstitial's outcome. The banner stays hidden until onAdLoaded makes it visible, and a
     * failed load leaves it as it was.
     */
    private void loadBannerAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            // The "npa" extra with value "1" asks the AdMob adapter for non-personalized ads.
            extras.putString("npa", "1");
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
        }
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    /**
     * Back navigation and the fallback in proceedAfterAd both end up here. A loaded interstitial
     * is shown first, and its dismiss or failure callback calls finish again. By then
     * onAdShowedFullScreenContent or the failure callback has nulled the ad, so the second call
     * reaches super.finish and does not loop.
     */
    @Override
    public void finish() {
        // Clearing the flag makes the later ad callbacks end the screen rather than open
        // MainActivity, even if the continue button set it earlier.
        openMainOnFinish = false;
        bannerAd.setVisibility(View.GONE);
        if (interstitialAd != null) {
            interstitialAd.show(AdSplashActivity.this);
        } else {
            super.finish();
        }
    }

    /**
     * Loads asynchronously with the ad unit id from a string resource. On success it stores the ad
     * and attaches the full-screen callbacks; on either outcome it then requests the banner.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest;
        if (personalizedAds) {
            adRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
        }
        InterstitialAd.load(
                AdSplashActivity.this,
                getString(R.string.cpjo7znslt918o),
                adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedInterstitialAd) {
                        interstitialAd = loadedInterstitialAd;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        proceedAfterAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(
                                            @NonNull AdError adError) {
                                        // A failed show also drops the ad, so the next attempt to
                                        // leave goes straight through.
                                        interstitialAd = null;
                                        proceedAfterAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // The ad is single-use; once it is null, the next onResume
                                        // loads a fresh one.
                                        interstitialAd = null;
                                    }
                                });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // With no ad held, leaving the screen skips the interstitial until a later
                        // onResume loads one.
                        interstitialAd = null;
                        loadBannerAd();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // An ad already held is kept rather than reloaded, so returning from another screen does
        // not replace it.
        if (interstitialAd == null) {
            loadInterstitialAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each recognised item runs inside its own try with exceptions ignored, and the method
        // returns true for every item, unrecognised ones included.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.Ddgfs5xyxz) {
            try {
                showConsentForm();
            } catch (Exception e){}
        }
        if (id == R.id.Y59cznp) {
            // Opens the same URL string that showConsentForm uses as the privacy URL.
            Uri uriUrl = Uri.parse(getString(R.string.s4wrlrkzea));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
            } catch (Exception e){}
        }

        if (id == R.id.z2tzzb6g) {
            try {
                // Opens MainActivity directly, with no interstitial in front.
                startActivity(new Intent(AdSplashActivity.this, MainActivity.class));
            } catch (Exception e){}
        }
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
        setContentView(R.layout.rgyk9fmbz6gcban);

        // Unix time in seconds, compared below with a string resource that must parse as a long,
        // since that parse sits outside any try.
        long now = System.currentTimeMillis()/1000;

        bannerAd = findViewById(R.id.bannerAdView);

        // A stored true means the consent form ended in a status other than PERSONALIZED. The
        // field is then false, and the load methods add the "npa" extra. A consent choice made
        // through the menu sets the field too, so it applies to the next ad requests.
        if (getSharedPreferences(ADS_PREFS, MODE_PRIVATE).getBoolean(NON_PERSONALIZED_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        //Get the intent extras
        title = getIntent().getStringExtra("rcdw0hf2zaqq");
        modId = getIntent().getStringExtra("Ojac1rlopxeipd1");
        outputFileName = getIntent().getStringExtra("B8wcw3onlibo3i");

        // Rating
        // Show the rating dialog once, after the configured timestamp has passed
        if (now > Long.parseLong(getString(R.string.Pykaylbi5t)) && !getSharedPreferences(RATING_PREFS, MODE_PRIVATE).getBoolean(RATING_SHOWN_KEY, false)) {

            // Any exception while building or showing the dialog is printed and ignored.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdSplashActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
                View layout = inflater.inflate(R.layout.t7badewhh,null);
                final RatingBar ratingBar = layout.findViewById(R.id.vihizymjccdp);
                builder.setMessage(getString(R.string.g5nqt2rpv4d0gjmaa));
                builder.setTitle(getString(R.string.quggyo52n3au));
                // Back and outside taps do not close the dialog, so it ends only through its
                // single positive button.
                builder.setCancelable(false);

                builder.setPositiveButton(
                        getString(R.string.D2aygiq9vnv7guhwk),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // A rating of 4 or more, such as 4.5, opens the store page for
                                // this package; a lower one, such as 3.5, only shows a toast.
                                if (ratingBar.getRating() >= 4) {
                                    try {
                                        // The market scheme needs an app that handles it; without
                                        // one, ActivityNotFoundException falls back to the web URL
                                        // for the same package.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                    }
                                } else {
                                    Toast.makeText(
                                            AdSplashActivity.this,
                                            getString(R.string.n2xub1rhbevdp6j),
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        });
                builder.setView(layout);
                builder.show();
            } catch (Exception e){
                e.printStackTrace();
            }
            // Written after the try, so the flag is set whether or not the dialog appeared and
            // before the user answers, and the prompt is tried at most once.
            getSharedPreferences(RATING_PREFS, MODE_PRIVATE).edit().putBoolean(RATING_SHOWN_KEY, true).commit();
        }

        ((TextView)findViewById(R.id.C3dktab7n)).setText(title);
        ImageView imageView = findViewById(R.id.Pthik93l58uv);
        // For example, modId "3" gives "vxjltem1ydg8swvon320". A missing extra gives the text
        // "null" in the middle. getIdentifier returns 0 when no drawable has that name.
        String imageName = "vxjltem1ydg8swvon" + modId + "20";
        imageView.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
        continueButton = findViewById(R.id.z1dq7jutw);
        launchButton = findViewById(R.id.Jh5odvtvfoztdo);

        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    try {
                        // getLaunchIntentForPackage returns null when the package named in the
                        // string resource is not installed or has no launch activity; an
                        // informational dialog then appears instead.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getString(R.string.wawzprquzkutcdqcz));
                        if (launchIntent != null) {
                            // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather
                            // than on top of this one.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdSplashActivity.this);
                            builder.setMessage(getString(R.string.ta0h3cbf9y))
                                    .setTitle(getString(R.string.qhqgvopv))
                                    .setPositiveButton(getString(R.string.Ltgxty2vr8), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create();
                            builder.show();
                        }
                    } catch (Exception ex) {}
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before showInterstitial, so both its no-ad branch and the later
                // dismiss callback head to MainActivity.
                openMainOnFinish = true;
                showInterstitial();
            }
        });
    }
}
