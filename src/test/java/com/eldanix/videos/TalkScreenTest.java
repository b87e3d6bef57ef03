/*
 * Exercises the talk screen end to end inside Robolectric. Each test opens
 * TalkDetailsFragImpActivity, either with AppRun's sample talk or with a TalkThumb for another
 * page, then acts through its buttons, menu, pager pages, lists and dialogs. It checks the views,
 * the VideoView position and whatever the screen starts or posts. Time moves only when idle() runs
 * the main looper for a given number of milliseconds, so positions and caption changes follow
 * those calls. set() keeps the current controller, activity and video view in fields that every
 * helper reads.
 */
package com.eldanix.videos;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.*;
import com.eldanix.videos.inAppPurchase.*;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.eldanix.videos.utils.*;
import com.google.android.material.tabs.TabLayout;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TalkScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Collects the shadow of every MediaPlayer created during the test, in creation order, so a
     * quality change shows as one more entry whose data source can be read.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<TalkDetailsFragImpActivity> c;
    private TalkDetailsFragImpActivity a;
    private VideoView vv;

    @Before
    public void host() {
        AppRun.startHost();
        // Registered before any screen opens, so the first player is caught too.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
    }

    @After
    public void clear() {
        // Removes purchases added by scriptDialog, so later tests run without premium.
        BillingHelper.clearPurchasesForTest();
    }

    private void open() {
        set(AppRun.openTalk());
    }

    private void open(String page) {
        Intent i = new Intent(ctx, TalkDetailsFragImpActivity.class);
        i.putExtra("extra_talk_thumb", new TalkThumb("https://www.ted.com/" + page + "?language=en", "T", "S"));
        set(Robolectric.buildActivity(TalkDetailsFragImpActivity.class, i).setup());
        AppRun.waitFor(() -> v(R.id.noInternetFound).isShown() || v(R.id.first_play_btn_iv).isShown());
    }

    /**
     * Every open path goes through here, so c, a and vv always belong to the latest screen.
     */
    private void set(ActivityController<TalkDetailsFragImpActivity> controller) {
        c = controller;
        a = c.get();
        vv = v(R.id.video_play_activity_video_view);
    }

    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private TextView tv(int id) {
        return v(id);
    }

    private String t(int id) {
        return tv(id).getText().toString();
    }

    private String t2() {
        return t(R.id.timeTextTv2);
    }

    private void click(int id) {
        v(id).performClick();
        idle(0);
    }

    private void play() {
        click(R.id.first_play_btn_iv);
    }

    private void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void page(int page) {
        ((ViewPager) v(R.id.viewpager)).setCurrentItem(page);
        idle(0);
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives it, "android:switcher:" plus the
     * pager id and position. A page not yet created gives a null fragment and this throws. The
     * page's root view is the ListView itself.
     */
    private ListView list(int page) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return (ListView) f.getView();
    }

    private Caption cap(int i) {
        return (Caption) list(1).getAdapter().getItem(i);
    }

    /**
     * Expects the player 5000 ms past the given time, within 600 ms: near(7900) accepts 12300 to
     * 13500.
     */
    private void near(long relative) {
        assertEquals(5000 + relative, vv.getCurrentPosition(), 600);
    }

    /**
     * The dialog is taken from the activity's currentDialog field, not from the latest shown
     * dialog.
     */
    private void menu(int id, int item) {
        shadowOf(a).clickMenuItem(id);
        a.currentDialog.getListView().performItemClick(null, item, item);
        idle(0);
    }

    private String title(int id) {
        return ((Toolbar) v(R.id.toolbar)).getMenu().findItem(id).getTitle().toString();
    }

    /**
     * setProgress from code does not call onStopTrackingTouch, so the listener is called directly
     * to act as a finished drag. The values passed below are 5000 above the caption times they aim
     * at, as in near().
     */
    private void seek(long ms) {
        SeekBar sb = v(R.id.progressSb);
        sb.setProgress((int) ms);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        idle(0);
    }

    /**
     * Works on the most recently shown dialog: it sets the first SeekBar found there and presses
     * the given button, so BUTTON_NEGATIVE tests that a change is thrown away.
     */
    private void size(int progress, int button) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        seekBarIn(d.getWindow().getDecorView()).setProgress(progress);
        d.getButton(button).performClick();
        idle(0);
    }

    /**
     * Depth-first search returning the first SeekBar in child order, or null if there is none; for
     * a view that is not a ViewGroup the loop never runs and only the final check applies.
     */
    private static SeekBar seekBarIn(View v) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar s = seekBarIn(((ViewGroup) v).getChildAt(i));
            if (s != null) return s;
        }
        return v instanceof SeekBar ? (SeekBar) v : null;
    }

    /**
     * Builds row 0 through the adapter with no recycled view, so its colour and size reflect the
     * current settings even when the row is not on screen.
     */
    private TextView row() {
        ListView l = list(1);
        return l.getAdapter().getView(0, null, l).findViewById(R.id.caption);
    }

    private int color(int res) {
        return ctx.getColor(res);
    }

    /**
     * Opens the script through its button and expects the fragment tagged fragment_script to end
     * in a ScrollView whose first child is the TextView holding the whole script.
     */
    private String script() {
        click(R.id.controlBarBt_2_3);
        ViewGroup root = (ViewGroup) a.getSupportFragmentManager().findFragmentByTag("fragment_script").getView();
        ScrollView sv = (ScrollView) root.getChildAt(root.getChildCount() - 1);
        return ((TextView) sv.getChildAt(0)).getText().toString();
    }

    // Job 1: info tab, English captions tab and the thumbnail of an opened talk.
    @Test
    public void infoTabAndThumbnail() {
        open();
        assertEquals(AppRun.TITLE, t(R.id.talk_title_tv));
        assertEquals(AppRun.SPEAKER, t(R.id.talk_presenter_tv));
        assertTrue(t(R.id.about_talk_content_tv).startsWith("Maya Linden moved to a town"));
        assertEquals("Language teacher", t(R.id.about_presenter_container_tv));
        TabLayout tabs = v(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("English", tabs.getTabAt(1).getText());
        assertEquals(34, list(1).getCount());
        assertEquals("When I was twenty, I moved to a small town", cap(0).getText());
        ImageView thumb = v(R.id.imageView);
        // Each check first runs the looper for 250 ms so the image load's posted work can finish;
        // the wait ends once the drawable's bitmap is 64 wide.
        AppRun.waitFor(() -> {
            idle(250);
            return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    // Job 1/2: Spanish tab, its captions, tapping a Spanish row and the caption-mode choice.
    @Test
    public void spanishTab() {
        // Set before open() so the screen builds the Spanish tab.
        DisplayUtils.setContentLanguage(ctx, AppRun.SPANISH);
        open();
        TabLayout tabs = v(R.id.sliding_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Spanish", tabs.getTabAt(2).getText());
        page(2);
        ListView es = list(2);
        assertEquals(34, es.getCount());
        // Tapping row 6 of the Spanish list seeks to that caption: near(20120) expects 25120 ms,
        // with the English line and its Spanish counterpart both shown.
        es.performItemClick(null, 6, 6);
        idle(0);
        near(20120);
        assertEquals("Every morning, I learned one new word.", t2());
        assertEquals("Cada mañana, aprendía una palabra nueva.", t(R.id.timeTextTv1));
        menu(R.id.action_closed_captions_icon, 1);
        // With a translation, the caption-mode list has four entries, against two in
        // actionBarDialogs with English only; entry 1 keeps timeTextTv1 and hides timeTextTv2.
        assertEquals(4, a.currentDialog.getListView().getCount());
        assertEquals(VISIBLE, v(R.id.timeTextTv1).getVisibility());
        assertEquals(GONE, v(R.id.timeTextTv2).getVisibility());
    }

    // Job 1: OpenNLP sentences join captions; translation sentences follow them.
    @Test
    public void sentences() {
        DisplayUtils.setContentLanguage(ctx, AppRun.SPANISH);
        open();
        click(R.id.controlBarBt_1);
        Intent i = shadowOf(a).getNextStartedActivity();
        ArrayList<Sentence> en = i.getParcelableArrayListExtra("extra_eng_subtitle");
        ArrayList<Sentence> es = i.getParcelableArrayListExtra("extra_tra_subtitle");
        // Both lists hold 25 sentences, one translation per English sentence at the same index.
        assertEquals(25, en.size());
        assertEquals(25, es.size());
        Sentence s = en.get(7);
        assertEquals("But after a month, I had thirty words, and after a year, I had more than three hundred.", s.getText());
        assertEquals("29420-36880", s.getStartTime() + "-" + s.getEndTime());
        assertEquals("The second trick was to put the words in order myself.", en.get(15).getText());
        // The translated sentence 7 must end at the same 36880 ms as the English one; its text may
        // carry surrounding whitespace, hence trim().
        s = es.get(7);
        assertEquals("Pero después de un mes, tenía treinta palabras, y después de un año, tenía más de trescientas.", s.getText().trim());
        assertEquals(36880, (long) s.getEndTime());
        assertEquals("Gracias.", es.get(24).getText().trim());
    }

    // Job 1: no-internet panel when the page can't be had or the network is off; reload restarts.
    @Test
    public void noInternetPanel() {
        open("missing");
        assertEquals("No internet connection", t(R.id.noInternetFoundHeader));
        assertEquals(GONE, v(R.id.rootContentView).getVisibility());
        click(R.id.noInternetFoundButton);
        assertEquals(TalkDetailsFragImpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        open();
        // The network is removed after the screen has loaded, so the check made at play time, not
        // at load, must show the panel and keep the video stopped.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play();
        assertTrue(v(R.id.noInternetFound).isShown());
        assertFalse(vv.isPlaying());
    }

    // Job 1: talk-unavailable panel (its button closes) and the YouTube fallback.
    @Test
    public void unavailableAndYoutube() {
        open("talks/novideo");
        assertEquals("Talk not available", t(R.id.noInternetFoundHeader));
        click(R.id.noInternetFoundButton);
        assertTrue(a.isFinishing());
        open("talks/youtube");
        assertEquals("vnd.youtube:yt4242", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("This video just available on Youtube", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // Job 1: a talk whose hero image url has no query part loads.
    @Test
    public void heroImageWithoutQuery() {
        open("talks/noquery");
        assertTrue(v(R.id.first_play_btn_iv).isShown());
    }

    // Job 2: first play, synced caption, play/pause, next and previous caption.
    @Test
    public void playControls() {
        open();
        play();
        // 12900 ms after the first play, caption 2 must be on screen and the thumbnail hidden.
        idle(12900);
        assertEquals(GONE, v(R.id.imageView).getVisibility());
        assertEquals(cap(2).getText(), t2());
        click(R.id.play_pause_btn_iv);
        // near(7900) expects 12900 ms, the time played before the pause, so the 3000 ms idled
        // while paused must not move the position.
        idle(3000);
        assertFalse(vv.isPlaying());
        near(7900);
        click(R.id.play_pause_btn_iv);
        assertTrue(vv.isPlaying());
        click(R.id.next_btn_iv);
        // Next and previous seek to the start of the neighbouring caption, with the same 5000 ms
        // added as in near().
        near(cap(3).getStartTime());
        assertEquals(cap(3).getText(), t2());
        click(R.id.prev_btn_iv);
        near(cap(2).getStartTime());
        assertEquals(cap(2).getText(), t2());
    }

    // Job 2: tapping a caption row and the seek bar (last caption, back to the start) find the caption.
    @Test
    public void seeking() {
        open();
        // Tapping row 5 both starts playback and seeks to its caption's start.
        list(1).performItemClick(null, 5, 5);
        idle(0);
        assertTrue(vv.isPlaying());
        near(cap(5).getStartTime());
        assertEquals(cap(5).getText(), t2());
        idle(3000);
        // 300 ms past 5000 + 115640 must land in the last caption, "Thank you."; the next seek
        // goes 500 ms into caption 10.
        seek(5000 + 115640 + 300);
        assertEquals("Thank you.", t2());
        seek(5500 + cap(10).getStartTime());
        assertEquals(cap(10).getText(), t2());
        seek(0);
        // After seek(0), 6000 ms of play leaves the position 1000 ms past the 5000 that near()
        // adds, which must still be inside caption 0.
        idle(6000);
        assertEquals(cap(0).getText(), t2());
    }

    // Job 2: repeat-one loops the current caption until turned off.
    @Test
    public void repeatOne() {
        open();
        play();
        idle(12900);
        click(R.id.repeat_one_btn);
        // With repeat-one on, 10000 ms later the player must still be in caption 2 and no more
        // than 300 ms past its end plus 5000.
        idle(10000);
        assertEquals(cap(2).getText(), t2());
        assertTrue(vv.getCurrentPosition() < 5000 + cap(2).getEndTime() + 300);
        click(R.id.repeat_one_btn);
        idle(6000);
        assertNotEquals(cap(2).getText(), t2());
    }

    // Job 2: leaving pauses, or with background audio keeps playing with the "is playing" notification.
    @Test
    public void leavingScreen() {
        open();
        play();
        // Without background audio, leaving the screen pauses playback and posts nothing under
        // NotificationHelper.NOTIFICATION_ID.
        c.pause();
        assertFalse(vv.isPlaying());
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID));
        c.resume();
        click(R.id.play_pause_btn_iv);
        // Switched on after the screen opened and still honoured at the next pause, so the setting
        // is read when the screen is left.
        DisplayUtils.setBackgroundAudioMode(ctx, true);
        c.pause();
        assertTrue(vv.isPlaying());
        Notification n = shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID);
        assertEquals(AppRun.TITLE + " is playing!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // Job 3: speed, caption-mode and quality dialogs from the action bar.
    @Test
    public void actionBarDialogs() {
        open();
        play();
        idle(8000);
        // Entry 4 of the speed dialog is 1.5x. The VideoView's player field and that object's
        // playbackSpeed field are read by reflection, so renaming either breaks this check.
        menu(R.id.action_playback_speed_icon, 4);
        assertEquals("1.5x", title(R.id.action_playback_speed_icon));
        assertEquals(1.5f, ReflectionHelpers.getField(ReflectionHelpers.getField(vv, "player"), "playbackSpeed"), 0f);
        menu(R.id.action_closed_captions_icon, 1);
        assertEquals(2, a.currentDialog.getListView().getCount());
        assertEquals(GONE, v(R.id.timeTextTv2).getVisibility());
        int count = players.size();
        // Quality entry 0 must create exactly one new MediaPlayer on the sample.mp4 url, keep
        // playing and keep the position: near(3000) expects 8000 ms, the time idled before the
        // switch.
        menu(R.id.action_video_quality_icon, 0);
        assertEquals("Low (180k)", title(R.id.action_video_quality_icon));
        assertEquals(count + 1, players.size());
        assertEquals(DataSource.toDataSource("https://www.ted.com/media/sample.mp4"), players.get(count).getDataSource());
        assertTrue(vv.isPlaying());
        near(3000);
    }

    // Job 6: reading (night) mode colours the tabs' pages and turns back.
    @Test
    public void readingMode() {
        open();
        click(R.id.controlBarBt_2_1);
        // The selected button marks reading mode; row() builds a fresh row, so the caption adapter
        // itself must apply the mode's colours.
        assertTrue(v(R.id.controlBarBt_2_1).isSelected());
        assertEquals(color(R.color.blue_gray_90), ((ColorDrawable) v(R.id.info_fragment_rootview).getBackground()).getColor());
        assertEquals(color(R.color.white), tv(R.id.talk_title_tv).getCurrentTextColor());
        assertEquals(color(R.color.white_khoi), row().getCurrentTextColor());
        click(R.id.controlBarBt_2_1);
        assertEquals(color(R.color.medium_jungle_green), tv(R.id.talk_title_tv).getCurrentTextColor());
        assertEquals(color(R.color.text_light_focused), row().getCurrentTextColor());
    }

    // Job 6: auto-scroll off keeps the caption list still; on scrolls it to the current caption.
    @Test
    public void autoScroll() {
        open();
        click(R.id.controlBarBt_2_2);
        // Auto-scroll starts switched on, so one click leaves the button unselected.
        assertFalse(v(R.id.controlBarBt_2_2).isSelected());
        page(1);
        ListView l = list(1);
        play();
        idle(40000);
        // After 40000 ms the checked caption has moved past row 8 while the list stays at its top;
        // switching auto-scroll back on must scroll the list within 1000 ms.
        assertTrue(l.getCheckedItemPosition() > 8);
        assertEquals(0, l.getFirstVisiblePosition());
        click(R.id.controlBarBt_2_2);
        idle(1000);
        assertTrue(l.getFirstVisiblePosition() > 0);
    }

    // Job 6: text size is applied and kept; caption size changes the video captions only.
    @Test
    public void textAndCaptionSize() {
        open();
        click(R.id.controlBarBt_2_4);
        // Progress 5 stores a scale of 1.3 and resizes the title and caption rows at once.
        size(5, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1.3f, DisplayUtils.getTextSizeScale(ctx), 0.01f);
        assertEquals(27f, tv(R.id.talk_title_tv).getTextSize(), 0f);
        assertEquals(20f, row().getTextSize(), 0f);
        click(R.id.controlBarBt_2_4);
        // Progress 12 with the negative button must leave the title at 27.
        size(12, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(27f, tv(R.id.talk_title_tv).getTextSize(), 0f);
        shadowOf(a).clickMenuItem(R.id.caption_size);
        // The caption-size dialog resizes timeTextTv2 only, and the stored text scale stays 1.3.
        size(7, AlertDialog.BUTTON_POSITIVE);
        assertEquals(21f, tv(R.id.timeTextTv2).getTextSize(), 0f);
        assertEquals(1.3f, DisplayUtils.getTextSizeScale(ctx), 0.01f);
    }

    // Job 7: script dialog shows ten sentences and "..." unless premium, then all of them.
    @Test
    public void scriptDialog() {
        open();
        String s = script();
        // Sentences are numbered "n." at the end of a line; without premium the list stops after
        // 10 and ends in "...".
        assertTrue(s.contains("10.\n"));
        assertFalse(s.contains("11.\n"));
        assertTrue(s.endsWith("..."));
        // A remove_ads purchase makes the reopened screen list all 25 sentences, the count the
        // sentences test gets, with no trailing "...".
        BillingHelper.addPurchaseForTest(new Purchase("remove_ads"));
        open();
        s = script();
        assertTrue(s.contains("25.\n"));
        assertFalse(s.endsWith("..."));
    }
}
