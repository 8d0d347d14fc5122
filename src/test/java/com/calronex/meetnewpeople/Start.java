/*
 * Builds and starts MainActivity under Robolectric, then pumps the main looper until the loading
 * dialog closes. Its start test prints the button label, the splash state after six seconds and
 * the class of each view placed in LayoutAd. MainActivityTest reuses launch for every launch it
 * makes.
 */
package com.calronex.meetnewpeople;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric, the host here, launches MainActivity as Android would, runs the main
 * looper through the config download and the splash, and prints what the screen shows. Left out
 * of the default test run; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Starts MainActivity and runs the main looper until the config download has been handled. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The download runs off the main thread, so each pass sleeps 10 ms of real time before
        // running queued main-looper work. The loop ends when the dialog closes, or after 500
        // passes of roughly five seconds, returning the controller either way.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = launch().get();
        System.out.println("Button: " + ((Button) activity.findViewById(R.id.btnMenu)).getText());
        // Six seconds of looper time is enough for the splash to finish and for the banner view to
        // be added.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        View splash = activity.findViewById(R.id.splashImageView);
        System.out.println("Splash: " + (splash.getVisibility() == View.GONE ? "GONE" : "VISIBLE"));
        ViewGroup layoutAd = activity.findViewById(R.id.LayoutAd);
        // Every child of LayoutAd is printed, so an empty layout prints nothing and shows that no
        // banner was added.
        for (int i = 0; i < layoutAd.getChildCount(); i++) {
            System.out.println("LayoutAd: " + layoutAd.getChildAt(i).getClass().getName());
        }
    }
}
