/*
 * Exercises the talk screen's overflow sheet, free and premium behaviour, offline download and
 * deletion, the repository's URL key and MediaUtils.CachedFetcher, each on a fresh host from
 * AppRun. Each test opens the talk through AppRun.openTalk and then acts on the activity's views
 * directly or through helpers. sheet reopens the TalkOptionSheet through the menu for every
 * action. bookmark and repo read stored state back from the database. sentence walks from the talk
 * screen through the listening list into the detail pager.
 */
package com.eldanix.videos;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.inAppPurchase.BillingHelper;
import com.eldanix.videos.inAppPurchase.Purchase;
import com.eldanix.videos.ui.activity.ActiveDetailListeningActivity;
import com.eldanix.videos.ui.activity.ActiveListeningActivity;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.eldanix.videos.ui.appFragment.ActiveSentenceFragment;
import com.eldanix.videos.ui.appFragment.SentenceLockFragment;
import com.eldanix.videos.ui.appFragment.TalkOptionSheet;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * Used as a zero-based list position, so it selects the first sentence after the free ones.
     */
    private static final int FREE = ActiveListeningActivity.FREE_SENTENCE_LIMIT;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        AppRun.startHost();
        // Purchases are emptied before every test, so premium state comes only from purchases the
        // test itself adds.
        BillingHelper.clearPurchasesForTest();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private TalkRepository repo() {
        return new TalkRepository(new DatabaseHelper(ctx));
    }

    /**
     * Clicks the action_more menu item and returns the dialog of the first TalkOptionSheet among
     * the fragments, or null if none is attached. Pending transactions run before and after the
     * click, so the sheet left by the previous action is settled and the new one is added
     * synchronously.
     */
    private Dialog sheet(TalkDetailsFragImpActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        fm.executePendingTransactions();
        shadowOf(a).clickMenuItem(R.id.action_more);
        fm.executePendingTransactions();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof TalkOptionSheet) {
                return ((TalkOptionSheet) f).getDialog();
            }
        }
        return null;
    }

    /**
     * The sheet is reopened for every click, so an action never uses a dialog that an earlier
     * action dismissed. A null sheet makes this throw NullPointerException.
     */
    private void click(TalkDetailsFragImpActivity a, int id) {
        sheet(a).findViewById(id).performClick();
    }

    /**
     * Reads bookmark_state from the thumbs row keyed by the full talk URL. longForQuery throws
     * when no row matches, so the talk must already be stored.
     */
    private long bookmark() {
        return DatabaseUtils.longForQuery(new DatabaseHelper(ctx).getReadableDatabase(),
                "SELECT bookmark_state FROM thumbs WHERE url = ?", new String[]{AppRun.TALK_URL});
    }

    /**
     * Ads count as set up when any log line under tag "ky.nd" has the message "No fill.". The
     * premium test asserts that no such line exists.
     */
    private boolean adsSetUp() {
        return ShadowLog.getLogsForTag("ky.nd").stream().anyMatch(l -> "No fill.".equals(l.msg));
    }

    /**
     * Goes from controlBarBt_1 to ActiveListeningActivity and taps position FREE in its content
     * list. It then builds ActiveDetailListeningActivity from that start intent and asks the pager
     * adapter for the fragment at the same position. getItem creates the fragment directly, so its
     * type shows the lock decision without the pager displaying it.
     */
    private Fragment sentence(TalkDetailsFragImpActivity a) {
        a.findViewById(R.id.controlBarBt_1).performClick();
        ActiveListeningActivity l = Robolectric.buildActivity(ActiveListeningActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        ((ListView) ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, FREE, 0);
        ActiveDetailListeningActivity d = Robolectric.buildActivity(ActiveDetailListeningActivity.class,
                shadowOf(l).getNextStartedActivity()).setup().get();
        return ((FragmentStatePagerAdapter) d.viewPager.getAdapter()).getItem(FREE);
    }

    private String fetch(String url) {
        // The test relies on the cache file name "k" when it writes and backdates the cached copy.
        return MediaUtils.CachedFetcher.fetch(url, ctx.getCacheDir(), "k", ctx, 60000L, true, true, true);
    }

    @Test // job 4: the sheet bookmarks and un-bookmarks, opens the script and the web page
    public void optionSheet() {
        TalkDetailsFragImpActivity a = AppRun.openTalk().get();
        click(a, R.id.bookmarks);
        assertEquals(1, bookmark());
        // The sheet is reopened to see the state after bookmarking. The bookmark entry is now
        // hidden, and un_bookmarks is clicked on this same dialog.
        Dialog d = sheet(a);
        assertEquals(View.GONE, d.findViewById(R.id.bookmarks).getVisibility());
        d.findViewById(R.id.un_bookmarks).performClick();
        assertEquals(0, bookmark());
        d = sheet(a);
        assertEquals(View.GONE, d.findViewById(R.id.un_bookmarks).getVisibility());
        d.findViewById(R.id.viewscript).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        // The script opens as a fragment tagged fragment_script, which can be found only after
        // pending transactions are flushed.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("fragment_script"));
        click(a, R.id.viewOnWeb);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web link is the talk URL cut at '?'; the query is dropped.
        assertEquals(AppRun.TALK_URL.split("\\?")[0], web.getDataString());
    }

    @Test // jobs 4, 13: remove ads stays unpaid; a free user gets ads and locked sentences
    public void freeUser() {
        TalkDetailsFragImpActivity a = AppRun.openTalk().get();
        click(a, R.id.remove_ads);
        assertFalse(DisplayUtils.isPremiumUser(a));
        // For a free user both checks hold: the "No fill." log line is present and the adview is
        // GONE.
        assertTrue(adsSetUp());
        assertEquals(View.GONE, a.findViewById(R.id.adview).getVisibility());
        assertTrue(sentence(a) instanceof SentenceLockFragment);
    }

    @Test // job 13: a purchase makes the user premium: no ads, sentences unlocked
    public void premium() {
        // The purchase is added before the screen opens, so the screen sees premium state during
        // setup.
        BillingHelper.addPurchaseForTest(new Purchase("remove_ads"));
        TalkDetailsFragImpActivity a = AppRun.openTalk().get();
        assertTrue(DisplayUtils.isPremiumUser(a));
        assertFalse(adsSetUp());
        assertTrue(sentence(a) instanceof ActiveSentenceFragment);
    }

    @Test // job 5: download, reopen offline from the store, delete
    public void offline() {
        TalkDetailsFragImpActivity a = AppRun.openTalk().get();
        a.findViewById(R.id.downloadOfflineBt).performClick();
        // The progress view shows as soon as the download starts. waitFor then polls isDownloaded
        // for up to about 15 s.
        assertEquals(View.VISIBLE, a.findViewById(R.id.download_progress).getVisibility());
        AppRun.waitFor(a::isDownloaded);
        // The stored row for id 4242 records download state 1 and a video path directly under the
        // app's files directory.
        Talk t = repo().getTalkById(4242);
        assertEquals(1, t.getDownloadState());
        File video = new File(t.getLocalVideoPath());
        assertEquals(ctx.getFilesDir(), video.getParentFile());
        // The subtitle file is named by the decimal hash code of buildSubtitleUrl(27). For
        // example, a hash of -12 gives the file name "-12".
        File sub = new File(ctx.getFilesDir(), "" + a.buildSubtitleUrl(27).hashCode());
        assertTrue(video.exists() && sub.exists());
        // A second screen for the same talk reads the stored download. Deleting from its sheet
        // removes the row and both files.
        TalkDetailsFragImpActivity b = AppRun.openTalk().get();
        assertTrue(b.isDownloaded());
        click(b, R.id.delete_offline_content);
        assertNull(repo().getTalkById(4242));
        assertFalse(video.exists() || sub.exists());
    }

    @Test // jobs 4, 5: the sheet saves and cancels; a lost file asks to download again or remove
    public void downloadAgain() {
        TalkDetailsFragImpActivity a = AppRun.openTalk().get();
        click(a, R.id.save_for_offline);
        // Cancel is clicked on a freshly reopened sheet. After isDownloading clears, the toast and
        // the missing row show that a cancelled download stores nothing.
        click(a, R.id.cancel_downloading);
        AppRun.waitFor(() -> !a.isDownloading());
        assertEquals(ctx.getString(R.string.download_is_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(repo().getTalkById(4242));
        click(a, R.id.save_for_offline);
        AppRun.waitFor(a::isDownloaded);
        File video = new File(repo().getTalkById(4242).getLocalVideoPath());
        // Deleting the video behind a stored row makes the next screen report that the talk is not
        // downloaded. That screen shows a dialog with btDownload and btRemove, which
        // ShadowDialog.getLatestDialog returns.
        assertTrue(video.delete());
        TalkDetailsFragImpActivity b = AppRun.openTalk().get();
        assertFalse(b.isDownloaded());
        ShadowDialog.getLatestDialog().findViewById(R.id.btDownload).performClick();
        AppRun.waitFor(b::isDownloaded);
        assertEquals(1, repo().getTalkById(4242).getDownloadState());
        assertTrue(video.exists());
        assertTrue(video.delete());
        // The controller is not kept; only its dialog is needed. btRemove then drops the stored
        // row.
        AppRun.openTalk();
        ShadowDialog.getLatestDialog().findViewById(R.id.btRemove).performClick();
        assertNull(repo().getTalkById(4242));
    }

    @Test // TalkRepository finds a talk by its url without the query
    public void talkKey() {
        Talk t = new Talk();
        t.setId(7);
        t.setUrl(AppRun.TALK_URL);
        repo().saveTalk(t);
        // getTalk takes the URL in double quotes and finds the talk saved under the full URL by
        // its part before '?'. hasTalk with the full quoted URL finds nothing.
        assertEquals(7, repo().getTalk("\"" + AppRun.TALK_URL.split("\\?")[0] + "\"").getId());
        assertFalse(repo().hasTalk("\"" + AppRun.TALK_URL + "\""));
    }

    @Test // CachedFetcher: empty string, fresh copy, stale copy on failure, refetch
    public void cachedFetcher() throws Exception {
        String ok = "https://www.ted.com/talks/subtitleInfo/id/4242";
        String bad = "https://www.ted.com/none";
        File f = new File(ctx.getCacheDir(), "k");
        // Trace: with no cache file, a failing URL gives "". A fresh "old" copy is returned
        // without a fetch. Once the file is backdated to time 0, a failing fetch still returns the
        // stale "old". A working URL replaces the copy with text containing "5000", and a later
        // failing fetch returns that text.
        assertEquals("", fetch(bad));
        Files.write(f.toPath(), "old".getBytes());
        assertEquals("old", fetch(ok));
        f.setLastModified(0);
        assertEquals("old", fetch(bad));
        assertTrue(fetch(ok).contains("5000"));
        assertTrue(fetch(bad).contains("5000"));
    }
}
