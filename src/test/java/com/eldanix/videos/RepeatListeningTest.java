/*
 * Exercises repeat listening, launched from the talk screen's controlBarBt_2 with the talk's
 * English sentences. A create listener records every MediaPlayer, so player returns the newest one
 * even after a relaunch. repeatIntent must run before launch and assertStatus, because it stores
 * the sentences they read. launch waits until any download dialog closes or the screen finishes,
 * then runs 1000 ms of playback. Time is driven with idleFor, so sentence durations become exact
 * looper advances.
 */
package com.eldanix.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.ui.activity.RepeatListeningActivity;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.eldanix.videos.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RepeatListeningTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<TalkDetailsFragImpActivity> talk;
    private ActivityController<RepeatListeningActivity> ctl;
    private RepeatListeningActivity act;
    private ArrayList<Sentence> sentences;

    @Before
    public void open() {
        AppRun.startHost();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        talk = AppRun.openTalk();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent repeatIntent() {
        talk.get().findViewById(R.id.controlBarBt_2).performClick();
        Intent intent = shadowOf(talk.get()).getNextStartedActivity();
        sentences = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        return intent;
    }

    /** Launches repeat listening, lets it download the media if it must, and lets playback start. */
    private void launch(Intent intent) {
        ctl = Robolectric.buildActivity(RepeatListeningActivity.class, intent).setup();
        act = ctl.get();
        // The wait ends in one of three ways: the screen finished (as after a failed download), no
        // progress dialog was ever made, or it was dismissed.
        AppRun.waitFor(() -> act.isFinishing() || act.progressDialog == null || !act.progressDialog.isShowing());
        idle(1000);
    }

    private MediaPlayer player() {
        // Returns the last player created, so after a second launch this is that screen's player
        // and not the first one.
        return players.get(players.size() - 1);
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        idle(0);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void assertStatus(int sentence, int rep, int of) {
        // Status reads "#sentence / total (repetition / count)" with a 1-based sentence. For
        // example, the second of 30 sentences on its first of 5 repetitions gives "#2 / 30 (1 /
        // 5)".
        assertEquals("#" + sentence + " / " + sentences.size() + " (" + rep + " / " + of + ")", text(R.id.statusTextView));
    }

    /** Taps the shortest sentence but the last and returns its index. */
    private int tapShortest() {
        int s = 0;
        // The last sentence is left out so that moving past the chosen one reaches s + 1 without
        // wrapping. Only a strictly shorter duration replaces s, so ties keep the earlier index.
        for (int i = 0; i < sentences.size() - 1; i++) {
            s = sentences.get(i).getDuration() < sentences.get(s).getDuration() ? i : s;
        }
        tap(s);
        return s;
    }

    private void tap(int i) {
        ((ListView) act.findViewById(R.id.list_view)).performItemClick(null, i, i);
        idle(0);
    }

    private long dur(int i) {
        return sentences.get(i).getDuration();
    }

    // Job 10: a talk of type 0 is downloaded (then stored as type 2) and each sentence plays N times before the next.
    @Test
    public void repeatsThenNext() {
        // The count is stored before launch, so the screen starts with 2 repetitions.
        DisplayUtils.saveRepeatCount(talk.get(), 2);
        launch(repeatIntent());
        // A ProgressDialog means this first launch downloaded the media. Afterwards the stored
        // talk has type 2, its file exists, and the player plays that local path.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Talk stored = new TalkRepository(new DatabaseHelper(act)).getTalkById(4242);
        assertEquals(2, stored.getType());
        assertTrue(new File(stored.getLocalVideoPath()).exists());
        assertEquals(DataSource.toDataSource(stored.getLocalVideoPath()), shadowOf(player()).getDataSource());
        assertStatus(1, 1, 2);
        // Trace with count 2: tapping s starts repetition 1, and one duration later repetition 2.
        // Another duration moves on to sentence s + 1, shown as s + 2, at repetition 1.
        int s = tapShortest();
        assertStatus(s + 1, 1, 2);
        idle(dur(s));
        assertStatus(s + 1, 2, 2);
        idle(dur(s));
        assertStatus(s + 2, 1, 2);
        // Before relaunching, the talk screen is paused and resumed and the dialogs are reset, so
        // the latest-dialog check sees only what the second launch shows. With the media stored,
        // that launch shows no ProgressDialog and plays.
        talk.pause().resume();
        ShadowDialog.reset();
        launch(repeatIntent());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(player().isPlaying());
    }

    // Job 10: a talk whose media cannot be downloaded closes the screen.
    @Test
    public void downloadFails() {
        Intent intent = repeatIntent();
        Talk t = intent.getParcelableExtra("extra_talk");
        // A missing media URL in the talk makes the download fail. The screen then finishes with
        // the no-internet toast.
        t.set320kUrl("https://www.ted.com/media/missing.mp4");
        intent.putExtra("extra_talk", t);
        launch(intent);
        assertTrue(act.isFinishing());
        assertEquals(act.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    // Job 10: +/- keep the repeat count within 1..10 and store it.
    @Test
    public void repeatCount() {
        launch(repeatIntent());
        // The other tests show a default of 5. Six increases would make 11 and are held at 10; ten
        // decreases would go below zero and stop at 1.
        for (int i = 0; i < 6; i++) {
            click(R.id.repeatIncreaseBtn);
        }
        assertEquals(10, DisplayUtils.getRepeatCount(act));
        for (int i = 0; i < 10; i++) {
            click(R.id.repeatDecreaseBtn);
        }
        assertEquals("1", text(R.id.repeatCountTv));
        assertEquals(1, DisplayUtils.getRepeatCount(act));
        // The status line follows the new count at once.
        assertStatus(1, 1, 1);
    }

    // Job 10: previous/next, tapping a sentence, wrapping after the last one.
    @Test
    public void moveBetweenSentences() {
        launch(repeatIntent());
        click(R.id.nextBtn);
        assertStatus(2, 1, 5);
        // Previous on the first sentence stays at 1 and does not wrap.
        click(R.id.previousBtn);
        click(R.id.previousBtn);
        assertStatus(1, 1, 5);
        int last = sentences.size() - 1;
        tap(last);
        assertStatus(last + 1, 1, 5);
        assertEquals(sentences.get(last).getStartTime() + 5000, player().getCurrentPosition(), 100);
        // Next on the last sentence wraps to sentence 1.
        click(R.id.nextBtn);
        assertStatus(1, 1, 5);
    }

    // Job 10: the speed and the interval set how long one repetition takes.
    @Test
    public void speedAndInterval() {
        launch(repeatIntent());
        click(R.id.playSpeedTv);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        assertEquals("2.0x", text(R.id.playSpeedTv));
        interval(1);
        // At 2.0x the spoken part takes about dur(s) / 2, so after that the count is still 1
        // during the 1 s gap. 1000 ms more ends the gap and starts repetition 2.
        int s = tapShortest();
        idle(dur(s) / 2);
        assertStatus(s + 1, 1, 5);
        idle(1000);
        assertStatus(s + 1, 2, 5);
    }

    // Job 10: play tapped in the silent gap between repetitions goes on with the same count.
    @Test
    public void playInGap() {
        launch(repeatIntent());
        interval(2);
        int s = tapShortest();
        // The repetition ends after dur(s), so 500 ms into the 2 s gap the player is stopped.
        // Pressing play and then 2100 ms shows repetition 2, with the count of 5 unchanged.
        idle(dur(s) + 500);
        assertFalse(player().isPlaying());
        click(R.id.play_pause_btn_iv);
        idle(2100);
        assertStatus(s + 1, 2, 5);
    }

    private void interval(int seconds) {
        shadowOf(act).clickMenuItem(R.id.internal_time);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setValue(seconds);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    // Job 10: leaving the screen keeps playing with a notification, or pauses when background play is off.
    @Test
    public void leaveScreen() {
        launch(repeatIntent());
        NotificationManager nm = act.getSystemService(NotificationManager.class);
        // With background play on, pausing posts one notification and keeps playing, and resuming
        // removes it. After running_background_btn turns it off, pausing posts nothing and stops
        // the player.
        ctl.pause();
        assertEquals(1, shadowOf(nm).size());
        assertTrue(player().isPlaying());
        ctl.resume();
        assertEquals(0, shadowOf(nm).size());
        click(R.id.running_background_btn);
        ctl.pause();
        assertEquals(0, shadowOf(nm).size());
        assertFalse(player().isPlaying());
    }
}
