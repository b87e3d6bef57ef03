/*
 * Lists the translation languages as single-choice rows with the stored one checked, and saves a
 * tapped language's name and code to preferences before closing.
 */
package com.eldanix.videos.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.PlaybackSpeeds;

import java.util.Arrays;

/**
 * Picks the target language of word translation. The current one is checked; a tap stores its
 * name (PREF_TRANSLATE_LANGUAGE) and code (PREF_TRANSLATE_CODE) and closes the screen.
 */
public class ConfigTranslateActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.screen_title_translate_language);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Row order follows CONTENT_LANGUAGE_NAMES, which must line up index for index with
        // LANGUAGE_CODES, because one row position is used on both arrays.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                PlaybackSpeeds.CONTENT_LANGUAGE_NAMES));
        // The stored code, or the default when none is saved, is mapped to its position in
        // LANGUAGE_CODES to find which row to check.
        int current = Arrays.asList(PlaybackSpeeds.LANGUAGE_CODES)
                .indexOf(DisplayUtils.getPrefString(this, "PREF_TRANSLATE_CODE", "hi"));
        // A code not in LANGUAGE_CODES gives -1, and then no row is checked or scrolled to.
        if (current >= 0) {
            listView.setItemChecked(current, true);
            listView.setSelection(current);
        }
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Name and code are written from the same position, so they stay a matching pair.
        DisplayUtils.putPrefString(this, "PREF_TRANSLATE_LANGUAGE", PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[position]);
        DisplayUtils.putPrefString(this, "PREF_TRANSLATE_CODE", PlaybackSpeeds.LANGUAGE_CODES[position]);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
