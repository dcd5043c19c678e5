/*
 * Checks the branches the user jobs rest on: the consent outcome when the form is shown, skipped
 * or fails, and the extras of every home item. It also covers screens going on without a network,
 * the missing-game and rating dialogs, the store fallback, every screen's menu, the
 * non-personalized flag in ad requests, and interstitials shown or expired on leaving. Robolectric
 * resets the application between tests. Within a test, though, the consent preferences and
 * ShadowDialog's latest dialog carry state from one step to the next, and the later assertions
 * depend on it.
 */
package com.calnorix.gunsweapons_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The branches that the jobs rest on, grouped by part. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends Screens {
    /**
     * Each of these screens has a bannerAdView and an interstitialAd field, and the npa test reads
     * both.
     */
    private static final List<Class<? extends Activity>> AD_SCREENS = List.of(MainActivity.class,
            ModLoaderActivity.class, DetailActivity.class, LoadingActivity.class, AdSplashActivity.class);

    /** Runs the consent check and says whether it stored non-personalized ads, on its way home. */
    private boolean consentCheck() throws Exception {
        // The caller must arrange that no form is needed; if the check waited on a form, next
        // would find no started intent and fail.
        Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        idle();
        assertEquals(MainActivity.class, next(consent).getClass());
        return consentPrefs().getBoolean("L9wcj35n6wbd", false);
    }

    @Test
    public void consentStatusDecidesTheFormAndTheStoredChoice() throws Exception {
        // The first check shows the form; its personalized choice is stored, and asked no more.
        Activity consent = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        idle();
        // The form is kept so that later steps can prove no new dialog appeared, by comparing
        // identity with the latest dialog.
        Dialog form = ShadowDialog.getLatestDialog();
        choose(DialogInterface.BUTTON_POSITIVE);
        // The default of true makes this fail when nothing was stored, so false proves the
        // personalized choice was written.
        assertFalse(consentPrefs().getBoolean("L9wcj35n6wbd", true));
        assertTrue(consent.isFinishing());

        // The flag is set to true first, yet the check reports false. So the check rewrote it from
        // the PERSONALIZED status that ConsentInformation kept, instead of keeping the old value.
        consentPrefs().edit().putBoolean("L9wcj35n6wbd", true).commit();
        assertFalse(consentCheck());
        assertSame("no new form", form, ShadowDialog.getLatestDialog());

        // A form that fails to load stores non-personalized ads.
        ConsentActivity failing = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Setup requested the update while the network was up, but the answer is posted. Clearing
        // both preferences before idle makes it answer UNKNOWN, and the form load that follows
        // runs with the network down and fails.
        consentPrefs().edit().clear().commit();
        app.getSharedPreferences("com.google.ads.consent.standin", 0).edit().clear().commit();
        networkDown();
        idle();
        assertTrue(consentPrefs().getBoolean("L9wcj35n6wbd", false));
        // The dialog is still the earlier form, so the failed load showed none.
        assertSame(form, ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class, next(failing).getClass());
    }

    @Test
    public void failedConsentUpdateStoresNonPersonalized() throws Exception {
        networkDown();
        assertTrue(consentCheck());
        // The update itself failed, so no dialog was created in this test at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyHomeItemOpensItsOwnMod() {
        MainActivity home = open(MainActivity.class);
        for (int n = 1; n <= 8; n++) {
            // Both the button and the container of each mod must start ModLoaderActivity with mod
            // n's extras: 16 taps in all, each consumed by assertOpened.
            for (int id : new int[] {MOD_BUTTONS[n - 1], MOD_CONTAINERS[n - 1]}) {
                tap(home, id);
                assertOpened(home, ModLoaderActivity.class, n);
            }
        }
    }

    @Test
    public void withoutAdsTheScreensStillGoOn() {
        // The network goes down before open, so every ad load and the consent path run offline.
        networkDown();
        MainActivity home = open(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.dujxi3h).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bannerAdView).getVisibility());
        // Jlbchil is the sixth MOD_BUTTONS entry, hence mod 6. The click has no idle, so with no
        // interstitial loaded the start must be immediate.
        home.findViewById(R.id.Jlbchil).performClick();
        assertOpened(home, ModLoaderActivity.class, 6);

        AdSplashActivity last = open(AdSplashActivity.class);
        last.findViewById(R.id.z1dq7jutw).performClick();
        assertOpened(last, MainActivity.class);
        // With no interstitial loaded, finish takes effect at once, unlike the held finish in the
        // last test.
        last.finish();
        assertTrue(last.isFinishing());
    }

    @Test
    public void finalScreenSaysWhenTheGameIsNotInstalled() {
        AdSplashActivity last = open(AdSplashActivity.class);
        // No game launcher is registered here, so the tap starts nothing and shows an appcompat
        // dialog with the ta0h3cbf9y message.
        tap(last, R.id.Jh5odvtvfoztdo);
        assertNull(shadowOf(last).getNextStartedActivity());
        androidx.appcompat.app.AlertDialog notFound = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        assertEquals(app.getString(R.string.ta0h3cbf9y),
                ((android.widget.TextView) notFound.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void ratingIsAskedOnceAndOnlyHighRatingsGoToTheStore() {
        open(AdSplashActivity.class);
        // Three stars give no intent and the n2xub1rhbevdp6j toast, while four and five stars go
        // to the store.
        Dialog rating = rate(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.n2xub1rhbevdp6j), ShadowToast.getTextOfLatestToast());

        // Opening the final screen again must not show a new dialog, so the latest dialog stays
        // the first prompt.
        open(AdSplashActivity.class);
        assertSame("asked once", rating, ShadowDialog.getLatestDialog());
    }

    @Test
    public void storeFallsBackToTheWebPageWithoutAStoreApp() {
        // checkActivities makes a start throw when nothing resolves the intent. The market URI
        // then fails, and the browser registered for http takes the web fallback.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        open(AdSplashActivity.class);
        rate(4);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()),
                shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void everyScreensMenuOpensHomeConsentAndPrivacyPolicy() throws Exception {
        for (Class<? extends Activity> screen : List.of(MainActivity.class, ModLoaderActivity.class,
                LoadingActivity.class, AdSplashActivity.class)) {
            // ModLoaderActivity's menu has its own item ids, and the others share one set. In both
            // arrays the order is home, consent, privacy.
            int[] items = screen == ModLoaderActivity.class
                    ? new int[] {R.id.action_home, R.id.action_consent, R.id.action_privacy_policy}
                    : new int[] {R.id.z2tzzb6g, R.id.Ddgfs5xyxz, R.id.Y59cznp};
            Activity activity = open(screen);
            shadowOf(activity).clickMenuItem(items[0]);
            assertOpened(activity, MainActivity.class);
            // Privacy is fired before consent so that its intent is the next one read.
            shadowOf(activity).clickMenuItem(items[2]);
            assertEquals(Uri.parse(app.getString(R.string.s4wrlrkzea)), shadowOf(activity).getNextStartedActivity().getData());

            boolean nonPersonalized = consentPrefs().getBoolean("L9wcj35n6wbd", false);
            shadowOf(activity).clickMenuItem(items[1]);
            idle();
            // Each round picks the opposite of the stored flag, so the assertion proves the menu's
            // form wrote the new choice. Positive stores false and negative stores true.
            choose(nonPersonalized ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            assertEquals(screen.getSimpleName(), !nonPersonalized, consentPrefs().getBoolean("L9wcj35n6wbd", false));
        }
    }

    @Test
    public void adRequestsAskForNonPersonalizedAdsOnlyWhenChosen() {
        // The expected npa is "1" when true is stored, and no AdMob extras at all when false is
        // stored.
        for (boolean nonPersonalized : new boolean[] {false, true}) {
            consentPrefs().edit().putBoolean("L9wcj35n6wbd", nonPersonalized).commit();
            for (Class<? extends Activity> screen : AD_SCREENS) {
                Activity activity = open(screen);
                // interstitialAd is read by reflection, so renaming that field breaks this test.
                Object interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
                for (Object ad : new Object[] {activity.findViewById(R.id.bannerAdView), interstitial}) {
                    assertEquals(screen.getSimpleName(), nonPersonalized ? "1" : null, npa(ad));
                }
            }
        }

        // A choice made from the menu holds for the home screen's next requests.
        consentPrefs().edit().putBoolean("L9wcj35n6wbd", false).commit();
        // The non-personalized choice is made from home's menu and home is left by a tap. The
        // interstitial held after pause, resume and idle must then carry npa "1", so the choice
        // reaches later requests.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(home.get()).clickMenuItem(R.id.Ddgfs5xyxz);
        idle();
        choose(DialogInterface.BUTTON_NEGATIVE);
        tap(home.get(), MOD_BUTTONS[0]);
        home.pause().resume();
        idle();
        assertEquals("1", npa(ReflectionHelpers.getField(home.get(), "interstitialAd")));
    }

    @Test
    public void leavingAScreenShowsItsLoadedInterstitialFirst() {
        for (Class<? extends Activity> screen : List.of(ModLoaderActivity.class, DetailActivity.class, AdSplashActivity.class)) {
            // For each screen, finish waits for idle to deliver the interstitial, the banner is
            // hidden meanwhile, and closing starts nothing.
            Activity activity = open(screen);
            activity.finish();
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            assertEquals(View.GONE, activity.findViewById(R.id.bannerAdView).getVisibility());
            idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertNull("closes without going on", shadowOf(activity).getNextStartedActivity());
        }

        // An ad held past its hour fails to show: the screen still closes, and home still goes
        // on and loads a fresh ad when the user comes back.
        for (Class<? extends Activity> screen : List.of(ModLoaderActivity.class, DetailActivity.class,
                LoadingActivity.class, AdSplashActivity.class)) {
            Activity activity = open(screen);
            // Sixty-one minutes pass the hour named above, so the held ad is expected to fail to
            // show, and finish must still complete after idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
            activity.finish();
            idle();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Home's ad expires too. The tap on As0hrsn (mod 2) must still start the loader, and after
        // resume znqszzaerrteehblb is visible again, read with no idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        tap(home.get(), MOD_BUTTONS[1]);
        assertOpened(home.get(), ModLoaderActivity.class, 2);
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.znqszzaerrteehblb).getVisibility());
    }
}
