/*
 * A shared base that drives activities through taps, dialog buttons and looper idling, and checks
 * the intents screens start. Every helper that causes work ends with idle, so callers can assert
 * right after. Each activity's started intents are consumed one per call by next and assertOpened,
 * so checks must follow the order of starts. The mod tables are parallel arrays indexed by mod
 * number minus one, and walkTo needs PROGRESS_BUTTONS to follow the screen order after the home
 * list.
 */
package com.calnorix.gunsweapons_mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** Drives the screens as a user does: taps, then lets the main thread run what it was handed. */
abstract class Screens {
    /**
     * Index n-1 of this array and the next three holds mod n's home button, container, title and
     * file name. All four must keep the same order and eight entries.
     */
    static final int[] MOD_BUTTONS = {R.id.Ltqtru60mxsv2vs, R.id.As0hrsn, R.id.Sq4arnruo9vzttqkt,
            R.id.Ghv5ar8zzn, R.id.Jvifj89qsm, R.id.Jlbchil, R.id.Xldxj5e4u2iih, R.id.Fwxilmye};
    static final int[] MOD_CONTAINERS = {R.id.G43v9pdkyebmsfoq1, R.id.G43v9pdkyebmsfoq2,
            R.id.G43v9pdkyebmsfoq3, R.id.G43v9pdkyebmsfoq4, R.id.G43v9pdkyebmsfoq5,
            R.id.G43v9pdkyebmsfoq6, R.id.G43v9pdkyebmsfoq7, R.id.G43v9pdkyebmsfoq8};
    static final int[] MOD_TITLES = {R.string.Ai469dhggdaw, R.string.yu57m0dj0, R.string.Ts7t9nntole,
            R.string.yihodohvlh, R.string.J1mkebwqa4gomrn0j, R.string.Xrmgqioaajngqxpm,
            R.string.Wohqemgpksgp9c, R.string.shrlipklqhcoczme};
    static final int[] MOD_FILES = {R.string.k4kzhz5arq, R.string.vb33czxjuwogtyh, R.string.Htafqtujgev,
            R.string.Jwnmve3b, R.string.Kt7htqzypsz, R.string.Rmxfpuik285qhr4nj,
            R.string.S8hzdogxqqjttlg, R.string.Blgpia0x};
    /** The start button and the button shown at 100% of each progress screen, in their order. */
    static final int[][] PROGRESS_BUTTONS = {{R.id.start_button, R.id.play_button},
            {R.id.Xskqrlyuttju4, R.id.Lqrrqoggacwqvh}, {R.id.ahefcqom8fegd8gmb, R.id.Lqrrqoggacwqvh}};

    /**
     * Robolectric's application for the current test, fresh in each test.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Runs what the main thread was handed, and the ads' answers that follow within seconds. */
    static void idle() {
        // Ten seconds of looper time also runs tasks posted with delays up to that long; a longer
        // delay would need more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    SharedPreferences consentPrefs() {
        // The app's own preferences, opened with mode 0 (private), where the consent flag
        // L9wcj35n6wbd is read.
        return app.getSharedPreferences("hqhcednhiwnf1pqy", 0);
    }

    /** Taps a button of the consent form. */
    static void choose(int button) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // idle lets the work posted by the choice, such as starting the next screen, run before
        // the caller asserts.
        idle();
    }

    /** Gives the rating prompt that many stars and submits them; returns the prompt. */
    static AlertDialog rate(float stars) {
        // The rating prompt is an appcompat AlertDialog, unlike the platform one that choose casts
        // to; a wrong cast throws ClassCastException.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.vihizymjccdp)).setRating(stars);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return rating;
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    void networkDown() {
        // The active network info stays null for the rest of the test.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The screen that the given one started last, created, resumed and with its ads loaded. */
    static Activity next(Activity screen) throws ClassNotFoundException {
        // Consumes one unread started intent. If the screen started nothing, this is null and the
        // next line throws.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The class comes from the intent's component name, so any screen can be built with the
        // intent's extras.
        Activity started = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return started;
    }

    static <T extends Activity> T open(Class<T> screen) {
        T started = Robolectric.buildActivity(screen).setup().get();
        idle();
        return started;
    }

    /** Taps start, and waits for the worker thread to bring the progress to 100%. */
    static void runProgress(Activity screen, int startId, int nextId) throws InterruptedException {
        tap(screen, startId);
        View nextButton = screen.findViewById(nextId);
        // Polls up to 2000 rounds of 5 ms, about ten seconds of real time, idling each round so
        // the worker's posted updates reach the views.
        for (int i = 0; nextButton.getVisibility() != View.VISIBLE; i++) {
            if (i == 2000) {
                fail("progress never reached 100%");
            }
            Thread.sleep(5);
            idle();
        }
    }

    /** From the home list, mod n, through each screen's progress and next button up to the screen. */
    static Activity walkTo(Class<?> screen, int n) throws Exception {
        // For walkTo(DetailActivity, 5), this taps Jvifj89qsm, then the loop runs the loader's
        // start and play pair and stops at the next check.
        Activity current = next(tapped(open(MainActivity.class), MOD_BUTTONS[n - 1]));
        for (int[] buttons : PROGRESS_BUTTONS) {
            // The check comes before each run, so a screen reached after the last pair is still
            // caught by the assert below, and a screen outside the chain fails it.
            if (current.getClass() == screen) {
                break;
            }
            runProgress(current, buttons[0], buttons[1]);
            current = next(tapped(current, buttons[1]));
        }
        assertEquals(screen, current.getClass());
        return current;
    }

    private static Activity tapped(Activity screen, int id) {
        tap(screen, id);
        return screen;
    }

    /** The given screen started the given one last. */
    static Intent assertOpened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Class names are compared because the intent holds only a component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The given screen started the given one last, with the extras of mod n. */
    void assertOpened(Activity from, Class<?> screen, int n) {
        Intent intent = assertOpened(from, screen);
        assertEquals(app.getString(MOD_TITLES[n - 1]), intent.getStringExtra("rcdw0hf2zaqq"));
        assertEquals(app.getString(MOD_FILES[n - 1]), intent.getStringExtra("B8wcw3onlibo3i"));
        // The mod number travels as a string, so mod 3 must carry "3".
        assertEquals(String.valueOf(n), intent.getStringExtra("Ojac1rlopxeipd1"));
    }

    /** The network extras bundle that an ad request (of a banner or an interstitial) carries. */
    static Bundle admobExtras(Object adOrView) {
        // Reads the request and networkExtras fields by reflection, which works for a banner view
        // or an interstitial as long as each holds a field named request.
        Map<Class<?>, Bundle> extras = ReflectionHelpers.getField(
                ReflectionHelpers.getField(adOrView, "request"), "networkExtras");
        return extras.get(AdMobAdapter.class);
    }

    /** The "npa" extra of an ad request, or null when it carries no AdMob extras. */
    static String npa(Object adOrView) {
        Bundle extras = admobExtras(adOrView);
        // A bundle without npa also gives null.
        return extras == null ? null : extras.getString("npa");
    }
}
