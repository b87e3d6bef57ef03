/*
 * Plays one talk's video sentence by sentence, with the sentences shown as pages in a ViewPager.
 * Selecting a page seeks to that sentence's start, plays it, and schedules an automatic pause once
 * its scaled duration has passed. The Handler, pauseRunnable, currentPosition and speedIndex tie
 * the pager, the play/pause controls and the speed dialog together. Every path that starts or
 * restarts playback first cancels the pending pause. For users who are not premium, pages from
 * ActiveListeningActivity.FREE_SENTENCE_LIMIT onward are locked, a banner ad is loaded, and an
 * interstitial ad is offered on every fourth unlocked page change.
 */
package com.eldanix.videos.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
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
import com.eldanix.videos.base.BaseActivity;
import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.ui.appFragment.ActiveSentenceFragment;
import com.eldanix.videos.ui.appFragment.SentenceLockFragment;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.PlaybackSpeeds;
import helper.text.format.TextFormatter;

import java.util.ArrayList;

/**
 * Receives sentence completion callbacks from ActiveSentenceFragment and stores the talk's updated
 * completion flags through TalkRepository.
 */
public class ActiveDetailListeningActivity extends BaseActivity implements ActiveSentenceFragment.SentenceCompletionListener {

    private static final String TAG = "TAG";
    @BindView(R.id.video_view_bg)
    FrameLayout mVideoViewBackground;
    @BindView(R.id.video_view)
    VideoView mVideoView;
    @BindView(R.id.play_pause_btn_iv)
    ImageView playPauseBtnIv;
    Talk talk;
    @BindView(R.id.playSpeedTv)
    TextView playSpeedTv;
    @BindView(R.id.current_caption_status)
    TextView currentCaptionStatus;
    @BindView(R.id.viewpager)
    public ViewPager viewPager;
    SentencePagerAdapter pagerAdapter;
    /**
     * Carries the delayed pauseRunnable that ends each sentence; it is nulled in onDestroy, so no
     * posts may happen after that.
     */
    Handler handler = new Handler();
    private TalkRepository talkStore;
    /**
     * Parallel lists matched by index; an empty translation list means pages get a blank
     * placeholder sentence.
     */
    private ArrayList<Sentence> engSentences, traSentences;
    private int startPosition;
    /**
     * Index of the sentence that play, replay and speed changes act on; it is kept in step with
     * the pager's selected page.
     */
    private int currentPosition;
    /**
     * Counts unlocked page selections so that every fourth one tries to show an interstitial ad.
     */
    private int adCounter = 0;
    private Menu menu;
    public AlertDialog speedDialog;
    Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            pauseVideo();
        }
    };
    /**
     * Index into PlaybackSpeeds.SPEED_VALUES and SPEED_LABELS; it divides every pause delay, so it
     * must stay within those arrays.
     */
    int speedIndex = 2;

    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean adLoaded;
    boolean isPremium = false;

    @Override
    public void bindViews() {
        ButterKnife.bind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_active_detail_listening;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        talk = intent.getParcelableExtra("extra_talk");
        engSentences = intent.getParcelableArrayListExtra("extra_eng_subtitle");
        traSentences = intent.getParcelableArrayListExtra("extra_tra_subtitle");
        startPosition = intent.getIntExtra("extra_position", 0);
        // Premium status is settled before setupViewPager runs, because the adapter and page
        // listener read isPremium to decide which pages are locked.
        if (!isPremium) {
            isPremium = DisplayUtils.isPremiumUser(this);
        }
        if (!isPremium) {
            setupBannerAd();
        }
        // The sentence text is formatted before the pager exists, so every fragment it creates
        // receives the formatted text.
        initTalkStore();
        prepareSentences();
        setupViewPager();
        adjustVideoBackgroundMargin();

        // A video path is set only for talk types 1 and 2; for other types, no prepared callback
        // is triggered here.
        if (talk.getType() == 1 || talk.getType() == 2)
            mVideoView.setVideoPath(talk.getLocalVideoPath());

        // The starting sentence plays from here rather than from the page listener, because
        // setCurrentItem runs before that listener is registered.
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (mVideoView != null) {
                    seekToSentence(currentPosition);
                }
            }
        });
    }

    @Override
    public void setupUi() {
        getSupportActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_active_listening_details, menu);
        return true;
    }

    @OnClick(R.id.play_pause_btn_iv)
    public void onPlayPauseButtonClicked() {
        togglePlayPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending pauses are dropped before the handler is nulled, so a queued pauseRunnable
        // cannot reach a released VideoView.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (speedDialog != null) {
            speedDialog.dismiss();
        }
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @OnClick(R.id.playSpeedTv)
    public void onPlaySpeedTvClicked() {
        showSpeedDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_play_pause) {
            togglePlayPause();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSentenceFinished(int position) {
        // The position is used directly as an index, so the flags array must have at least as many
        // entries as there are sentences.
        boolean[] isComplete = talk.getCompletedFlags();
        isComplete[position] = true;
        talk.setCompletedFlags(isComplete);
        talkStore.updateTalk(talk);
    }

    /**
     * Builds one page per English sentence; locked positions get a lock page that shows the
     * 1-based sentence number.
     */
    public class SentencePagerAdapter extends FragmentStatePagerAdapter {

        public SentencePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Sentences beyond the free limit are locked for non-premium users
            if (!isPremium && position >= ActiveListeningActivity.FREE_SENTENCE_LIMIT) {
                return SentenceLockFragment.newInstance(String.valueOf(position+1), "");
            } else {
                // When translations exist, traSentences must be at least as long as engSentences,
                // because the same position indexes both lists.
                if (traSentences.isEmpty()) {
                    return ActiveSentenceFragment.newInstance(engSentences.get(position), new Sentence("", 0, 0), position);
                } else {
                    return ActiveSentenceFragment.newInstance(engSentences.get(position), traSentences.get(position), position);
                }
            }
        }

        @Override
        public int getCount() {
            return engSentences.size();
        }
    }

    /**
     * Converts the player's position to sentence time by removing the intro; for example, 14000 ms
     * with a 4000 ms intro gives 10000 ms.
     */
    private long toLocalTime(long globalTime) {
        return globalTime - talk.getIntroDuration();
    }

    /**
     * Adds the intro duration back, so a sentence starting at 10000 ms with a 4000 ms intro is
     * sought at 14000 ms.
     */
    private long toGlobalTime(long localTime) {
        return localTime + talk.getIntroDuration();
    }

    private void initTalkStore() {
        DatabaseHelper helper = new DatabaseHelper(this);
        talkStore = new TalkRepository(helper);
    }

    private void hideSpeedControls() {
        // Item 0 is the play/pause action, so this relies on onCreateOptionsMenu having already
        // stored the menu.
        menu.getItem(0).setVisible(false);
        playPauseBtnIv.setVisibility(View.GONE);
        playSpeedTv.setVisibility(View.GONE);
    }

    private void pauseVideo() {
        // Cancels any scheduled pause, so a manual pause is not followed later by a second one.
        handler.removeCallbacks(pauseRunnable);
        mVideoView.pause();
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_playback_play));
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_play);
        // Shrinks the video frame to zero around its centre over 300 ms; fillAfter keeps it
        // collapsed until onAnimationEnd hides it.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoViewBackground.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVideoViewBackground.startAnimation(scaleAnimation);
    }

    private void playVideo() {
        mVideoView.start();
        menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_playback_pause));
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
        // Made visible before the grow animation so the scale from zero can be seen;
        // togglePlayPause reads this visibility as the playing state.
        mVideoViewBackground.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mVideoViewBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mVideoViewBackground.startAnimation(scaleAnimation);
    }

    private void seekToSentence(int position) {
        // Sentence start times are relative to the talk body, so the intro is added to reach the
        // real video position.
        mVideoView.seekTo(toGlobalTime(engSentences.get(position).getStartTime()));
        playVideo();
        // The pause delay is the sentence length plus 500 ms, divided by the speed; a 3000 ms
        // sentence at a speed value of 1.5 pauses after 2333 ms.
        handler.postDelayed(pauseRunnable, (long) ((engSentences.get(position).getDuration() + 500) / PlaybackSpeeds.SPEED_VALUES[speedIndex]));
    }

    private void prepareSentences() {
        TextFormatter formatter = TextFormatter.INSTANCE;
        // Each sentence's text is replaced in place, so the caller's list holds the formatted text
        // afterwards.
        for (int i = 0; i < engSentences.size(); i++) {
            engSentences.get(i).setText(formatter.format(engSentences.get(i).getText()));
        }
    }

    private void adjustVideoBackgroundMargin() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 56;
        // The fallback of 56 is used as a pixel value only when the theme does not resolve
        // actionBarSize.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, getResources().getDisplayMetrics());
        }
        // Bottom margin is 7/13 of the height left after the control bar and action bar
        int margin = (getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.active_control_bar_height) - actionBarHeight) * 7 / 13;
        // With a 1920-pixel screen, a 200-pixel control bar and a 168-pixel action bar,
        // (1920-200-168)*7/13 gives 835, after integer division.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoViewBackground.getLayoutParams();
        layoutParams.bottomMargin = margin;
        mVideoViewBackground.setLayoutParams(layoutParams);
    }

    private void setupViewPager() {
        pagerAdapter = new SentencePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // currentPosition is set before any playback, so onPrepared seeks to the page that opened
        // the activity.
        currentPosition = startPosition;
        currentCaptionStatus.setText("#" + (currentPosition + 1) + " / " + engSentences.size());
        viewPager.setCurrentItem(startPosition);
        // The listener is registered after setCurrentItem, so the initial selection does not
        // trigger seeking, ad counting or control changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentCaptionStatus.setText("#" + (currentPosition + 1) + " / " + engSentences.size());
                // Moving onto a locked page stops any playback and hides the speed and play
                // controls, so locked sentences cannot be played.
                if (!isPremium && position >= ActiveListeningActivity.FREE_SENTENCE_LIMIT) {
                    if (mVideoView != null && mVideoView.isPlaying()) {
                        pauseVideo();
                    }
                    hideSpeedControls();
                } else {
                    showSpeedControls();
                    handler.removeCallbacks(pauseRunnable);
                    // The count only advances on unlocked pages; on the fourth, it resets to zero
                    // before the interstitial attempt.
                    adCounter++;
                    if (adCounter == 4) {
                        adCounter = 0;
                        showInterstitialAd();
                    }
                    seekToSentence(position);
                }
            }
        });
    }

    private void showSpeedControls() {
        menu.getItem(0).setVisible(true);
        playPauseBtnIv.setVisibility(View.VISIBLE);
        playSpeedTv.setVisibility(View.VISIBLE);
    }

    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Sets up the banner ad and loads the banner and interstitial ads
     */

    public void setupBannerAd() {
        // The initialization callback is empty, and the banner and interstitial requests below go
        // out without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {

            }
        });


        adView = findViewById(R.id.adview);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }

            @Override
            public void onAdLoaded() {
                // The flag is set before showBannerAd, which checks it before making the banner
                // visible.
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

    public void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest =
                new AdRequest.Builder().build();
        InterstitialAd.load(this,
                getResources().getString(R.string.popup_ad_unit_id), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.i("ky.nd", loadAdError.getMessage());
                        // Clearing the reference makes showInterstitialAd log and skip the ad
                        // instead of showing a failed one.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed, request new ads");
                                // A fresh ad is requested after each dismissal, so later
                                // page-change milestones have one to show.
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            // The reference is cleared once the ad is shown, so the same ad cannot
                            // be shown twice.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                        Log.i("ky.nd", "onAdLoaded");
                    }
                });
    }

    /**
     * Show banner ad, using this method when try to show banner ad
     */
    public void showBannerAd() {
        if (adView != null && adLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show interstitial ad, using this method when try to show interstitial ad
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Shows playback speed options
     */

    protected void showSpeedDialog() {

        // Any open dialog is closed first, so at most one speed dialog is kept in speedDialog.
        if (speedDialog != null) {
            speedDialog.dismiss();
            speedDialog = null;
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.playback_speed_options);
        dialogBuilder.setSingleChoiceItems(PlaybackSpeeds.SPEED_LABELS, speedIndex
                , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                speedIndex = which;
                mVideoView.setPlaybackSpeed(PlaybackSpeeds.SPEED_VALUES[which]);
                playSpeedTv.setText(PlaybackSpeeds.SPEED_LABELS[which]);
                handler.removeCallbacks(pauseRunnable);
                // Only the rest of the sentence is rescheduled: for an end time of 8000 ms, a
                // local position of 6000 ms and a speed value of 2, the pause comes after
                // (8000-6000+500)/2 = 1250 ms.
                handler.postDelayed(pauseRunnable, (long) ((engSentences.get(currentPosition).getEndTime() - toLocalTime(mVideoView.getCurrentPosition()) + 500) / PlaybackSpeeds.SPEED_VALUES[speedIndex]));
                dialog.dismiss();
            }
        });

        speedDialog = dialogBuilder.show();
    }

    public void togglePlayPause() {

        // A visible video frame is taken to mean playback is running.
        if (mVideoViewBackground.getVisibility() == View.VISIBLE) {
            pauseVideo();
        } else {
            // Resuming replays the current sentence from its start rather than continuing from the
            // paused point.
            seekToSentence(currentPosition);
        }
    }

}
