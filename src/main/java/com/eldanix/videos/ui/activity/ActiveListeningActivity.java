/*
 * Shows one numbered row per English sentence of the talk passed in the intent, and opens the
 * detail exercise at a tapped row. onCreate reads the extras and builds a ListView whose adapter
 * is backed by items. onResume reloads the talk from TalkRepository, pads its completed flags,
 * rebuilds the row texts and refreshes the adapter. getView and onResume both index the flags
 * array by row, so fitCompletedFlags must run before any row is built or drawn. isLocked decides
 * both a row's text and its color.
 */
package com.eldanix.videos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Numbered list of a talk's sentences for the active listening exercise. Done sentences get a
 * check mark; for a user who is not premium, sentences from FREE_SENTENCE_LIMIT on are marked
 * locked. A tap opens ActiveDetailListeningActivity at that sentence.
 */
public class ActiveListeningActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Sentences before this index are free; later ones need premium.
     */
    public static final int FREE_SENTENCE_LIMIT = 10;

    /**
     * Replaced in onResume by the stored copy, so its completed flags reflect what the exercise
     * saved; it is dereferenced without a null check, so the extra must be present.
     */
    private Talk talk;
    /**
     * engSentences fixes the row count; traSentences is only passed on to the detail screen.
     */
    private ArrayList<Sentence> engSentences, traSentences;
    private TalkRepository talkStore;
    private ArrayAdapter<String> adapter;
    /**
     * Backing list of the adapter, refilled in place in onResume so the adapter keeps the same
     * list object.
     */
    private final ArrayList<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        talk = intent.getParcelableExtra("extra_talk");
        engSentences = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        traSentences = intent.getParcelableArrayListExtra("extra_tra_subtitle");
        talkStore = new TalkRepository(new DatabaseHelper(this));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.screen_title_active_listening);
            actionBar.setSubtitle(talk.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // A locked row takes the disabled color even when its completed flag is set,
                // because the lock test comes first.
                int color = R.color.text_dark_grey;
                if (isLocked(position)) {
                    color = R.color.disable_color;
                } else if (talk.getCompletedFlags()[position]) {
                    color = R.color.jungle_green;
                }
                view.setTextColor(ContextCompat.getColor(getContext(), color));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The exercise saves completed flags to the store; read them back.
        Talk stored = talkStore.getTalkById(talk.getId());
        // When the store has no row for this id, the talk from the intent stays as it is, flags
        // included.
        if (stored != null) {
            talk = stored;
        }
        // Must precede the loop: with 25 sentences and a stored array of 20 flags, reading index
        // 20 would throw without this padding.
        fitCompletedFlags();
        items.clear();
        for (int i = 0; i < engSentences.size(); i++) {
            int format = R.string.active_sentence_item;
            if (isLocked(i)) {
                format = R.string.active_sentence_locked;
            } else if (talk.getCompletedFlags()[i]) {
                format = R.string.active_sentence_done;
            }
            // Row numbers are 1-based: i = 0 shows as 1 in the chosen format string, followed by
            // the sentence text.
            items.add(getString(format, i + 1, engSentences.get(i).getText()));
        }
        // items was changed in place, so the list redraws only after this notice.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ActiveDetailListeningActivity.class);
        // The talk sent on carries the flags as reloaded and padded in onResume.
        intent.putExtra("extra_talk", talk);
        intent.putExtra("extra_eng_subtitle", engSentences);
        intent.putExtra("extra_tra_subtitle", traSentences);
        // position is also the sentence index, since rows are built one per sentence in list
        // order.
        intent.putExtra("extra_position", position);
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Gives the talk one completed flag per sentence (the exercise writes flags by sentence index).
     */
    private void fitCompletedFlags() {
        boolean[] flags = talk.getCompletedFlags();
        if (flags == null) {
            // A missing array becomes all false, one entry per sentence.
            talk.setCompletedFlags(new boolean[engSentences.size()]);
        } else if (flags.length < engSentences.size()) {
            // copyOf keeps the existing flags and pads the rest with false; an array already long
            // enough is left as it is.
            talk.setCompletedFlags(Arrays.copyOf(flags, engSentences.size()));
        }
    }

    private boolean isLocked(int position) {
        // With a limit of 10, positions 0 to 9 are never locked and position 10 is locked unless
        // the premium check passes; the check is repeated on every call.
        return position >= FREE_SENTENCE_LIMIT && !DisplayUtils.isPremiumUser(this);
    }
}
