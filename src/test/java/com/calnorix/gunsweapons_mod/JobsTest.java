/*
 * Runs each user job end to end under Robolectric: it builds screens from the intents that taps
 * produce, then asserts what each screen shows and what it starts next. The helpers inherited from
 * Screens share one pattern: tap or build, idle the main looper so posted ad and consent answers
 * arrive, then read the started intent with next or assertOpened. walkTo chains the progress
 * screens from the home list. So each later test replays every earlier step for its mod number
 * before it checks its own screen.
 */
package com.calnorix.gunsweapons_mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** One test a job of ../shared/JOBS.md, each from where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends Screens {

    /** The start command: the launcher from the manifest, a consent choice, the home list. */
    @Test
    public void launcherAsksConsentThenOpensTheHomeList() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity consent = Robolectric.buildActivity(ConsentActivity.class, launch).setup().get();
        // idle lets the posted consent update and form load answer, so the form dialog exists
        // before choose taps it.
        idle();
        // In ConsentForm the negative button is the non-personalized one, so the flag read next
        // must be true.
        choose(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(consentPrefs().getBoolean("L9wcj35n6wbd", false));
        assertTrue(consent.isFinishing());
        // next builds whatever screen consent started and idles it, so dujxi3h is read after that
        // screen's posted work has run.
        Activity home = next(consent);
        assertEquals(View.VISIBLE, home.findViewById(R.id.dujxi3h).getVisibility());
    }

    @Test
    public void homeListOpensTheModLoaderAfterTheInterstitial() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup znqszzaerrteehblb is visible and dujxi3h is gone. One idle of ten
        // looper seconds swaps them, which the launcher test relies on when it checks dujxi3h
        // after next.
        assertEquals(View.VISIBLE, home.findViewById(R.id.znqszzaerrteehblb).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dujxi3h).getVisibility());
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.znqszzaerrteehblb).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.dujxi3h).getVisibility());

        // Ghv5ar8zzn is the fourth entry of MOD_BUTTONS, hence mod 4 below.
        home.findViewById(R.id.Ghv5ar8zzn).performClick();
        // Nothing is started until the interstitial's posted callbacks run, so idle must come
        // before assertOpened.
        assertNull("the interstitial comes first", shadowOf(home).peekNextStartedActivity());
        idle();
        assertOpened(home, ModLoaderActivity.class, 4);
    }

    @Test
    public void modLoaderCopiesTheModFileAndOpensTheInstallScreen() throws Exception {
        // walkTo runs no progress here, since the first screen after the home list is already
        // ModLoaderActivity.
        Activity loader = walkTo(ModLoaderActivity.class, 3);
        assertShowsMod(loader, 3, R.id.mod_title, R.id.mod_image, "10");

        runProgress(loader, R.id.start_button, R.id.play_button);
        assertEquals("100%", ((TextView) loader.findViewById(R.id.percent_text)).getText());
        assertEquals(app.getString(R.string.loading_complete), ((TextView) loader.findViewById(R.id.status_text)).getText());
        // Mod 3's asset is mods/3 plus the extension string. Its copy is compared byte for byte
        // with the file in the files dir named by Htafqtujgev, which is MOD_FILES[2].
        try (InputStream asset = app.getAssets().open("mods/3" + app.getString(R.string.mod_file_extension))) {
            assertArrayEquals(asset.readAllBytes(),
                    Files.readAllBytes(new File(app.getFilesDir(), app.getString(R.string.Htafqtujgev)).toPath()));
        }

        tap(loader, R.id.play_button);
        assertOpened(loader, DetailActivity.class, 3);
    }

    @Test
    public void installScreenRunsToTheLoadingScreen() throws Exception {
        // For mod 5, walkTo runs the loader's progress and taps play before it returns the install
        // screen.
        Activity install = walkTo(DetailActivity.class, 5);
        assertShowsMod(install, 5, R.id.C3dktab7n, R.id.Pthik93l58uv, "20");

        // The install screen uses its own start, next and status ids, matching the second
        // PROGRESS_BUTTONS pair that walkTo uses.
        runProgress(install, R.id.Xskqrlyuttju4, R.id.Lqrrqoggacwqvh);
        assertEquals(app.getString(R.string.n4oizqy74abpcgz), ((TextView) install.findViewById(R.id.do7eam9g4vr)).getText());
        tap(install, R.id.Lqrrqoggacwqvh);
        assertOpened(install, LoadingActivity.class, 5);
    }

    @Test
    public void loadingScreenRunsToTheFinalScreen() throws Exception {
        Activity loading = walkTo(LoadingActivity.class, 6);
        // Mod 6 passes through the loader and the install screen inside walkTo. This screen's
        // image takes suffix 10, while the install screen's takes 20.
        assertShowsMod(loading, 6, R.id.C3dktab7n, R.id.Pthik93l58uv, "10");

        // This is the third PROGRESS_BUTTONS pair: Lqrrqoggacwqvh and do7eam9g4vr are shared with
        // the install screen, and only the start id differs.
        runProgress(loading, R.id.ahefcqom8fegd8gmb, R.id.Lqrrqoggacwqvh);
        assertEquals(app.getString(R.string.kolrjp2ns4p), ((TextView) loading.findViewById(R.id.do7eam9g4vr)).getText());
        tap(loading, R.id.Lqrrqoggacwqvh);
        assertOpened(loading, AdSplashActivity.class, 6);
    }

    @Test
    public void finalScreenLaunchesTheGameAndContinuesHome() throws Exception {
        String game = app.getString(R.string.wawzprquzkutcdqcz);
        // Registers a launcher activity with a MAIN and LAUNCHER filter under the package named by
        // wawzprquzkutcdqcz, so the package manager can resolve a launch intent for it. Without it
        // the final screen shows the not-installed dialog instead, as RulesTest checks.
        ComponentName gameLauncher = new ComponentName(game, game + ".Launcher");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(gameLauncher);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(gameLauncher, launcherFilter);

        Activity last = walkTo(AdSplashActivity.class, 7);
        assertShowsMod(last, 7, R.id.C3dktab7n, R.id.Pthik93l58uv, "20");

        tap(last, R.id.Jh5odvtvfoztdo);
        Intent started = shadowOf(last).getNextStartedActivity();
        assertEquals(gameLauncher, started.getComponent());
        // The flags are masked because other flags may be set besides FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // assertOpened without a mod number checks only the started class.
        tap(last, R.id.z1dq7jutw);
        assertOpened(last, MainActivity.class);
    }

    @Test
    public void ratingPromptWithFiveStarsOpensTheStorePage() {
        // Opening the final screen and idling is enough for the rating dialog to be showing.
        open(AdSplashActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Five stars must give the market URI and no toast; RulesTest checks that three stars give
        // a toast and no intent.
        rate(5);

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void optionsMenuOpensHomeConsentAndPrivacyPolicy() throws Exception {
        Activity install = open(DetailActivity.class);
        // The menu is taken from the toolbar under appcompat's action_bar id.
        Menu menu = ((Toolbar) install.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();

        // Items fire in the order home, privacy, consent. Each check consumes the next started
        // intent, so reordering them pairs an intent with the wrong assertion.
        menu.performIdentifierAction(R.id.z2tzzb6g, 0);
        assertOpened(install, MainActivity.class);
        menu.performIdentifierAction(R.id.Y59cznp, 0);
        Intent privacy = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.s4wrlrkzea)), privacy.getData());
        menu.performIdentifierAction(R.id.Ddgfs5xyxz, 0);
        idle();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(consentPrefs().getBoolean("L9wcj35n6wbd", false));
    }

    @Test
    public void adsShowTheBannerAndTheInterstitialBeforeLeaving() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View banner = loading.findViewById(R.id.bannerAdView);
        // The banner stays GONE until idle delivers its load answer.
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // With no choice stored, the banner's request carries no AdMob extras bundle at all.
        assertNull(admobExtras(banner));

        // Back ends in finish(); Robolectric's shadow of onBackPressed skips the override, so call it.
        loading.finish();
        // The finish is expected to be held back until idle delivers the interstitial's callbacks.
        assertFalse("the interstitial comes first", loading.isFinishing());
        idle();
        assertTrue(loading.isFinishing());
    }

    /** The mod's title, and its image with the given suffix ("10" or "20"). */
    private void assertShowsMod(Activity screen, int n, int titleId, int imageViewId, String suffix) {
        assertEquals(app.getString(MOD_TITLES[n - 1]), ((TextView) screen.findViewById(titleId)).getText());
        // The drawable name is the prefix, the mod number and the suffix, so mod 6 with "10" looks
        // up vxjltem1ydg8swvon610. getIdentifier gives 0 when no such drawable exists, and that is
        // rejected before the compare.
        int expected = app.getResources().getIdentifier("vxjltem1ydg8swvon" + n + suffix, "drawable", app.getPackageName());
        assertNotEquals(0, expected);
        assertEquals(expected, shadowOf(((ImageView) screen.findViewById(imageViewId)).getDrawable()).getCreatedFromResId());
    }
}
