/*
 * Opens the sample talk through AppRun and reads its title, speaker and tab names from the views.
 * It then moves the pager to the captions page and lists up to five captions. Finally it clicks
 * the active-listening button and counts the sentences in the intent that starts. Everything goes
 * into one text block written to standard output, and nothing is asserted.
 */
package com.eldanix.videos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.ui.activity.TalkDetailsFragImpActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start in its host (Robolectric): opens the sample talk as the talk list would, lets
 * it load from the site stand-in and prints what the screen shows. Not a test; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppRun.startHost();
        TalkDetailsFragImpActivity activity = AppRun.openTalk().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("\n=== Talk screen ===\n");
        out.append("Title:   ").append(((TextView) root.findViewById(R.id.talk_title_tv)).getText()).append('\n');
        out.append("Speaker: ").append(((TextView) root.findViewById(R.id.talk_presenter_tv)).getText()).append('\n');
        TabLayout tabs = root.findViewById(R.id.sliding_tabs);
        out.append("Tabs:   ");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            out.append(" [").append(tabs.getTabAt(i).getText()).append(']');
        }
        out.append('\n');
        ((androidx.viewpager.widget.ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Waits on the view tree rather than for a fixed delay, until the captions page has put
        // its list in place after the pager moved to page 1.
        AppRun.waitFor(() -> root.findViewById(R.id.caption_list_view) != null);
        ListView captions = root.findViewById(R.id.caption_list_view);
        out.append("Captions (").append(captions.getAdapter().getCount()).append("):\n");
        // Math.min keeps a talk with fewer than five captions from indexing past the adapter.
        for (int i = 0; i < Math.min(5, captions.getAdapter().getCount()); i++) {
            out.append("  ").append(((com.eldanix.videos.entity.Caption) captions.getAdapter().getItem(i)).getText()).append('\n');
        }
        // The sentences that OpenNLP found, as the active-listening button hands them on.
        activity.findViewById(R.id.controlBarBt_1).performClick();
        // Reads the intent the click started without running that activity; if nothing was started
        // this is null and the next line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        out.append("Sentences: ").append(next.getParcelableArrayListExtra("extra_eng_subtitle").size()).append('\n');
        System.out.println(out);
    }
}
