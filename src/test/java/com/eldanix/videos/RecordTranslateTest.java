/*
 * Drives record mode and word translation on a talk screen that AppRun opens fresh for each test.
 * Small helpers read views of that one activity, click and then run the main looper for zero time,
 * and read the video position. recordMode grants RECORD_AUDIO before pressing controlBarBt_3, so
 * recording starts without a permission request. The translation tests long-press a caption, pick
 * a word in the AlertDialog list that appears, and read the result sheet. They wait with
 * AppRun.waitFor because the translation arrives asynchronously.
 */
package com.eldanix.videos;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.ui.activity.ConfigTranslateActivity;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.eldanix.videos.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTranslateTest {
    private TalkDetailsFragImpActivity act;

    @Before
    public void open() {
        AppRun.startHost();
        act = AppRun.openTalk().get();
    }

    /**
     * idleFor advances the looper clock, so timed callbacks such as playback progress fire as if
     * ms milliseconds had passed.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T v(int id) {
        return act.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        // idle(0) runs only the tasks already due, so the UI has reacted to the click before the
        // caller reads it.
        idle(0);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private boolean recording() {
        return v(R.id.recorder_layout_bg).isShown();
    }

    private long pos() {
        return ((VideoView) v(R.id.video_play_activity_video_view)).getCurrentPosition();
    }

    private void recordMode() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        click(R.id.controlBarBt_3);
        assertTrue(recording());
    }

    /** Long-presses caption row 1 in the English tab, picks "language" and returns the sheet. */
    private Dialog sheet() {
        ListView list = v(R.id.caption_list_view);
        // The looper is run first so the list lays out its rows and getChildAt(1) is not null. The
        // listener is then called directly with position and id 1.
        idle(0);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        return pick(4);
    }

    /**
     * Clicks entry word of the latest AlertDialog and runs 10 ms of looper time. It then asserts
     * that a different dialog is now the latest and is showing, so it fails if the click opened no
     * sheet.
     */
    private static Dialog pick(int word) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, word, word);
        idle(10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing() && sheet != picker);
        return sheet;
    }

    private static String out(Dialog sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static String translated(Dialog sheet) {
        // tvOutput starts empty and is filled when the translation arrives, so a non-empty text
        // means the result is in.
        AppRun.waitFor(() -> !out(sheet, R.id.tvOutput).isEmpty());
        return out(sheet, R.id.tvOutput);
    }

    // Job 8: record mode is entered only once RECORD_AUDIO is granted.
    @Test
    public void permission() {
        // Without the permission, the first click only requests RECORD_AUDIO. The result callback
        // is then called by hand with the same request code: denied leaves record mode off, and
        // granted enters it.
        click(R.id.controlBarBt_3);
        PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(RECORD_AUDIO, req.requestedPermissions[0]);
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(recording());
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(recording());
    }

    // Job 8: caption steps, recording, playback of the recording, close.
    @Test
    public void record() throws Exception {
        recordMode();
        // The index reads "current / total" over 34 captions and starts at 0. next_caption and
        // previous_caption move it by one.
        assertEquals("0 / 34", text(R.id.current_caption_index));
        click(R.id.next_caption);
        assertEquals("1 / 34", text(R.id.current_caption_index));
        assertEquals("where nobody spoke my language.", text(R.id.recorder_caption_tv));
        click(R.id.previous_caption);
        assertEquals("0 / 34", text(R.id.current_caption_index));
        click(R.id.record_pause_button);
        // The recorder is read from the private field by reflection so its shadow can report
        // state, audio source and output path.
        Field f = TalkDetailsFragImpActivity.class.getDeclaredField("recorder");
        f.setAccessible(true);
        ShadowMediaRecorder rec = shadowOf((MediaRecorder) f.get(act));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        // The shadow recorder writes no file, so an empty file is created at its output path for
        // later playback to find.
        new FileOutputStream(rec.getOutputPath()).close();
        // While recording, next_caption leaves the index at 0 and the play-recording button stays
        // hidden.
        click(R.id.next_caption);
        assertEquals("0 / 34", text(R.id.current_caption_index));
        assertFalse(v(R.id.play_recorded_file_button).isShown());
        // The second press releases the recorder, and the recording can be played after that.
        click(R.id.record_pause_button);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        List<MediaPlayer> players = new ArrayList<>();
        // The listener is set just before the play click, so players.get(0) is the player made for
        // the recording.
        ShadowMediaPlayer.setCreateListener((p, sp) -> players.add(p));
        click(R.id.play_recorded_file_button);
        assertEquals(DataSource.toDataSource(rec.getOutputPath()), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        click(R.id.close_button);
        assertFalse(recording());
        assertTrue(v(R.id.control_bar).isShown());
    }

    // Job 8: repeat-one sends the video back to the caption's start until turned off.
    @Test
    public void repeatOne() {
        recordMode();
        // Both checks read the video clock: it is under 7000 ms after 3800 ms of looper time, then
        // over 9520 ms after clicking repeat_one_btn and 4000 ms more.
        idle(3800);
        assertTrue(pos() < 7000);
        click(R.id.repeat_one_btn);
        idle(4000);
        assertTrue(pos() > 9520);
    }

    // Job 9: word translation through the site, then another target language.
    @Test
    public void translate() {
        Dialog sheet = sheet();
        assertEquals("language", out(sheet, R.id.tvInput));
        // Before any choice is stored, the target language shows as Hindi.
        assertEquals("Hindi", out(sheet, R.id.tvOutputLanguage));
        assertEquals("भाषा", translated(sheet));
        // tvOption starts ConfigTranslateActivity. Tapping position SPANISH stores "es" under
        // PREF_TRANSLATE_CODE and finishes that screen, and the next sheet reads the preference.
        sheet.findViewById(R.id.tvOption).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        ConfigTranslateActivity config = Robolectric.buildActivity(ConfigTranslateActivity.class, intent).setup().get();
        ListView langs = (ListView) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
        langs.performItemClick(null, AppRun.SPANISH, AppRun.SPANISH);
        assertTrue(config.isFinishing());
        assertEquals("es", DisplayUtils.getPrefString(config, "PREF_TRANSLATE_CODE", ""));
        sheet = sheet();
        assertEquals("Spanish", out(sheet, R.id.tvOutputLanguage));
        assertEquals("idioma", translated(sheet));
    }

    // Job 9: a long press on the record-mode caption opens the word picker of the highlighted caption.
    @Test
    public void translateInRecordMode() {
        ListView list = v(R.id.caption_list_view);
        // Clicking caption row 1 first makes it the highlighted caption, and record mode then
        // shows that caption.
        list.performItemClick(list.getChildAt(1), 1, 1);
        recordMode();
        v(R.id.recorder_caption_tv).performLongClick();
        // 300 ms of looper time lets the word picker appear before pick reads the latest dialog.
        idle(300);
        assertEquals("भाषा", translated(pick(4)));
    }

    // Job 9: without network the sheet shows the no-network message.
    @Test
    public void translateOffline() {
        // With a null active network, the sheet shows tvNoNetwork and keeps its progress bar
        // hidden.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Dialog sheet = sheet();
        assertTrue(sheet.findViewById(R.id.tvNoNetwork).isShown());
        assertFalse(sheet.findViewById(R.id.progressBar).isShown());
    }
}
