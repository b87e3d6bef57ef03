/*
 * Drives the settings screen the way a user would. It clicks preference rows in the fragment's
 * list, answers the storage permission request and picks entries in the choice dialogs. It then
 * checks both the checkbox state and what DisplayUtils reads back from the stored settings. Two
 * tests go on to open the talk screen through AppRun, to see the stored choices take effect there.
 * Every test starts from open(), which builds the settings activity and runs pending main-looper
 * work so the fragment can be found.
 */
package com.eldanix.videos;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.ui.activity.SettingsActivity;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.eldanix.videos.ui.appFragment.SettingsFragment;
import com.eldanix.videos.utils.DisplayUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String SD = "enable_download_sd_card";
    private SettingsActivity act;
    private SettingsFragment frag;

    @Before
    public void open() {
        act = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs posted work so the fragment in android.R.id.content is attached before
        // findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        frag = (SettingsFragment) act.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void click(String key) {
        ListView list = frag.getView().findViewById(android.R.id.list);
        // Matches the row by identity with the Preference object; a key that is not in the list
        // clicks nothing and raises no error.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) == frag.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets whatever the click posts, a dialog or a permission request, reach its shown state
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(String key) {
        return ((CheckBoxPreference) frag.findPreference(key)).isChecked();
    }

    /**
     * Clicks the entry at that index in the list of the most recently shown dialog, without idling
     * the looper afterwards.
     */
    private void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * The click must have started the platform's permission request activity. This reads that
     * intent and answers it with RESULT_OK and the extras the platform fills in, one permission
     * name and one result, which is how a granted or refused request returns to the activity.
     */
    private void answer(int result) {
        Intent asked = shadowOf(act).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        shadowOf(act).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test // job 12: SD card asks the permission; refused leaves it off, granted turns it on, a click turns it off
    public void sdCard() {
        click(SD);
        answer(PackageManager.PERMISSION_DENIED);
        // A refusal must leave both the checkbox and the stored setting off.
        assertFalse(checked(SD) || DisplayUtils.isDownloadOnSdCardEnabled(act));
        click(SD);
        // The permission is granted in the shadow application before the result is sent, so any
        // later permission check by the app agrees with the answer.
        shadowOf(act.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(checked(SD) && DisplayUtils.isDownloadOnSdCardEnabled(act));
        // With the permission held, a third click needs no answer and switches the setting off
        // again.
        click(SD);
        assertFalse(checked(SD) || DisplayUtils.isDownloadOnSdCardEnabled(act));
    }

    @Test // job 12: Wi-Fi only and background audio are stored; the talk screen plays on when left
    public void wifiAndBackgroundAudio() {
        click("download_on_wifi_only");
        click("background_audio_mode");
        assertTrue(checked("download_on_wifi_only") && DisplayUtils.isDownloadOnWifiOnly(act));
        AppRun.startHost();
        ActivityController<TalkDetailsFragImpActivity> c = AppRun.openTalk();
        c.get().findViewById(R.id.first_play_btn_iv).performClick();
        VideoView video = c.get().findViewById(R.id.video_play_activity_video_view);
        AppRun.waitFor(video::isPlaying);
        // Background audio was switched on above, so leaving the talk screen must keep the video
        // playing and leave one notification posted.
        c.pause();
        assertTrue(video.isPlaying());
        assertEquals(1, shadowOf(act.getSystemService(NotificationManager.class)).size());
    }

    @Test // job 12: language and quality dialogs store the choice; the talk screen shows the Spanish tab
    public void languageAndQuality() {
        click("content_language");
        // Picks the dialog entry at index AppRun.SPANISH; the summary check fails if the dialog's
        // order does not match the LANGUAGE_CODES table.
        pick(AppRun.SPANISH);
        click("video_download_quality");
        // Quality is stored as the picked index, so 2 is read back by getVideoDownloadQuality.
        pick(2);
        assertEquals("Spanish", frag.findPreference("content_language").getSummary().toString());
        assertEquals(2, DisplayUtils.getVideoDownloadQuality(act));
        AppRun.startHost();
        // An English-only talk screen has two tabs; the Spanish choice adds the third.
        TabLayout tabs = AppRun.openTalk().get().findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Spanish", tabs.getTabAt(2).getText());
    }
}
