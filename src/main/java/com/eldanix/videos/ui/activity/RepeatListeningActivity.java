/*
 * Plays a talk's audio one subtitle sentence at a time, repeating each sentence repeatCount times
 * before moving on, and wrapping to the first sentence after the last. onCreate reads the talk and
 * subtitle lists from the Intent and either plays a saved local file or downloads the media to the
 * cache first. It then builds the caption rows and wires the controls, and playback begins one
 * second after the player reports it is prepared. Timing runs on one main-thread Handler:
 * sentenceAdvancer seeks and starts a sentence, pauseRunnable stops it at the sentence end, and
 * progressUpdater refreshes the seek bar every 50 ms. User actions remove pending callbacks before
 * posting new ones because currentIndex, currentRepeat, repeatCount and speedIndex are shared with
 * these timers. Word translation, banner and interstitial ads, and a background-playback
 * notification sit alongside the player.
 */
package com.eldanix.videos.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.ui.DialogHelper;
import com.eldanix.videos.ui.TranslateDialogFragment;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.MediaUtils;
import com.eldanix.videos.utils.NetworkUtils;
import com.eldanix.videos.utils.NotificationHelper;
import com.eldanix.videos.utils.PlaybackSpeeds;
import com.eldanix.videos.utils.TranslationParser;
import com.eldanix.videos.utils.VideoDownloadTask;
import com.eldanix.videos.utils.encrypt.JNIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the sentences of a talk one by one, repeating each sentence
 * a configurable number of times before moving to the next one.
 */
public class RepeatListeningActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * ButterKnife.bind in onCreate fills these BindView fields, so they are null until then; the
     * seek bar and time labels show positions inside the current sentence, not the whole talk.
     */
    @BindView(R.id.current_timeTv)
    TextView mCurrentTime;
    @BindView(R.id.durationTv)
    TextView mDuration;
    @BindView(R.id.progressSb)
    SeekBar mProgressSb;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.play_pause_btn_iv)
    ImageView play_pause_btn_iv;
    @BindView(R.id.statusTextView)
    TextView statusTextView;
    @BindView(R.id.repeatCountTv)
    TextView repeatCountTv;
    @BindView(R.id.playSpeedTv)
    TextView playSpeedTv;
    /**
     * Its checked state is copied into keepPlayingInBackground, which onPause reads to decide
     * between a notification and pausing.
     */
    @BindView(R.id.running_background_btn)
    SwitchCompat runningBackgroundBtn;

    protected Toolbar toolbar;

    /**
     * Created in onCreate and released in onDestroy; its positions are absolute media times, which
     * include the talk's intro.
     */
    private AudioPlayer player;
    /**
     * Sentence start and end times are relative to the end of the intro; toAbsoluteTime converts
     * them before any seek.
     */
    private ArrayList<Sentence> englishSentences;
    /**
     * May be null or shorter than the English list; when non-empty and shorter, it caps the number
     * of caption rows.
     */
    private ArrayList<Sentence> translationSentences;
    /**
     * Only the progress dialog's dismiss listener assigns it, setting it to false.
     */
    boolean isDownloading;
    public ProgressDialog progressDialog;
    /**
     * Holds the one alert dialog shown at a time; each new dialog dismisses the previous one
     * first, and onDestroy dismisses it.
     */
    public AlertDialog currentDialog;
    Talk talk;
    /**
     * Number of caption rows built: the English count, or the translation count when translations
     * exist and are fewer.
     */
    int sentenceCount;
    Notification notification;

    /**
     * Starts false and becomes true in onCreate for premium users; while false, onCreate sets up
     * ads and the download message mentions them.
     */
    boolean adFree = false;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean adLoaded;
    /**
     * Counts pauses made with the play/pause button; countPlayAndMaybeShowAd compares it against
     * adInterval.
     */
    private int playCount = 0;
    private int adInterval = 10;

    CaptionAdapter captionAdapter;
    /**
     * One row per playable sentence, filled in onCreate; 200 is only the starting capacity and the
     * list grows past it.
     */
    ArrayList<CaptionItem> captionItems = new ArrayList<CaptionItem>(200);
    private AnimationDrawable lighthouseAnimation;
    private TalkRepository talkRepository;
    private RequestQueue requestQueue;
    /**
     * Matches a literal line break so multi-line subtitles become one-line caption rows.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n", Pattern.LITERAL);

    // Handlers used for control running
    Handler handler = new Handler();
    /**
     * Default before onCreate loads the saved value; the buttons keep it between 1 and 10.
     */
    int repeatCount = 5;
    /**
     * One-based number of the repetition about to start; sentenceAdvancer increments it after
     * starting a play, so a value above repeatCount means the sentence is finished.
     */
    int currentRepeat = 1;
    /**
     * Index of the highlighted sentence; selectSentence is the usual writer, and it sets the index
     * only after clearing the old row's highlight.
     */
    int currentIndex = 0;
    /**
     * Stays -1 until onCreate copies sentenceCount into it; sentenceAdvancer wraps to the first
     * sentence when the index reaches captionCount - 1.
     */
    int captionCount = -1;

    // Playback speed
    int speedIndex = 2; // index into PlaybackSpeeds.SPEED_VALUES

    // Flag: keep playing audio notification when screen/back pressed
    boolean keepPlayingInBackground = true;

    // Extra delay in milliseconds before the next sentence playback starts
    long offsetMs = 0;

    /**
     * Runs repeatedly to update seek bar progress while playing
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Guards the list lookup; an out-of-range index ends the chain and resets the index to
            // the first sentence.
            if (currentIndex >= 0 && currentIndex < englishSentences.size()) {
                // Converts the absolute player position to sentence-relative time: with a 2000 ms
                // intro, a sentence start of 10000 and the player at 13500, the bar shows 1500.
                Long currentPosition = player.getCurrentPosition() - englishSentences.get(currentIndex).getStartTime() - talk.getIntroDuration();
                mProgressSb.setProgress(currentPosition.intValue());
                mCurrentTime.setText(MediaUtils.formatTime(currentPosition.intValue()));
                // Reposts itself, so the chain runs until stopCallbacks or sentenceAdvancer
                // removes it.
                handler.postDelayed(progressUpdater, 50);
            } else {
                currentIndex = 0;
            }
        }
    };

    /**
     * Check repeatCount of current sentence, if done -> move to next
     */
    Runnable sentenceAdvancer = new Runnable() {
        @Override
        public void run() {
            // Removes the running updater first, because this method posts a fresh one at its end
            // and two chains would both move the bar.
            handler.removeCallbacks(progressUpdater);
            // If we finished repeating current sentence move to next
            if (currentRepeat > repeatCount) {
                // captionCount - 1 is the last caption; after it, playback wraps to the first
                // sentence.
                if (currentIndex >= captionCount - 1) {
                    selectSentence(0);
                } else {
                    selectSentence(currentIndex + 1);
                }
                // Keeps the newly selected row in view, 200 px from the top and animated over 300
                // ms.
                listView.smoothScrollToPositionFromTop(currentIndex, 200, 300);
            }
            // Called before currentRepeat++ so the status shows the repetition that is starting
            // now.
            updateStatusText();
            if (currentIndex >= 0 && currentIndex < englishSentences.size()) {
                // Every repetition seeks back to the sentence start, so plays of the same sentence
                // begin at the same point whatever the player did during the pause gap.
                player.seekTo(toAbsoluteTime(englishSentences.get(currentIndex).getStartTime()));
                player.start();
                // Timers are measured from the position right after the seek, so both callbacks
                // fire relative to the sentence end.
                scheduleSentenceTimers(player.getCurrentPosition(), toAbsoluteTime(englishSentences.get(currentIndex).getEndTime()));
            } else {
                currentIndex = 0;
            }
            handler.post(progressUpdater);
            // Counts the repetition just started; the next run of this Runnable compares it with
            // repeatCount.
            currentRepeat++;
        }
    };

    /**
     * Pause the player after current sentence finishes
     */
    Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the audio at the sentence end; sentenceAdvancer follows offsetMs later, so
            // that offset is a silent gap between repetitions.
            player.pause();
        }
    };

    /**
     * Jump to the next sentence (user tapped Next)
     */
    private void playNextSentence() {
        // Pending timers belong to the old sentence and are removed; the progress updater is
        // removed by sentenceAdvancer when it runs.
        handler.removeCallbacks(sentenceAdvancer);
        handler.removeCallbacks(pauseRunnable);
        // selectSentence wraps an index past the last row to 0 and resets currentRepeat to 1, so
        // the posted advancer plays the new sentence instead of skipping it.
        selectSentence(currentIndex + 1);
        // Skips the seek when the index is at or past the caption count; the advancer seeks again
        // anyway.
        if (currentIndex < captionCount) {
            player.seekTo(toAbsoluteTime(englishSentences.get(currentIndex).getStartTime()));
        }
        handler.post(sentenceAdvancer);
    }

    /**
     * Jump to the previous sentence
     */
    private void playPreviousSentence() {
        int prevIndex = currentIndex - 1;
        // Does nothing at the first sentence; unlike Next, Previous never wraps around.
        if (prevIndex < 0 || prevIndex >= sentenceCount) return;
        handler.removeCallbacks(sentenceAdvancer);
        handler.removeCallbacks(pauseRunnable);
        selectSentence(prevIndex);
        player.seekTo(toAbsoluteTime(englishSentences.get(currentIndex).getStartTime()));
        handler.post(sentenceAdvancer);
    }

    /**
     * Cancel any pending handler callbacks
     */
    private void stopCallbacks() {
        // Removes every timer of the playback chain; callers that restart playback post fresh ones
        // afterwards.
        handler.removeCallbacks(sentenceAdvancer);
        handler.removeCallbacks(pauseRunnable);
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Called when the user selects a new playback speed
     */
    private void onSpeedChanged(int newIndex) {
        // Pending pause and advance timers were computed at the old speed, so while playing they
        // are posted again for the rest of the sentence at the new one.
        speedIndex = newIndex;
        // A paused player has no pending timers, and resumePlayback will compute them with the new
        // speed later.
        if (player.isPlaying()) {
            handler.removeCallbacks(sentenceAdvancer);
            handler.removeCallbacks(pauseRunnable);
            // Rescheduling from the current position leaves the rest of the sentence timed at the
            // new rate, without restarting the repetition.
            scheduleSentenceTimers(player.getCurrentPosition(), toAbsoluteTime(englishSentences.get(currentIndex).getEndTime()));
        }
    }

    /**
     * Schedule pause and sentence advance callbacks, adjusted for current playback speed
     */
    private void scheduleSentenceTimers(long currentPos, long sentenceEndTime) {
        // speedIndex indexes the same PlaybackSpeeds.SPEED_VALUES array that the speed dialog applies to
        // the player.
        float speed = PlaybackSpeeds.SPEED_VALUES[speedIndex];
        // Media time is divided by speed to get wall-clock time: sentence end 15000, position
        // 12000 and speed 1.5 give 2000 ms until the pause.
        long realInterval = (long) ((sentenceEndTime - currentPos) / speed);
        handler.postDelayed(pauseRunnable, realInterval);
        // The advancer fires offsetMs after the pause; with offsetMs 3000 it fires at 5000 ms in
        // the example above.
        handler.postDelayed(sentenceAdvancer, realInterval + offsetMs);
    }

    /**
     * Gives anonymous classes and nested callbacks the activity as a Context without qualifying
     * this.
     */
    private Context asContext() {
        return this;
    }

    /** Converts sentence-relative time to absolute media time by adding talk offset */
    private long toAbsoluteTime(long sentenceTime) {
        // With a 3000 ms intro, a sentence time of 5000 maps to 8000 in the media file.
        return sentenceTime + talk.getIntroDuration();
    }

    private void initTalkRepository() {
        // The repository is used when a download completes to store the talk's new local path.
        DatabaseHelper databaseHelper = new DatabaseHelper(RepeatListeningActivity.this);
        this.talkRepository = new TalkRepository(databaseHelper);
    }

    /**
     * Wire up player callbacks, seekbar, background toggle, and caption list.
     */
    private void setupPlayerAndControls() {
        updateStatusText();
        player.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Waits one second after preparation and starts only if nothing is playing yet;
                // the whole-file maximum set here is replaced at once by the sentence duration
                // when startPlayback calls selectSentence.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!player.isPlaying()) {
                            mProgressSb.setMax((int) player.getDuration());
                            startPlayback();
                        }
                    }
                }, 1000);
            }
        });
        mProgressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for both user drags and updater ticks, so the time label follows the bar
                // in either case.
                mCurrentTime.setText(MediaUtils.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Timers are cancelled during a drag so the advancer cannot switch sentences while
                // the user is still choosing a position.
                stopCallbacks();
                player.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar value is sentence-relative, so the sentence's absolute start is added
                // back before seeking.
                player.seekTo(seekBar.getProgress() + toAbsoluteTime(englishSentences.get(currentIndex).getStartTime()));
                resumePlayback();
                handler.post(progressUpdater);
            }
        });

        runningBackgroundBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keepPlayingInBackground = isChecked;
            }
        });

        captionAdapter = new CaptionAdapter(this, captionItems);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(captionAdapter);
        listView.setOnItemClickListener(this);
        // Long click: pick a word of the sentence and show its translation
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // Only one word-choice dialog may be open; an earlier one is closed before a new
                // one is built.
                if (currentDialog != null) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
                String sentenceText = englishSentences.get(position).getText();
                if (sentenceText != null && !sentenceText.equals("")) {
                    // Splits on runs of non-word characters, so "It's fine." gives It, s and fine;
                    // text that begins with punctuation yields an empty first element, which the
                    // isEmpty check below skips.
                    final String[] words = sentenceText.split("\\W+");
                    if (words.length > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(asContext());
                        builder.setTitle(R.string.select_word_to_translate);
                        // Tapping a word builds the translation sheet after a 10 ms delay, and the
                        // word dialog is dismissed right after that is posted.
                        builder.setSingleChoiceItems(words, 0, (dialog, which) -> {
                            final String word = words[which];
                            view.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!word.isEmpty()) {
                                        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(asContext());
                                        View sheetView = getLayoutInflater().inflate(R.layout.translate_fragment_bottom_sheet, null);
                                        bottomSheetDialog.setContentView(sheetView);
                                        TextView tvInput = sheetView.findViewById(R.id.tvInput);
                                        final TextView tvOutput = sheetView.findViewById(R.id.tvOutput);
                                        TextView tvOption = sheetView.findViewById(R.id.tvOption);
                                        TextView tvMore = sheetView.findViewById(R.id.tvMore);
                                        TextView tvOutputLanguage = sheetView.findViewById(R.id.tvOutputLanguage);
                                        final TextView tvNoNetwork = sheetView.findViewById(R.id.tvNoNetwork);
                                        final ProgressBar progressBar = sheetView.findViewById(R.id.progressBar);
                                        tvOption.setOnClickListener(v -> {
                                            bottomSheetDialog.dismiss();
                                            startActivity(new Intent(asContext(), ConfigTranslateActivity.class));
                                        });
                                        tvInput.setText(word);
                                        // Shows the saved target language name, with Hindi as the
                                        // default when none is stored.
                                        tvOutputLanguage.setText(DisplayUtils.getPrefString(asContext(), "PREF_TRANSLATE_LANGUAGE", "Hindi"));
                                        if (NetworkUtils.isNetworkAvailable(asContext())) {
                                            String targetCode = DisplayUtils.getPrefString(asContext(), "PREF_TRANSLATE_CODE", "hi");
                                            // A one-element array lets the response listener store
                                            // the parsed text from inside its anonymous class.
                                            final String[] translated = {""};
                                            try {
                                                String encodedWord = MediaUtils.urlEncode(word);
                                                // The request names English as the source, the saved
                                                // language code as the target (hi by default), and
                                                // passes the URL-encoded word as q.
                                                String query = "?key=" + JNIUtils.getTranslateAPIkey(asContext())
                                                        + "&source=en&target=" + targetCode + "&q=" + encodedWord;
                                                String url = "https://translation.googleapis.com/language/translate/v2" + query;
                                                String requestUrl = new URL(url).toString();
                                                // Created on first use and reused for later lookups;
                                                // onDestroy stops it.
                                                if (requestQueue == null) {
                                                    requestQueue = Volley.newRequestQueue(asContext());
                                                }
                                                Response.Listener<String> listener = new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        translated[0] = TranslationParser.parseTranslatedText(response);
                                                        // A null or empty parse result is shown with the
                                                        // same no-network message as a failed request.
                                                        if (translated[0] != null && !translated[0].isEmpty()) {
                                                            tvOutput.setText(translated[0]);
                                                        } else {
                                                            tvNoNetwork.setVisibility(View.VISIBLE);
                                                        }
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                };
                                                Response.ErrorListener errorListener = new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Log.e("ky.nd", "onErrorResponse: " + error.toString());
                                                        // Any request failure hides the spinner and shows
                                                        // the no-network text instead of a translation.
                                                        tvNoNetwork.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                };
                                                requestQueue.add(new StringRequest(Request.Method.GET, requestUrl, listener, errorListener));
                                            } catch (MalformedURLException e) {
                                                Log.e("ky.nd", "callGoogleToTranslate: ", e);
                                            }
                                        } else {
                                            // Without a network, no request is made and the sheet
                                            // opens with the no-network message.
                                            tvNoNetwork.setVisibility(View.VISIBLE);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                        bottomSheetDialog.show();
                                    }
                                }
                            }, 10);
                            dialog.dismiss();
                        });
                        // Stored so a later long press or the speed dialog can dismiss it.
                        currentDialog = builder.show();
                    }
                }
                // The long press is reported as handled, so no item click follows it.
                return true;
            }
        });
    }

    public void pausePlayback() {
        // Timers are removed before pausing so no pending advancer restarts the audio; the
        // position stays mid-sentence for resumePlayback.
        stopCallbacks();
        player.pause();
        play_pause_btn_iv.setImageResource(R.drawable.ic_action_playback_play);
    }

    public void resumePlayback() {
        // Timers still pending (such as the advancer during the gap between repetitions) are
        // removed first, so only one chain runs.
        stopCallbacks();
        handler.post(progressUpdater);
        // Timers run from the current position to the sentence end, and currentRepeat is left as
        // is, so resuming continues the same repetition instead of counting a new one.
        scheduleSentenceTimers(player.getCurrentPosition(), toAbsoluteTime(englishSentences.get(currentIndex).getEndTime()));
        player.start();
        play_pause_btn_iv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    public void startPlayback() {
        // Always begins at the first sentence with currentRepeat reset to 1.
        selectSentence(0);
        player.seekTo(toAbsoluteTime(englishSentences.get(0).getStartTime()));
        player.start();
        // The posted advancer sees currentRepeat 1, not above repeatCount, so it seeks again,
        // starts the first repetition and schedules its timers.
        handler.post(sentenceAdvancer);
        handler.post(progressUpdater);
        play_pause_btn_iv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    /**
     * Renders each caption row, reusing convertView when one is passed in; only the selected row
     * shows its translation and the full English text in bold.
     */
    private class CaptionAdapter extends ArrayAdapter<CaptionItem> {

        public CaptionAdapter (Context context, List<CaptionItem> captions) {
            super(context, R.layout.dual_caption_list_item_layout, captions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(RepeatListeningActivity.this);
            CaptionItem item = getItem(position);
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.dual_caption_list_item_layout, null);
            }

            TextView traTextView = view.findViewById(R.id.tranCaption);
            TextView engTextView = view.findViewById(R.id.engCaption);
            // Rows are numbered from 1, so position 0 shows "1. " before its text.
            engTextView.setText((position + 1) + ". " + item.english);
            traTextView.setText(item.translation);

            if (item.isSelected()) {
                traTextView.setVisibility(View.VISIBLE);
                engTextView.setTypeface(null, Typeface.BOLD);
                engTextView.setMaxLines(Integer.MAX_VALUE);
            } else {
                traTextView.setVisibility(View.GONE);
                engTextView.setTypeface(null, Typeface.NORMAL);
                // Unselected rows are cut to one line to keep the list compact.
                engTextView.setMaxLines(1);
            }
            return view;
        }
    }

    /**
     * Row data for the caption list: one-line English and translation text plus the highlight flag
     * that selectSentence moves from row to row.
     */
    private static class CaptionItem {
        private String english, translation;
        private boolean selected = false;

        public CaptionItem(String english, String translation) {
            this.english = english;
            this.translation = translation;
            this.selected = false;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Called only from initAds after adView is looked up; the listener there reveals the
        // banner once it loads.
        adView.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Keeps a loaded ad in interstitialAd and sets it to null on a load failure, so
        // showInterstitialAd only logs when nothing is ready.
        InterstitialAd.load(this,
                getResources().getString(R.string.popup_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("ky.nd", loadAdError.getMessage());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The reference is dropped once the ad is on screen, so the same
                                // ad is not shown twice.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed, request new ads");
                                // After each dismissal a new interstitial is requested for the
                                // next trigger.
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                        });
                        Log.i("ky.nd", "onAdLoaded");
                    }
                });
    }

    public void showBannerAd() {
        // The banner stays hidden until onAdLoaded has set adLoaded.
        if (adView != null && adLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            // Callers such as the menu, the download progress and the pause counter all go through
            // this check.
            interstitialAd.show(this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    protected void showSpeedDialog() {
        // Closes any open word dialog or earlier speed dialog so only one dialog is kept in
        // currentDialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_speed_options)
                .setSingleChoiceItems(PlaybackSpeeds.SPEED_LABELS, speedIndex, (dialog, which) -> {
                    // Called before the player's speed changes; it needs only speedIndex to retime
                    // the pending pause and advance.
                    onSpeedChanged(which);
                    speedIndex = which;
                    // The same index drives both the player rate and the timer division in
                    // scheduleSentenceTimers, keeping them in step.
                    player.setPlaybackSpeed(PlaybackSpeeds.SPEED_VALUES[speedIndex]);
                    playSpeedTv.setText(PlaybackSpeeds.SPEED_LABELS[which]);
                    dialog.dismiss();
                });
        currentDialog = builder.show();
    }

    public void showPlaybackNotification() {
        // The notification's Intent reopens this activity, and the text is the talk title followed
        // by "is playing!".
        notification = NotificationHelper.buildPlayingNotification(this,
                new Intent(this, RepeatListeningActivity.class),
                getResources().getString(R.string.app_name),
                talk.getTitle() + " is playing!");
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id is used, so a repeated notify replaces the earlier one, and onResume and
        // onDestroy cancel it by that id.
        nm.notify(NotificationHelper.NOTIFICATION_ID, notification);
    }

    public void updateRepeatCountView() {
        repeatCountTv.setText(String.valueOf(repeatCount));
    }

    public void updateStatusText() {
        // With currentIndex 4, captionCount 20, currentRepeat 2 and repeatCount 5 the status reads
        // "#5 / 20 (2 / 5)".
        String status = "#" + (currentIndex + 1) + " / " + captionCount + " (" + currentRepeat + " / " + repeatCount + ")";
        statusTextView.setText(status);
    }

    @OnClick(R.id.repeatDecreaseBtn)
    public void decreaseRepeatClicked(View view) {
        // The count never drops below 1.
        if (repeatCount <= 1) return;
        repeatCount--;
        // Keeps the shown repetition within the new count: repeatCount 4 and currentRepeat 4
        // become 3 and 3, and the next advancer run then plays the sentence once more before
        // moving on.
        if (repeatCount < currentRepeat) currentRepeat = repeatCount;
        updateRepeatCountView();
        updateStatusText();
        // save change to settings
        DisplayUtils.saveRepeatCount(this, repeatCount);
    }

    @OnClick(R.id.repeatIncreaseBtn)
    public void increaseRepeateClicked(View view) {
        // The count is capped at 10; raising it lets the current sentence repeat more before the
        // advancer moves on.
        if (repeatCount >= 10) return;
        repeatCount++;
        updateRepeatCountView();
        updateStatusText();
        // save change to settings
        DisplayUtils.saveRepeatCount(this, repeatCount);
    }

    @OnClick(R.id.nextBtn)
    public void nextBtClicked(View view) {
        playNextSentence();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and ButterKnife.bind look up views.
        setContentView(R.layout.activity_repeat_listening);
        setupToolbar(true, true);
        setTitle(R.string.repeat_mode_title);

        // init player
        player = new AudioPlayer(getApplicationContext());
        ButterKnife.bind(this);
        // Replaces the field default with the stored count, which the repeat buttons kept between
        // 1 and 10.
        repeatCount = DisplayUtils.getRepeatCount(asContext());
        // init view
        updateRepeatCountView();

        if (!adFree) {
            adFree = DisplayUtils.isPremiumUser(this);
        }

        // Premium users skip ad setup entirely, so adView and interstitialAd stay null for them.
        if (!adFree) {
            initAds();
        }
        initTalkRepository();

        // init data
        Intent intent = getIntent();
        // The talk and both subtitle lists arrive as Parcelable extras from the screen that starts
        // this activity.
        talk = intent.getParcelableExtra("extra_talk");
        englishSentences = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        translationSentences = intent.getParcelableArrayListExtra("extra_tra_subtitle");
        // Without a talk or English sentences nothing can be played, so the screen closes with a
        // message.
        if (englishSentences == null
                || englishSentences.isEmpty()
                || talk == null) {
            Toast.makeText(this, getResources().getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Types 1 and 2 with a playable saved video play it directly; any other talk is downloaded to the
        // cache first.
        if ((talk.getType() == 1
                || talk.getType() == 2)
                && MediaUtils.isPlayableUrl(talk.getLocalVideoPath())) {
            // Plays the stored file directly; the prepared listener set in setupPlayerAndControls
            // starts playback.
            player.setDataSource(Uri.parse(talk.getLocalVideoPath()));
        } else {
            String downloadUrl = MediaUtils.getDownloadUrl(talk);
            if (downloadUrl != null) {
                // Other talks are fetched into the cache first; the download callback sets the
                // data source when it finishes.
                downloadVideoForRepeat(downloadUrl);
            } else {
                finish();
                Toast.makeText(this, "This feature isn't available for current talk",
                        Toast.LENGTH_SHORT).show();
            }
        }

        sentenceCount = englishSentences.size();
        // With 120 English and 118 translated sentences, 118 rows are built; with 125
        // translations, all 120 English rows are kept.
        if (translationSentences != null && !translationSentences.isEmpty() && (englishSentences.size() > translationSentences.size())) {
            sentenceCount = translationSentences.size();
        }
        for (int i = 0; i < sentenceCount ; i++) {
            Sentence sentence = englishSentences.get(i);
            String translation = "";
            // A missing translation becomes an empty string, so the newline replacement below
            // always has text to work on.
            if (translationSentences != null && i < translationSentences.size()) {
                translation = translationSentences.get(i).getText();
            }
            // quoteReplacement keeps the replacement space literal, so line breaks become single
            // spaces.
            captionItems.add(new CaptionItem(
                    NEWLINE_PATTERN.matcher(sentence.getText()).replaceAll(Matcher.quoteReplacement(" ")),
                    NEWLINE_PATTERN.matcher(translation).replaceAll(Matcher.quoteReplacement(" "))));
        }

        // The caption count is the exclusive end of the playable range.
        captionCount = sentenceCount;

        // Runs last, after the caption items and captionCount exist, because it builds the adapter
        // and the first status text.
        setupPlayerAndControls();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_repeat, menu);
        MenuItem lightHouseMenuItem = menu.findItem(R.id.light_house);
        if (lightHouseMenuItem != null) {
            try {
                // If the icon is not an AnimationDrawable, the cast throws and the catch below
                // just logs it.
                lighthouseAnimation = (AnimationDrawable) lightHouseMenuItem.getIcon();
                lighthouseAnimation.setOneShot(false);

                // The looping lighthouse animation starts after 500 ms if it is not already
                // running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (lighthouseAnimation != null && !lighthouseAnimation.isRunning()) {
                            lighthouseAnimation.start();
                        }
                    }
                }, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The lighthouse item, which opens an interstitial, is hidden from premium users.
        if (DisplayUtils.isPremiumUser(this) && lightHouseMenuItem != null ) {
            lightHouseMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and every playback timer is removed so nothing touches the
        // released player later.
        if (player != null) {
            player.release();
        }
        stopCallbacks();
        if (requestQueue != null) {
            // Stops pending translation requests so their listeners do not update views of a
            // closed screen.
            requestQueue.stop();
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // Removes the background-playback notification along with the screen.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        player.pause();
        // Jumps straight to the tapped sentence's absolute start.
        player.seekTo(toAbsoluteTime(englishSentences.get(position).getStartTime()));
        player.start();
        // Timers of the old sentence are removed before selection, and the posted advancer then
        // re-seeks and schedules the new sentence as its first repetition.
        stopCallbacks();
        selectSentence(position);
        handler.post(sentenceAdvancer);
        handler.post(progressUpdater);
        play_pause_btn_iv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Opens the shared translation dialog with the whole sentence text, passing adFree along.
        DialogFragment translateDialogFragment = TranslateDialogFragment.newInstance(englishSentences.get(position).getText(), null, adFree, false);
        Fragment prev = fragmentManager.findFragmentByTag("fragment_dialog_translate");
        // The tag check prevents stacking a second translation dialog when one is already shown.
        if (prev == null) {
            translateDialogFragment.show(fragmentManager, "fragment_dialog_translate");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.light_house:
                // The lighthouse item shows an interstitial only if one has loaded.
                showInterstitialAd();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.internal_time:
                // The dialog works in whole seconds: choosing 3 sets offsetMs to 3000, adding a
                // three-second silence after each sentence repetition.
                DialogHelper.showDurationDialog(this, (int) offsetMs / 1000, seconds -> offsetMs = seconds * 1000L);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When the user leaves the screen, show a notification if playback continues
     * in background, otherwise pause the player
     */
    @Override
    protected void onPause() {
        super.onPause();
        // With background play on and audio running, playback continues and a notification is
        // shown; otherwise running audio is paused through pausePlayback, which also clears the
        // timers.
        if (keepPlayingInBackground && player.isPlaying()) {
            showPlaybackNotification();
        } else if (player.isPlaying()) {
            pausePlayback();
        }
        // Stops the lighthouse animation on the next main-loop pass so it does not run while the
        // screen is hidden.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (lighthouseAnimation != null && lighthouseAnimation.isRunning()) {
                    lighthouseAnimation.stop();
                }
            }
        });
    }

    /**
     * When user come back to this activity cancel the playback notification
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen removes the notification that onPause may have posted.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (lighthouseAnimation != null && !lighthouseAnimation.isRunning()) {
                    lighthouseAnimation.start();
                }
            }
        });
    }

    @OnClick(R.id.play_pause_btn_iv)
    public void playPause(View view) {
        if (player.isPlaying()) {
            // Only pauses made with this button count toward the interstitial interval.
            pausePlayback();
            countPlayAndMaybeShowAd();
        } else {
            // Resuming continues mid-sentence instead of restarting the repetition.
            resumePlayback();
        }
    }

    @OnClick(R.id.previousBtn)
    public void previousBtClicked(View view) {
        playPreviousSentence();
    }

    /**
     * Downloads the talk's media to the app cache while showing a non-cancelable progress dialog,
     * then plays it and saves the path with the talk.
     */
    public void downloadVideoForRepeat(String downloadUrl) {
        Log.d("ky.nd", "downloadVideoforReapeat");

        // The dialog is created once and reused if this method runs again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        String message;
        if (adFree) {
            message = "Loading data...\nIt will take a long time. Please wait..";
        } else {
            message = "Loading data...\nIt will take a long time. Ads will be showed during loading time. Please enjoy it!";
        }

        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDownloading = false;
            }
        });

        progressDialog.setMax(100);
        // A dialog already on screen is hidden before show so it is shown again with the new
        // settings.
        if (progressDialog.isShowing()) {
            progressDialog.hide();
        }

        progressDialog.show();

        // execute this when the downloader must be fired
        final VideoDownloadTask downloadTask = new VideoDownloadTask(this, getCacheDir().getPath(), new VideoDownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
                // Shows an interstitial whenever reported progress is a multiple of 30, such as 0,
                // 30, 60 or 90, if one is loaded.
                if (progress % 30 == 0) {
                    showInterstitialAd();
                }
            }

            @Override
            public void onComplete(String filePath) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (filePath != null) {
                    // Setting the data source leads to preparation, and the prepared listener then
                    // starts the repeat playback.
                    player.setDataSource(Uri.parse(filePath));
                    // Marking the talk as type 2 with this local path matches the check in
                    // onCreate, so a later visit plays the cached file directly.
                    talk.setType(2);
                    talk.setLocalVideoPath(filePath);
                    talkRepository.saveTalk(talk);
                } else {
                    // A null path is reported as a missing connection and the screen closes.
                    finish();
                    Toast.makeText(RepeatListeningActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A cancelled download leaves nothing to play, so the screen closes with a
                // message.
                finish();
                Toast.makeText(RepeatListeningActivity.this, getResources().getString(R.string.download_is_canceled), Toast.LENGTH_SHORT).show();
            }
        });
        downloadTask.execute(downloadUrl);
    }

    public void countPlayAndMaybeShowAd() {
        // display ads if needed
        if ((playCount - 1) % adInterval == 0) {
            showInterstitialAd();
        }
        playCount++;
    }

    @OnClick(R.id.playSpeedTv)
    public void updatePlaySpeed(View view) {
        showSpeedDialog();
    }

    public void initAds() {
        // Starts the Mobile Ads SDK, then wires the banner listener and requests both banner and
        // interstitial ads.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

                    }
                }
        );

        adView = findViewById(R.id.adview);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // adLoaded lets showBannerAd reveal the banner only after a successful load.
                adLoaded = true;
                showBannerAd();
            }

            @Override
            public void onAdOpened() {
            }
        });
        loadBannerAd();
        loadInterstitialAd();
    }

    public void setupToolbar(boolean canBack, boolean titleEnable) {
        // The toolbar becomes the action bar, so the Up button reaches onOptionsItemSelected as
        // android.R.id.home.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(canBack);
            getSupportActionBar().setDisplayShowTitleEnabled(titleEnable);
        }
    }

    /**
     * Highlight selected sentence & update duration display
     * @param selectedIndex selected sentence index
     */
    public void selectSentence(int selectedIndex) {
        // An index at or past the end wraps to 0: with 20 rows, selectSentence(20) selects row 0,
        // which is how Next wraps.
        int newIndex = selectedIndex < captionItems.size() ? selectedIndex : 0;
        listView.setItemChecked(newIndex, true);
        //Deselect current caption
        if (newIndex >= 0 && newIndex < captionItems.size()) {
            // The old row is cleared using the previous currentIndex, which is why currentIndex is
            // only updated further down.
            captionItems.get(currentIndex).setSelected(false);
            captionItems.get(newIndex).setSelected(true);
        } else {
            newIndex = 0;
        }
        // Redraws the list so the old row collapses and the new row expands with its translation.
        captionAdapter.notifyDataSetChanged();

        // update selected progress
        if (newIndex >= 0 && newIndex < englishSentences.size()) {
            // The bar range becomes the sentence duration because progressUpdater reports
            // sentence-relative time.
            mDuration.setText(MediaUtils.formatTime(englishSentences.get(newIndex).getDuration()));
            mProgressSb.setMax(englishSentences.get(newIndex).getDuration().intValue());
        } else {
            newIndex = 0;
        }
        // Assigned last so the highlight change above still used the previous index.
        currentIndex = newIndex;
        // reset repeat count of new sentence;
        currentRepeat = 1;
        updateStatusText();
    }
}
