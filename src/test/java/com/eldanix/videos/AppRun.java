/*
 * Gives every test the same way to bring up the app against SiteServer and land on the talk screen
 * for one fixed talk. Call startHost first in each test, because the screen that openTalk opens
 * fetches its talk from SiteServer, loads images through PicassoProvider and measures media with
 * the provider installed here. openTalk builds the intent the talk list would send and drives the
 * activity through setup. It then polls with waitFor until either the play button or the
 * no-internet view shows. Tests also call waitFor directly for other asynchronous outcomes.
 */
package com.eldanix.videos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;


import com.eldanix.videos.entity.TalkThumb;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import stubs.SiteServer;

/**
 * Runs the program as the host does: the site stand-in serves the sample talk, the device's media
 * player knows the media, and the talk screen is launched as the talk list launches it.
 */
public final class AppRun {
    /**
     * OfflineTest cuts this URL at '?' to check the web link and the repository key, so the query
     * part has to stay in it.
     */
    public static final String TALK_URL =
            "https://www.ted.com/talks/maya_linden_learning_a_new_language_one_word_at_a_time?language=en";
    public static final String TITLE = "Learning a new language, one word at a time";
    public static final String SPEAKER = "Maya Linden";
    /** Index of Spanish, the sample talk's translation, in PlaybackSpeeds.LANGUAGE_CODES. */
    public static final int SPANISH = 53;

    private AppRun() {
    }

    /**
     * The host's part: the site stand-in runs, the providers of the manifest start as Android starts
     * them, and the device's media player plays every source for 125 s.
     */
    public static void startHost() {
        SiteServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // MediaInfo takes the duration and then the preparation delay, so every player reports
        // 125000 ms and prepares at once. The lambda ignores its source, so local files and remote
        // URLs get the same answer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    /**
     * Returns once loading has settled either way. A failed load also returns normally, so callers
     * must check which view appeared.
     */
    public static ActivityController<TalkDetailsFragImpActivity> openTalk() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkDetailsFragImpActivity.class);
        intent.putExtra("extra_talk_thumb", new TalkThumb(TALK_URL, TITLE, SPEAKER));
        ActivityController<TalkDetailsFragImpActivity> controller =
                Robolectric.buildActivity(TalkDetailsFragImpActivity.class, intent).setup();
        waitFor(() -> controller.get().findViewById(com.eldanix.videos.engvideos.R.id.first_play_btn_iv).isShown()
                || controller.get().findViewById(com.eldanix.videos.engvideos.R.id.noInternetFound).isShown());
        return controller;
    }

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls up to 300 times with 50 ms sleeps, about 15 s of wall time plus looper work,
        // before failing. The looper is idled before each check so callbacks posted from other
        // threads are delivered before the condition is read.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, so a timeout never returns to the caller.
        fail("timed out");
    }
}
