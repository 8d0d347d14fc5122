/*
 * Robolectric tests that drive MainActivity with a config body written to a temp file and then
 * check the screen, the static ad settings, the private interstitial fields and the intents it
 * starts. Each test calls launch, which stores the body, points the meetnewpeople.config property
 * at it and hands off to Start.launch. Start.launch returns once the loading dialog has closed.
 * The static fields on FirstTimePref, DownloadFileAsync and MainActivity are reset before every
 * test, because launches within one run share them.
 */
package com.calronex.meetnewpeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calronex.util.DownloadFileAsync;
import com.calronex.util.FirstTimePref;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String RATING = "RATE 5 STAR FOR UNLOCK";

    @Before
    public void resetStatics() {
        // Cleared before each test so that a flag, response or ad id left by an earlier launch
        // cannot decide this test's outcome.
        FirstTimePref.firsttime = null;
        DownloadFileAsync.response = "";
        MainActivity.adNetwork = MainActivity.idBanner = MainActivity.idInterstitial = null;
    }

    private static String config(String gp, String pn, String adNetwork) {
        // Only gp, pn and adNetwork vary between tests; idBanner is always "banner" and
        // idInterstitial is always "inter", which is what the assertions compare against.
        return "{\"gp\":\"" + gp + "\",\"pn\":\"" + pn + "\",\"idBanner\":\"banner\",\"idInterstitial\":\"inter\",\"adNetwork\":\"" + adNetwork + "\"}";
    }

    private static ActivityController<MainActivity> launch(String body) throws Exception {
        File file = File.createTempFile("config", ".txt");
        // Each launch writes a new file, and deleteOnExit removes it when the JVM ends, so it can
        // be written once and left alone.
        file.deleteOnExit();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
        // The URI form gives a file: link, so the config is read like any other download while
        // pointing at local data.
        System.setProperty("meetnewpeople.config", file.toURI().toString());
        return Start.launch();
    }

    private static String label(MainActivity activity) {
        return ((Button) activity.findViewById(R.id.btnMenu)).getText().toString();
    }

    private static Object field(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static View banner(MainActivity activity) {
        // Six seconds of main-looper time ends the splash; the banner is expected to be the only
        // child of LayoutAd after that.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.splashImageView).getVisibility());
        ViewGroup layoutAd = activity.findViewById(R.id.LayoutAd);
        assertEquals(1, layoutAd.getChildCount());
        return layoutAd.getChildAt(0);
    }

    private static void tapRating(MainActivity activity) {
        Button button = activity.findViewById(R.id.btnMenu);
        // The label is forced to the rating text so the click takes the rating branch, even though
        // a real launch shows that label only some of the time.
        button.setText(RATING);
        button.performClick();
    }

    @Test
    public void launchKeepsTheLastLineAndOffersTheRatingLabelSometimes() throws Exception {
        Set<String> labels = new HashSet<>();
        // The rating label appears only on some launches, so this loop stops as soon as both
        // labels have been seen; the cap of 60 keeps the test bounded if the random choice keeps
        // repeating.
        for (int i = 0; i < 60 && labels.size() < 2; i++) {
            // The leading junk line checks that only the last line, the JSON, decides the
            // settings.
            MainActivity activity = launch("not the config\n" + config("1", "pkg", "admob")).get();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            labels.add(label(activity));
            assertEquals("banner", MainActivity.idBanner);
            assertEquals("inter", MainActivity.idInterstitial);
            assertEquals("admob", MainActivity.adNetwork);
            assertNotNull(field(activity, "mInterstitialAd"));
            assertNull(field(activity, "mFbInterstitialAd"));
        }
        assertEquals(new HashSet<>(Arrays.asList("START", RATING)), labels);
    }

    @Test
    public void ratingLabelNeedsGpOneAndTheFirstTimeFlag() throws Exception {
        for (int i = 0; i < 15; i++) {
            // With gp "0", none of the 15 launches may show the rating label.
            assertEquals("START", label(launch(config("0", "pkg", "admob")).get()));
        }
        // saveFIRST is stored through one launched activity, and all later launches with gp "1"
        // must still show START.
        FirstTimePref.getInstances(launch(config("1", "pkg", "admob")).get()).saveFIRST();
        for (int i = 0; i < 15; i++) {
            assertEquals("START", label(launch(config("1", "pkg", "admob")).get()));
        }
    }

    @Test
    public void splashEndsAfterSixSecondsWithTheFacebookBanner() throws Exception {
        MainActivity activity = launch(config("0", "pkg", "facebook")).get();
        // At 5.9 s the splash must still be visible; banner() then idles six more seconds, which
        // brackets the six-second point.
        shadowOf(Looper.getMainLooper()).idleFor(5900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashImageView).getVisibility());
        assertTrue(banner(activity) instanceof com.facebook.ads.AdView);
        assertNotNull(field(activity, "mFbInterstitialAd"));
        assertNull(field(activity, "mInterstitialAd"));
    }

    @Test
    public void admobInAnyCaseGivesTheGoogleBanner() throws Exception {
        MainActivity activity = launch(config("0", "pkg", "AdMob")).get();
        assertEquals("banner", ((com.google.android.gms.ads.AdView) banner(activity)).getAdUnitId());
    }

    @Test
    public void startOpensMenuAsNewTask() throws Exception {
        MainActivity activity = launch(config("0", "pkg", "admob")).get();
        activity.findViewById(R.id.btnMenu).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_NEW_TASK checks only that bit, so any other flags the
        // activity adds do not break the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void ratingOpensTheStoreOnceAndReturnOpensMenu() throws Exception {
        ActivityController<MainActivity> controller = launch(config("1", "com.example.app", "admob"));
        MainActivity activity = controller.get();
        tapRating(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.app", intent.getDataString());
        // After the rating tap the preference read back through a fresh FirstTimePref must be
        // false.
        assertFalse(new FirstTimePref(activity).getFIRST());

        // This lifecycle sequence stands for returning from the store, after which the label must
        // be START again and the menu must be started.
        controller.pause().stop().restart().start().resume();
        assertEquals("START", label(activity));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingOpensAnHttpLinkAsItIs() throws Exception {
        MainActivity activity = launch(config("1", "https://example.com/app", "admob")).get();
        tapRating(activity);
        assertEquals("https://example.com/app", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backIsIgnoredAndTheGoogleBannerFollowsTheScreen() throws Exception {
        ActivityController<MainActivity> controller = launch(config("0", "pkg", "admob"));
        banner(controller.get());
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        // The banner is already attached when this full pause, resume and destroy cycle runs, so
        // the banner has to survive it without throwing.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void badConfigIsSwallowed() throws Exception {
        ActivityController<MainActivity> controller = launch("not json");
        assertEquals("START", label(controller.get()));
        assertNull(MainActivity.adNetwork);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.LayoutAd)).getChildCount());
        controller.get().findViewById(R.id.btnMenu).performClick();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // This body has no idInterstitial or adNetwork key, yet the idBanner it does carry must
        // still be applied while the other two stay null.
        launch("{\"gp\":\"0\",\"pn\":\"pkg\",\"idBanner\":\"banner\"}");
        assertEquals("banner", MainActivity.idBanner);
        assertNull(MainActivity.idInterstitial);
        assertNull(MainActivity.adNetwork);
    }
}
