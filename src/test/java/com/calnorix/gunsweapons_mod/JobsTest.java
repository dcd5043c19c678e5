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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(app.getSharedPreferences("hqhcednhiwnf1pqy", 0).getBoolean("L9wcj35n6wbd", false));
        assertTrue(consent.isFinishing());
        Activity home = next(consent);
        assertEquals(View.VISIBLE, home.findViewById(R.id.dujxi3h).getVisibility());
    }

    @Test
    public void homeListOpensTheModLoaderAfterTheInterstitial() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.znqszzaerrteehblb).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.dujxi3h).getVisibility());
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.znqszzaerrteehblb).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.dujxi3h).getVisibility());

        home.findViewById(R.id.Ghv5ar8zzn).performClick();
        assertNull("the interstitial comes first", shadowOf(home).peekNextStartedActivity());
        idle();
        Intent loader = shadowOf(home).getNextStartedActivity();
        assertEquals(ModLoaderActivity.class.getName(), loader.getComponent().getClassName());
        assertModExtras(loader, 4);
    }

    @Test
    public void modLoaderCopiesTheModFileAndOpensTheInstallScreen() throws Exception {
        Activity loader = walkTo(ModLoaderActivity.class, 3);
        assertEquals(app.getString(R.string.Ts7t9nntole), ((TextView) loader.findViewById(R.id.mod_title)).getText());
        assertImage(loader, R.id.mod_image, "vxjltem1ydg8swvon310");

        runProgress(loader, R.id.start_button, R.id.play_button);
        assertEquals("100%", ((TextView) loader.findViewById(R.id.percent_text)).getText());
        assertEquals(app.getString(R.string.loading_complete), ((TextView) loader.findViewById(R.id.status_text)).getText());
        try (InputStream asset = app.getAssets().open("mods/3" + app.getString(R.string.mod_file_extension))) {
            assertArrayEquals(asset.readAllBytes(),
                    Files.readAllBytes(new File(app.getFilesDir(), app.getString(R.string.Htafqtujgev)).toPath()));
        }

        tap(loader, R.id.play_button);
        Intent install = shadowOf(loader).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), install.getComponent().getClassName());
        assertModExtras(install, 3);
    }

    @Test
    public void installScreenRunsToTheLoadingScreen() throws Exception {
        Activity install = walkTo(DetailActivity.class, 5);
        assertEquals(app.getString(R.string.J1mkebwqa4gomrn0j), ((TextView) install.findViewById(R.id.C3dktab7n)).getText());
        assertImage(install, R.id.Pthik93l58uv, "vxjltem1ydg8swvon520");

        runProgress(install, R.id.Xskqrlyuttju4, R.id.Lqrrqoggacwqvh);
        assertEquals(app.getString(R.string.n4oizqy74abpcgz), ((TextView) install.findViewById(R.id.do7eam9g4vr)).getText());
        tap(install, R.id.Lqrrqoggacwqvh);
        Intent loading = shadowOf(install).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertModExtras(loading, 5);
    }

    @Test
    public void loadingScreenRunsToTheFinalScreen() throws Exception {
        Activity loading = walkTo(LoadingActivity.class, 6);
        assertEquals(app.getString(R.string.Xrmgqioaajngqxpm), ((TextView) loading.findViewById(R.id.C3dktab7n)).getText());
        assertImage(loading, R.id.Pthik93l58uv, "vxjltem1ydg8swvon610");

        runProgress(loading, R.id.ahefcqom8fegd8gmb, R.id.Lqrrqoggacwqvh);
        assertEquals(app.getString(R.string.kolrjp2ns4p), ((TextView) loading.findViewById(R.id.do7eam9g4vr)).getText());
        tap(loading, R.id.Lqrrqoggacwqvh);
        Intent last = shadowOf(loading).getNextStartedActivity();
        assertEquals(AdSplashActivity.class.getName(), last.getComponent().getClassName());
        assertModExtras(last, 6);
    }

    @Test
    public void finalScreenLaunchesTheGameAndContinuesHome() throws Exception {
        String game = app.getString(R.string.wawzprquzkutcdqcz);
        ComponentName gameLauncher = new ComponentName(game, game + ".Launcher");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(gameLauncher);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(gameLauncher, launcherFilter);

        Activity last = walkTo(AdSplashActivity.class, 7);
        assertEquals(app.getString(R.string.Wohqemgpksgp9c), ((TextView) last.findViewById(R.id.C3dktab7n)).getText());
        assertImage(last, R.id.Pthik93l58uv, "vxjltem1ydg8swvon720");

        tap(last, R.id.Jh5odvtvfoztdo);
        Intent started = shadowOf(last).getNextStartedActivity();
        assertEquals(gameLauncher, started.getComponent());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        tap(last, R.id.z1dq7jutw);
        assertEquals(MainActivity.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingPromptWithFiveStarsOpensTheStorePage() {
        open(AdSplashActivity.class);
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.vihizymjccdp)).setRating(5);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void optionsMenuOpensHomeConsentAndPrivacyPolicy() throws Exception {
        Activity install = open(DetailActivity.class);
        Menu menu = ((Toolbar) install.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();

        menu.performIdentifierAction(R.id.z2tzzb6g, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(install).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.Y59cznp, 0);
        Intent privacy = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(app.getString(R.string.s4wrlrkzea)), privacy.getData());
        menu.performIdentifierAction(R.id.Ddgfs5xyxz, 0);
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(app.getSharedPreferences("hqhcednhiwnf1pqy", 0).getBoolean("L9wcj35n6wbd", false));
    }

    @Test
    public void adsShowTheBannerAndTheInterstitialBeforeLeaving() {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        View banner = loading.findViewById(R.id.bannerAdView);
        assertEquals(View.GONE, banner.getVisibility());
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNull(admobExtras(banner));

        // Back ends in finish(); Robolectric's shadow of onBackPressed skips the override, so call it.
        loading.finish();
        assertFalse("the interstitial comes first", loading.isFinishing());
        idle();
        assertTrue(loading.isFinishing());
    }

    static void assertImage(Activity screen, int imageViewId, String drawable) {
        int expected = screen.getResources().getIdentifier(drawable, "drawable", screen.getPackageName());
        assertNotEquals(0, expected);
        assertEquals(expected, shadowOf(((ImageView) screen.findViewById(imageViewId)).getDrawable()).getCreatedFromResId());
    }
}
