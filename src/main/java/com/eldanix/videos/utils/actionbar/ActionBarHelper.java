package com.eldanix.videos.utils.actionbar;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eldanix.videos.engvideos.R;

/**
 * Shows and hides the player's toolbar and keeps the speed and quality labels shown as the titles
 * of their menu items.
 */
public class ActionBarHelper {

    private final AppCompatActivity activity;
    private final Toolbar toolbar;
    private String speedLabel;
    private String qualityLabel;

    public ActionBarHelper(AppCompatActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
    }

    public void setSpeedLabel(String label) {
        speedLabel = label;
        activity.invalidateOptionsMenu();
    }

    public void setQualityLabel(String label) {
        qualityLabel = label;
        activity.invalidateOptionsMenu();
    }

    /** Puts the remembered labels on their menu items; called from onPrepareOptionsMenu. */
    public void prepareMenu(Menu menu) {
        setTitle(menu.findItem(R.id.action_playback_speed_icon), speedLabel);
        setTitle(menu.findItem(R.id.action_video_quality_icon), qualityLabel);
    }

    private static void setTitle(MenuItem item, String label) {
        if (item != null && label != null) {
            item.setTitle(label);
        }
    }
}
