/*
 * Shows the settings screen by placing SettingsFragment in the content area, with an up button
 * that closes the activity.
 */
package com.eldanix.videos.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.ui.appFragment.SettingsFragment;

/**
 * Hosts SettingsFragment. It is a platform PreferenceFragment, so it goes through the platform
 * fragment manager.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.screen_title_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation: after re-creation the fragment manager restores the fragment
        // itself, and a new replace would discard it for a fresh instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
