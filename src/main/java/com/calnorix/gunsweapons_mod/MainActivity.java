/*
 * Shows eight selectable items and sends the chosen item's title, file name and index to
 * ModLoaderActivity, with an interstitial ad shown first when one is ready. Whenever the screen
 * resumes with no interstitial held, it hides the content behind a loading view, initializes
 * MobileAds and loads an interstitial. Once that load succeeds or fails, it reveals the content
 * and loads the banner. A click stores the item's fields, hides the banner, and then either shows
 * the ad, whose callbacks open the next screen, or opens that screen at once. The personalizedAds
 * flag comes from shared preferences in onCreate and is updated by the consent form; it decides
 * whether each ad request carries the non-personalized extra.
 */
package com.calnorix.gunsweapons_mod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Android runs onCreate before onResume, which matters because onResume and the ad callbacks use
 * contentLayout, loadingLayout and bannerAdView, and only onCreate assigns them.
 */
public class MainActivity extends AppCompatActivity {

    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    /**
     * Holds a loaded interstitial that has not been shown yet, and is null otherwise. onResume
     * treats null as the signal to start a new load.
     */
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private ConsentForm consentForm;
    /**
     * Each ad request reads this flag when it is built, so a consent change only affects ads
     * loaded after it.
     */
    private boolean personalizedAds;
    /**
     * Names the shared-preferences file that both onCreate and the consent listener use. Because
     * it is public, code outside this class can open the same file.
     */
    public static final String PREFS_NAME = "hqhcednhiwnf1pqy";
    /**
     * Names the boolean that, when true, makes ad requests non-personalized. When the key is
     * absent it reads as false, which means personalized.
     */
    private static final String NON_PERSONALIZED_KEY = "L9wcj35n6wbd";
    /**
     * The click handlers set these three fields just before the ad is shown. openModLoaderActivity
     * may run later from an ad callback, so it reads whatever the most recent click stored.
     */
    String itemTitle;
    String itemFileName;
    String itemIndex;
    /**
     * Builds a consent form that offers both the personalized and non-personalized choices, with
     * the privacy URL taken from a string resource, and then loads it. The form is shown only from
     * onConsentFormLoaded, after the asynchronous load ends.
     */
    private void showConsentForm() {
        URL privacyURL = null;
        try {
            privacyURL = new URL(getString(R.string.s4wrlrkzea));
        } catch (MalformedURLException ignored) {
        }

        // The listener reads the consentForm field, so that field must already be assigned when
        // the load callback fires. load() is called only after build() has returned and the
        // assignment is done.
        consentForm = new ConsentForm.Builder(MainActivity.this, privacyURL).withNonPersonalizedAdsOption().withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormError(String s) {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                        // Every status other than PERSONALIZED stores true, including an unknown
                        // status. personalizedAds follows the new value.
                        personalizedAds = status.equals(ConsentStatus.PERSONALIZED);
                        if (status.equals(ConsentStatus.PERSONALIZED)) {
                            // commit() writes synchronously, so the stored choice is already saved
                            // when the next onCreate reads this key.
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, false).commit();
                        }else {
                            getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(NON_PERSONALIZED_KEY, true).commit();
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                }).withPersonalizedAdsOption().build();
        consentForm.load();
    }

    private void showInterstitialThenOpenModLoader() {
        // The banner stays hidden after navigating and becomes visible again only when a later
        // banner load succeeds.
        bannerAdView.setVisibility(View.GONE);
        // This is null if no ad has loaded, the load failed, or the ad was shown or failed to show.
        // In those cases navigation happens at once. Otherwise the full-screen callbacks open the
        // mod loader screen, so this branch must not call it too.
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
        } else {
            openModLoaderActivity();
        }
    }

    /**
     * The extras use fixed keys, and ModLoaderActivity has to read them under the same names. The
     * values come from the most recent click, since every path that reaches here starts from a
     * click handler.
     */
    private void openModLoaderActivity() {
        Intent intent = new Intent(MainActivity.this, ModLoaderActivity.class);
        intent.putExtra("rcdw0hf2zaqq", itemTitle);
        intent.putExtra("B8wcw3onlibo3i", itemFileName);
        intent.putExtra("Ojac1rlopxeipd1", itemIndex);
        startActivity(intent);
    }

    /**
     * Builds a plain request when personalizedAds is true. Otherwise it adds AdMob's npa=1 network
     * extra, which asks for non-personalized ads. This runs after each interstitial load result,
     * so every resume that reloads the interstitial also reloads the banner.
     */
    private void loadBannerAd() {
        AdRequest bannerAdRequest;
        if (personalizedAds) {
            bannerAdRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            bannerAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        bannerAdView.loadAd(bannerAdRequest);

        // A successful load makes the banner visible. A failed load leaves its visibility as it
        // was, so a banner hidden by a click stays hidden.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    /**
     * Chooses personalization the same way loadBannerAd does. Both load callbacks end the loading
     * state, so the content appears whether or not an ad is ready.
     */
    private void loadInterstitialAd() {
        AdRequest interstitialAdRequest;
        if (personalizedAds) {
            interstitialAdRequest = new AdRequest.Builder().build();
        } else {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            interstitialAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }

        // The ad unit id comes from a string resource, and the callback runs asynchronously on
        // completion.
        InterstitialAd.load(MainActivity.this, getString(R.string.O9gfop3dz), interstitialAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        
                        loadingLayout.setVisibility(View.GONE);
                        // Stored before the callback is attached. From now on a click shows this
                        // ad instead of navigating directly.
                        interstitialAd = ad;
                        contentLayout.setVisibility(View.VISIBLE);
                        // Both dismissal and a failed show go on to the mod loader screen, so the
                        // user reaches it whatever the ad does.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The reference is already null at this point because
                                // onAdShowedFullScreenContent cleared it.
                                openModLoaderActivity();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Cleared so the next onResume starts a new load instead of
                                // keeping this unusable ad.
                                interstitialAd = null;
                                openModLoaderActivity();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Clearing the field as soon as the ad shows makes the next
                                // onResume load a fresh ad. A click made before that load
                                // completes navigates directly.
                                interstitialAd = null;
                                
                            }
                        });
                        loadBannerAd();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        
                        loadingLayout.setVisibility(View.GONE);
                        // With the field null, a click on an item opens the mod loader screen
                        // without an ad.
                        interstitialAd = null;
                        contentLayout.setVisibility(View.VISIBLE);
                        loadBannerAd();
                    }
                });
    }

    /**
     * Runs on the first start and on every return to this screen. While an unshown ad is still
     * held, nothing reloads and the content stays as it was. Otherwise the content is hidden until
     * a callback in loadInterstitialAd reveals it, so no item can be clicked during the load.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        
        if (interstitialAd == null) {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // Initialization is requested on every resume that needs a new ad, and the
            // interstitial load waits for its completion callback.
            MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                    
                    loadInterstitialAd();
                }
            });
        }
    }

    /**
     * Handles the three ids from the inflated menu. One starts another MainActivity on top of this
     * one, one reopens the consent form, and one opens the privacy URL string in whatever app
     * handles ACTION_VIEW. Any exception is caught, and every selection returns true, including
     * ids not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        try {
            if (menuItemId == R.id.z2tzzb6g) {
                Intent intent = new Intent(MainActivity.this, MainActivity.class);
                startActivity(intent);
            } else if (menuItemId == R.id.Ddgfs5xyxz) {
                showConsentForm();
            } else if (menuItemId == R.id.Y59cznp) {
                // This is the same string resource that showConsentForm uses as the consent form's
                // privacy URL.
                Uri uri = Uri.parse(getString(R.string.s4wrlrkzea));
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose item ids onOptionsItemSelected compares against.
        getMenuInflater().inflate(R.menu.zumqoehfiffdsgjl7, menu);
        return true;
    }

    /**
     * Sets the theme, binds views, reads the stored ad preference and attaches the click
     * listeners. No ad is loaded here; onResume starts that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the layout is inflated with this theme.
        setTheme(R.style.Theme_Giq3qv162);
        setContentView(R.layout.activity_main);

        bannerAdView = findViewById(R.id.bannerAdView);

        // The default is false, so with no stored key, as on a first run, ads are personalized
        // until the consent form stores a choice.
        if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(NON_PERSONALIZED_KEY, false)) {
            personalizedAds = false;
        } else {
            personalizedAds = true;
        }

        contentLayout = findViewById(R.id.dujxi3h);

        loadingLayout = findViewById(R.id.znqszzaerrteehblb);

        // Each of the eight items has a button and a container, and both get the same listener
        // body, so tapping either view of an item has the same effect.
        Button item01Button = findViewById(R.id.Ltqtru60mxsv2vs);

        Button item02Button = findViewById(R.id.As0hrsn);

        Button item03Button = findViewById(R.id.Sq4arnruo9vzttqkt);
        Button item04Button = findViewById(R.id.Ghv5ar8zzn);

        Button item05Button = findViewById(R.id.Jvifj89qsm);
        Button item06Button = findViewById(R.id.Jlbchil);

        Button item07Button = findViewById(R.id.Xldxj5e4u2iih);
        Button item08Button = findViewById(R.id.Fwxilmye);

        ConstraintLayout item01Container = findViewById(R.id.G43v9pdkyebmsfoq1);
        ConstraintLayout item02Container = findViewById(R.id.G43v9pdkyebmsfoq2);
        ConstraintLayout item03Container = findViewById(R.id.G43v9pdkyebmsfoq3);
        ConstraintLayout item04Container = findViewById(R.id.G43v9pdkyebmsfoq4);
        ConstraintLayout item05Container = findViewById(R.id.G43v9pdkyebmsfoq5);
        ConstraintLayout item06Container = findViewById(R.id.G43v9pdkyebmsfoq6);
        ConstraintLayout item07Container = findViewById(R.id.G43v9pdkyebmsfoq7);
        ConstraintLayout item08Container = findViewById(R.id.G43v9pdkyebmsfoq8);

        // Each listener stores the item's title and file name from string resources, plus its
        // index as text, here "1". These fields must be set before
        // showInterstitialThenOpenModLoader runs, because the ad callbacks read them later.
        item01Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Ai469dhggdaw);
                itemFileName = getString(R.string.k4kzhz5arq);
                itemIndex = "1";
                showInterstitialThenOpenModLoader();
            }
        });

        // Uses the same values as item01Button's listener, so a change to an item has to be made
        // in both of its listeners.
        item01Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Ai469dhggdaw);
                itemFileName = getString(R.string.k4kzhz5arq);
                itemIndex = "1";
                showInterstitialThenOpenModLoader();
            }
        });

        item02Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.yu57m0dj0);
                itemFileName = getString(R.string.vb33czxjuwogtyh);
                itemIndex = "2";
                showInterstitialThenOpenModLoader();
            }
        });

        // Item 2 follows the same pattern, with index "2" and its own pair of string resources.
        item02Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.yu57m0dj0);
                itemFileName = getString(R.string.vb33czxjuwogtyh);
                itemIndex = "2";
                showInterstitialThenOpenModLoader();
            }
        });

        item03Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Ts7t9nntole);
                itemFileName = getString(R.string.Htafqtujgev);
                itemIndex = "3";
                showInterstitialThenOpenModLoader();
            }
        });

        item03Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Ts7t9nntole);
                itemFileName = getString(R.string.Htafqtujgev);
                itemIndex = "3";
                showInterstitialThenOpenModLoader();
            }
        });

        item04Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.yihodohvlh);
                itemFileName = getString(R.string.Jwnmve3b);
                itemIndex = "4";
                showInterstitialThenOpenModLoader();
            }
        });

        item04Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.yihodohvlh);
                itemFileName = getString(R.string.Jwnmve3b);
                itemIndex = "4";
                showInterstitialThenOpenModLoader();
            }
        });

        // Item 5 uses index "5". Each index is a string literal, so ModLoaderActivity receives
        // text, not a number.
        item05Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.J1mkebwqa4gomrn0j);
                itemFileName = getString(R.string.Kt7htqzypsz);
                itemIndex = "5";
                showInterstitialThenOpenModLoader();
            }
        });

        item05Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.J1mkebwqa4gomrn0j);
                itemFileName = getString(R.string.Kt7htqzypsz);
                itemIndex = "5";
                showInterstitialThenOpenModLoader();
            }
        });

        item06Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Xrmgqioaajngqxpm);
                itemFileName = getString(R.string.Rmxfpuik285qhr4nj);
                itemIndex = "6";
                showInterstitialThenOpenModLoader();
            }
        });

        item06Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Xrmgqioaajngqxpm);
                itemFileName = getString(R.string.Rmxfpuik285qhr4nj);
                itemIndex = "6";
                showInterstitialThenOpenModLoader();
            }
        });

        item07Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Wohqemgpksgp9c);
                itemFileName = getString(R.string.S8hzdogxqqjttlg);
                itemIndex = "7";
                showInterstitialThenOpenModLoader();
            }
        });

        item07Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.Wohqemgpksgp9c);
                itemFileName = getString(R.string.S8hzdogxqqjttlg);
                itemIndex = "7";
                showInterstitialThenOpenModLoader();
            }
        });

        item08Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.shrlipklqhcoczme);
                itemFileName = getString(R.string.Blgpia0x);
                itemIndex = "8";
                showInterstitialThenOpenModLoader();
            }
        });

        // The last of the sixteen listeners. Index "8" is the highest value passed.
        item08Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemTitle = getString(R.string.shrlipklqhcoczme);
                itemFileName = getString(R.string.Blgpia0x);
                itemIndex = "8";
                showInterstitialThenOpenModLoader();
            }
        });

    }
}
