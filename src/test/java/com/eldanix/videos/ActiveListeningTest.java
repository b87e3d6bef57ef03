package com.eldanix.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.inAppPurchase.BillingHelper;
import com.eldanix.videos.inAppPurchase.Purchase;
import com.eldanix.videos.ui.activity.ActiveDetailListeningActivity;
import com.eldanix.videos.ui.activity.ActiveListeningActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActiveListeningTest {
    private static final String FIRST =
            "When I was twenty, I moved to a small town where nobody spoke my language.";

    @After
    public void clear() {
        BillingHelper.clearPurchasesForTest();
    }

    // Job 11: list, word order, completion kept (downloaded talk), play/pause, speed, lock.
    @Test
    public void activeListening() throws Exception {
        Activity talk = talk();
        TalkRepository repo = new TalkRepository(new DatabaseHelper(talk));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(talk.findViewById(R.id.downloadOfflineBt));
        AppRun.waitFor(() -> repo.getTalkById(4242) != null);
        ActivityController<ActiveListeningActivity> list = list(talk);
        ListView lv = lv(list.get());
        assertEquals(25, lv.getCount());
        assertEquals("1. " + FIRST, lv.getItemAtPosition(0));
        assertEquals("10. Words are not enough on their own.", lv.getItemAtPosition(9));
        assertTrue(lv.getItemAtPosition(10).toString().endsWith(" (premium)"));
        ActiveDetailListeningActivity d = detail(list, 0);
        assertEquals("#1 / 25", text(d, R.id.current_caption_status));

        ViewGroup flow = page(d).findViewById(R.id.flow_layout_list);
        for (int i = 0; i < flow.getChildCount(); i++) {
            assertTrue(flow.getChildAt(i).getRight() <= flow.getWidth());
        }
        assertTrue(flow.getChildAt(flow.getChildCount() - 1).getTop() > flow.getChildAt(0).getTop());
        String masked = text(page(d), R.id.eng_sentence_tv);
        word(page(d), "language.").performClick();
        assertEquals(masked, text(page(d), R.id.eng_sentence_tv));
        solve(page(d), FIRST);
        assertTrue(repo.getTalkById(4242).getCompletedFlags()[0]);

        View bg = d.findViewById(R.id.video_view_bg);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, bg.getVisibility());
        shadowOf(d).clickMenuItem(R.id.action_play_pause);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, bg.getVisibility());
        click(d.findViewById(R.id.play_pause_btn_iv));
        assertEquals(View.VISIBLE, bg.getVisibility());

        click(d.findViewById(R.id.playSpeedTv));
        d.speedDialog.getListView().performItemClick(null, 5, 5);
        assertEquals("2.0x", text(d, R.id.playSpeedTv));
        assertEquals(2.0f, get(get(d.findViewById(R.id.video_view), "player"), "playbackSpeed"));

        ((ViewPager) d.findViewById(R.id.viewpager)).setCurrentItem(10);
        AppRun.waitFor(() -> page(d).findViewById(R.id.button_unlock) != null);
        assertEquals("#11 / 25", text(d, R.id.current_caption_status));
        assertEquals("# 11", text(page(d), R.id.lock_sentence_header));
        assertEquals(View.GONE, d.findViewById(R.id.play_pause_btn_iv).getVisibility());
        click(page(d).findViewById(R.id.button_unlock));
        ShadowDialog.getLatestDialog().dismiss();
        AppRun.waitFor(d::isFinishing);
        list.resume();
        assertEquals("\u2713 1. " + FIRST, lv.getItemAtPosition(0));
    }

    // Word order for a premium user: a sentence with "--" between its words can be completed.
    @Test
    public void premiumDashSentence() {
        BillingHelper.addPurchaseForTest(new Purchase("remove_ads"));
        ActivityController<ActiveListeningActivity> list = list(talk());
        String s = "Then I would play it again -- five times, ten times, until it felt easy.";
        assertEquals("14. " + s.replace(" --", "--"), lv(list.get()).getItemAtPosition(13));
        ActiveDetailListeningActivity d = detail(list, 13);
        solve(page(d), s);
        assertEquals(s, text(page(d), R.id.eng_sentence_tv));
    }

    private static Activity talk() {
        AppRun.startHost();
        return AppRun.openTalk().get();
    }

    private static ListView lv(Activity a) {
        return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ActiveDetailListeningActivity detail(ActivityController<ActiveListeningActivity> list, int pos) {
        lv(list.get()).performItemClick(null, pos, pos);
        list.pause();
        // The device takes a moment to prepare the saved video, which then plays the sentence.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125000, 100));
        ActiveDetailListeningActivity d =
                launch(shadowOf(list.get()).getNextStartedActivity(), ActiveDetailListeningActivity.class).get();
        AppRun.waitFor(() -> page(d) != null);
        return d;
    }

    private static ActivityController<ActiveListeningActivity> list(Activity talk) {
        click(talk.findViewById(R.id.controlBarBt_1));
        return launch(shadowOf(talk).getNextStartedActivity(), ActiveListeningActivity.class);
    }

    // The intent is marshalled as the system carries it.
    private static <T extends Activity> ActivityController<T> launch(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        return Robolectric.buildActivity(cls, Intent.CREATOR.createFromParcel(p)).setup();
    }

    private static View page(ActiveDetailListeningActivity d) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static void solve(View page, String sentence) {
        for (String w : sentence.split(" ")) {
            if (!w.equals("--")) {
                word(page, w).performClick();
            }
        }
    }

    private static View word(View page, String w) {
        ViewGroup flow = page.findViewById(R.id.flow_layout_list);
        for (int i = 0; i < flow.getChildCount(); i++) {
            TextView b = (TextView) flow.getChildAt(i);
            if (b.isClickable() && b.getText().toString().equals(w)) {
                return b;
            }
        }
        throw new AssertionError(w);
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Object from, int id) {
        View root = from instanceof Activity ? ((Activity) from).getWindow().getDecorView() : (View) from;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
