/*
 * Plays one talk's video with a caption overlay and a pager of details, English and translated
 * caption lists, and adds offline download, a practice mode that records and replays the user's
 * voice for one caption, ads and a remove-ads purchase. onCreate reads the talk summary from the
 * intent, looks for a stored talk, builds the views and runs LoadTalkTask. That task scrapes the
 * talk page when needed and loads caption JSON in the background, then picks a video source, binds
 * the lists and groups captions into sentences on the main thread. Playback state lives in
 * captionIndex and translationIndex, which seeks, taps and the sentenceAdvancer runnable on the
 * shared Handler all move. Caption times are relative to the talk and are shifted by the intro
 * duration before any seek.
 */
package com.eldanix.videos.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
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
import com.google.android.material.tabs.TabLayout;
import com.eldanix.videos.database.DatabaseHelper;
import com.eldanix.videos.database.TalkRepository;
import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.entity.Caption;
import com.eldanix.videos.entity.CaptionList;
import com.eldanix.videos.entity.Sentence;
import com.eldanix.videos.entity.Talk;
import com.eldanix.videos.entity.TalkThumb;
import com.eldanix.videos.inAppPurchase.BillingHelper;
import com.eldanix.videos.inAppPurchase.BillingResult;
import com.eldanix.videos.inAppPurchase.Inventory;
import com.eldanix.videos.inAppPurchase.Purchase;
import com.eldanix.videos.ui.DialogHelper;
import com.eldanix.videos.ui.ScriptDialogFragment;
import com.eldanix.videos.ui.appFragment.SubtitleFragment;
import com.eldanix.videos.ui.appFragment.TalkInfoFragment;
import com.eldanix.videos.ui.appFragment.TalkOptionSheet;
import com.eldanix.videos.utils.DialogCallback;
import com.eldanix.videos.utils.DialogUtils;
import com.eldanix.videos.utils.DisplayUtils;
import com.eldanix.videos.utils.MediaUtils;
import com.eldanix.videos.utils.NetworkUtils;
import com.eldanix.videos.utils.NotificationHelper;
import com.eldanix.videos.utils.PlaybackSpeeds;
import com.eldanix.videos.utils.VideoDownloadTask;
import com.eldanix.videos.utils.actionbar.ActionBarHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Serves as its own click listener for the player buttons and as the callback for the caption
 * lists, the options sheet and the progress dialog, so those components call back into the methods
 * below.
 */
public class TalkDetailsFragImpActivity extends AppCompatActivity implements View.OnClickListener
        , SubtitleFragment.SubtitleInteractionListener, TalkOptionSheet.OptionListener, DialogHelper.DialogDismissListener {

    /**
     * Matched literally and replaced by one space when caption text is built, so each caption
     * keeps its length and the character offsets stored in Caption.textStart and textEnd stay in
     * step with englishText.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\n", Pattern.LITERAL);
    private static final Pattern HTTPS_PATTERN = Pattern.compile("https://", Pattern.LITERAL);
    private static final Pattern SLASH_PATTERN = Pattern.compile("/", Pattern.LITERAL);
    /**
     * Applied only below Lollipop, where the thumbnail URL's scheme is rewritten from https to
     * http.
     */
    private static final Pattern HTTPS_WORD_PATTERN = Pattern.compile("https", Pattern.LITERAL);


    private BillingHelper billingHelper;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Set only when the banner has loaded; showAdView checks it so that turning back to portrait
     * never reveals an empty banner.
     */
    private boolean adLoaded;

    CaptionPagerAdapter pagerAdapter;
    private TalkThumb talkThumb;
    private Talk talk;
    /**
     * Index into PlaybackSpeeds.LANGUAGE_CODES and CONTENT_LANGUAGE_NAMES, read from settings in
     * onCreate; when it is 27 the activity offers only two caption options and two pager tabs.
     */
    private int languageIndex;
    /**
     * Position of the checked item in captionOptions; with four options 0..3 select English,
     * translation, both and off, and with two options 0 is English and 1 is off.
     */
    private int captionMode;
    /**
     * Holds whichever of the speed, caption or quality dialogs is open, so opening another first
     * dismisses it and at most one is shown.
     */
    public AlertDialog currentDialog;
    private DialogHelper dialogHelper;
    private ActionBarHelper actionBarHelper;
    private TalkInfoFragment talkInfoFragment;
    private SubtitleFragment englishFragment;
    private SubtitleFragment translationFragment;
    private VideoDownloadTask downloadTask;
    private TalkOptionSheet talkOptionSheet;
    private TalkRepository talkRepository;
    private String[] captionOptions;
    /**
     * Static path of the single practice recording, set in setupViews; every new recording
     * overwrites the same file.
     */
    private static String audioRecordPath = null;
    private MediaRecorder recorder = null;
    private MediaPlayer recordPlayer = null;
    String pendingText = "";
    /**
     * Text of the recorder caption captured on long click by rememberSelectedText.
     */
    CharSequence selectedText = "";

    @BindView(R.id.video_play_activity_video_view)
    VideoView mVideoView;


    @BindView(R.id.imageView)
    ImageView thumbnaiIv;

    @BindView(R.id.current_timeTv)
    TextView mCurrentTime;

    @BindView(R.id.durationTv)
    TextView mDuration;

    @BindView(R.id.progressSb)
    SeekBar mProgressSb;

    /**
     * Overlay line for the translated caption; applyCaptionMode hides it when translation is off,
     * and sentenceAdvancer fills it.
     */
    @BindView(R.id.timeTextTv1)
    TextView mTimeTextTv1;

    /**
     * Overlay line for the English caption, filled by sentenceAdvancer and hidden when English
     * captions are off.
     */
    @BindView(R.id.timeTextTv2)
    TextView mTimeTextTv2;

    @BindView(R.id.play_pause_btn_iv)
    ImageView playPauseBtnIv;

    @BindView(R.id.first_play_btn_iv)
    ImageView firstPlayBtnIv;

    @BindView(R.id.viewpager)
    ViewPager viewPager;

    @BindView(R.id.sliding_tabs)
    TabLayout tabLayout;


    @BindView(R.id.video_controler_background)
    LinearLayout controlLayout;

    @BindView(R.id.prev_btn_iv)
    ImageView prevBtnIv;

    @BindView(R.id.next_btn_iv)
    ImageView nextBtnIv;

    @BindView(R.id.download_progress)
    ProgressBar mProgressBar;
    @BindView(R.id.noInternetFoundBody)
    TextView noInternetFoundBody;
    @BindView(R.id.noInternetFoundHeader)
    TextView noInternetFoundHeader;
    @BindView(R.id.noInternetFoundLogo)
    ImageView noInternetFoundLogo;
    @BindView(R.id.noInternetFoundButton)
    TextView noInternetFoundButton;
    @BindView(R.id.noInternetFound)
    RelativeLayout noInternetFound;
    @BindView(R.id.thumbCourtesy)
    ImageView thumbCourtesyIv;

    @BindView(R.id.control_bar)
    LinearLayout controlBar;
    @BindView(R.id.extra_control_bar)
    LinearLayout extraControlBar;
    @BindView(R.id.control_bar_expand)
    RelativeLayout controlBarExpand;
    @BindView(R.id.image_control_bar_expand)
    ImageView imageControlBarExpand;
    @BindView(R.id.repeat_one_btn)
    ImageView repeatOneBt;
    @BindView(R.id.controlBarBt_2_2)
    LinearLayout controlBarBt_2_2;
    @BindView(R.id.controlBarBt_2_1)
    LinearLayout controlBarBt_2_1;
    @BindView(R.id.record_pause_button)
    ImageView recordPauseButton;
    @BindView(R.id.recorder_caption_tv)
    TextView currentRecorderCaptionTv;
    @BindView(R.id.current_caption_index)
    TextView currentCaptionIndexRecordTv;
    @BindView(R.id.next_caption)
    ImageView nextCaptionRecordIv;
    @BindView(R.id.previous_caption)
    ImageView previousCaptionRecordIv;
    @BindView(R.id.play_recorded_file_button)
    ImageView playRecoredFileButton;
    @BindView(R.id.downloadOfflineBt)
    ImageView downloadDeleteOfflineBtIV;
    @BindView(R.id.rootContentView)
    LinearLayout rootContentViewLV;
    @BindView(R.id.recorder_layout_bg)
    RelativeLayout recorderBackgroundLayout;
    @BindView(R.id.bottom_fragment_layout_bg)
    LinearLayout bottomFragmentBackgroundLayout;
    @BindView(R.id.sliding_tabs_bg)
    LinearLayout slidingTabsBg;

    /**
     * True once a stored flag or the billing inventory says remove_ads is owned; decides whether
     * ads load and whether the script dialog stops after ten sentences.
     */
    boolean premium = false;
    /**
     * Set only after billing setup succeeds; purchaseRemoveAds refuses to start a purchase until
     * then.
     */
    boolean billingReady = false;
    /**
     * Counts clicks for countClickAndMaybeShowAd; with adInterval 10 an interstitial is offered on
     * the 2nd, 12th, 22nd click and so on.
     */
    private int adClickCount = 0;
    private int adInterval = 10;
    private MenuItem moreMenuItem;
    private MenuItem captionSizeMenuItem;

    /**
     * Index into PlaybackSpeeds.SPEED_VALUES and SPEED_LABELS; scheduleSentence divides its delays
     * by the selected value so caption timing follows the playback speed.
     */
    private int speedIndex = 2;
    /**
     * Index into PlaybackSpeeds.VIDEO_QUALITY_NAMES, also passed to MediaUtils.getVideoPath when
     * quality changes.
     */
    private int qualityIndex = 1;


    /**
     * Set when the talk cannot be shown; the reload button then closes the activity instead of
     * restarting it.
     */
    private boolean talkUnavailable = false;

    /**
     * Set by the download-again dialog so that a finished download also reloads the thumbnail from
     * the local file.
     */
    private boolean forceDownload = false;

    /**
     * When true, sentenceAdvancer keeps replaying the current caption instead of moving on; record
     * mode turns it on.
     */
    private boolean repeatOne = false;
    /**
     * True after the user finished a recording for the current caption; moving to another caption
     * clears it and hides the replay button.
     */
    private boolean hasRecording = false;
    /**
     * Index of the next English caption sentenceAdvancer will show; after showing caption i in
     * normal playback it already holds i + 1, which the next and previous buttons account for.
     */
    private int captionIndex = 0;
    /**
     * Translated caption paired with captionIndex; sentenceAdvancer recomputes it by time overlap,
     * while seeks and taps set it by binary search.
     */
    private int translationIndex = 0;
    private boolean showEnglishCaption = true;
    private boolean showTranslationCaption = true;
    /**
     * Filled by loadCaptions on the background thread, then given sentences by loadSentences;
     * every index and time lookup in this activity reads from it.
     */
    private CaptionList englishCaptions = new CaptionList();
    private CaptionList translationCaptions = new CaptionList();
    /**
     * All English captions joined with single spaces; the sentence detector runs on it and its
     * offsets are matched against each caption's textStart and textEnd.
     */
    private String englishText = "";
    /**
     * Pager page: 0 details, 1 English list, 2 translation list.
     */
    int currentPage = 0;


    @Override
    public boolean isDownloading() {
        // True from startDownload until the download callback reports success, failure or
        // cancellation.
        return downloadInProgress;
    }

    /**
     * Both runnables are removed so the overlay and progress bar freeze with the video; a pending
     * advancer would otherwise fire on a delay computed while the clock was still running.
     */
    public void pauseVideo() {
        handler.removeCallbacks(sentenceAdvancer);
        handler.removeCallbacks(progressUpdater);
        mVideoView.pause();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_play);
    }

    @Override
    public void onCaptionSelected(int captionPosition, boolean isEnglish) {
        if (isEnglish) {
            captionIndex = captionPosition;
            // Only when a translation is loaded does the translated index follow, taken as the
            // translated caption containing the English caption's midpoint, e.g. start 4000 and
            // duration 3000 give 5500.
            if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en")
                    && (talk.getLanguageIndex() != 27) && !translationCaptions.getCaptions().isEmpty()) {
                translationIndex = findTranslationIndexAt(englishCaptions.getCaptions().get(captionIndex).getStartTime() + englishCaptions.getCaptions().get(captionIndex).getDuration() / 2L);
            }
        } else {
            // A tapped translated row is first mapped to the English caption that overlaps its
            // midpoint, and captionPosition now holds that English index for the seek below.
            captionPosition = findEnglishIndexForTranslation(captionPosition);
            translationIndex = captionPosition;
            captionIndex = findEnglishIndexByCurrentTime(englishCaptions.getCaptions().get(translationIndex).getStartTime() + englishCaptions.getCaptions().get(translationIndex).getDuration() / 2L);
        }

        // Guards the lookup below; the indexes set above are kept even when no seek happens.
        if (captionPosition >= englishCaptions.getCaptions().size()) {
            return;
        }

        // Caption times are relative to the talk, so the intro duration is added before seeking.
        mVideoView.seekTo(toAbsoluteTime(englishCaptions.getCaptions().get(captionPosition).getStartTime()));
        // Posting, removing all callbacks and posting again leaves exactly one fresh advancer
        // queued, dropping any run that was waiting on a delay computed before the seek.
        handler.post(sentenceAdvancer);
        handler.removeCallbacks(sentenceAdvancer);
        handler.post(sentenceAdvancer);

        // The first-play button is still visible only if playback never started, so a tap on the
        // list also starts the video.
        if (!mVideoView.isPlaying() && firstPlayBtnIv.getVisibility() == View.VISIBLE) {
            showVideoPlayer();
            mVideoView.start();
        }
    }

    @Override
    public boolean isBookmarked() {
        // A bookmark state of 1 means bookmarked; addBookmark and removeBookmark write 1 and 0 and
        // persist the thumb each time.
        return talkThumb.getBookmarkState() == 1;
    }

    @Override
    public boolean canBookmark() {
        return talkThumb.getBookmarkState() != 1;
    }

    @Override
    public void removeBookmark() {
        talkThumb.setBookmarkState(0);
        talkRepository.updateThumb(talkThumb);
        Toast.makeText(this, getResources().getString(R.string.note_deleted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void addBookmark() {
        talkThumb.setBookmarkState(1);
        talkRepository.updateThumb(talkThumb);
        Toast.makeText(this, getResources().getString(R.string.bookmarks_is_added), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isOfflineAvailable() {
        return downloaded;

    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public void openOnWeb() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(talk.getUrl())));
    }

    @Override
    public void saveForOffline() {
        // Storage permission is requested only on Marshmallow and later with request code 113;
        // onRequestPermissionsResult then calls startDownloadIfOnline when it is granted.
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);

        } else {
            startDownloadIfOnline();
        }

    }

    @Override
    public void deleteOfflineContent() {
        MediaUtils.deleteTalkFiles(TalkDetailsFragImpActivity.this, talk.getId());
        MediaUtils.deleteVideoFile(TalkDetailsFragImpActivity.this, talk.getLocalVideoPath());
        downloaded = false;
        talkThumb.setDownloadState(0);
        talkRepository.updateThumb(talkThumb);
        // Also deletes the talk row and the two subtitle files kept in the files directory.
        resetDownloadState();

        // Read before setVideoPath, which starts the new source from the beginning.
        long prevPos = mVideoView.getCurrentPosition();

        // Quality 0 is preferred, falling back to a cached path; when neither exists the player
        // keeps its current source and no toast is shown.
        if (MediaUtils.getVideoPath(talk, 0) != null || MediaUtils.getCachedVideoPath(talk) != null) {

            mVideoView.setVideoPath(MediaUtils.getVideoPath(talk, 0) != null ? MediaUtils.getVideoPath(talk, 0) : MediaUtils.getCachedVideoPath(talk));
            mVideoView.seekTo(prevPos);

            Toast.makeText(TalkDetailsFragImpActivity.this, getResources().getString(R.string.deleted_offlite_content)
                    , Toast.LENGTH_SHORT).show();

            // Delayed by a second so the second toast follows the first instead of replacing it at
            // once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(TalkDetailsFragImpActivity.this
                            , getResources().getString(R.string.swtich_to_play_video_online)
                            , Toast.LENGTH_SHORT).show();

                }
            }, 1000);
        }
    }

    @Override
    public void removeAds() {
        purchaseRemoveAds();
    }

    @Override
    public boolean canSaveOffline() {
        // False while a download runs so the options sheet cannot start a second one.
        return !downloaded && !downloadInProgress;
    }

    // DialogHelper.showProgress calls this when the user cancels the loading progress dialog.
    @Override
    public void onDismiss() {
        finish();
    }


    /**
     * Set on the recorder caption view so that text can be selected for the long-click translate
     * feature without the copy and share toolbar appearing.
     */
    class StyleActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The style menu is inflated and then cleared at once, so the action mode starts with
            // no items; returning true still lets the selection begin.
            mode.getMenuInflater().inflate(R.menu.style, menu);
            menu.clear();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Hide the default text selection menu items
            menu.clear();
            // Clears again on each prepare and returns false to report that nothing changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(lp);
            thumbnaiIv.setLayoutParams(lp);
            hideAdView();
            // moreMenuItem and captionSizeMenuItem are assigned in onCreateOptionsMenu, so this
            // relies on the menu already existing.
            moreMenuItem.setVisible(false);
            captionSizeMenuItem.setVisible(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Height is width times 9/16 with integer division, e.g. a 1080 px wide screen gives
            // 607 px.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getScreenWidth() * 9 / 16);
            mVideoView.setLayoutParams(lp);

            RelativeLayout.LayoutParams thumbLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            thumbnaiIv.setLayoutParams(thumbLayout);
            showAdView();
            moreMenuItem.setVisible(true);
            captionSizeMenuItem.setVisible(false);

            // Returning to portrait resets the overlay captions to 14sp, dropping any scale chosen
            // with the landscape caption-size menu.
            mTimeTextTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTimeTextTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            Log.d("ky.nd", "ORIENTATION_PORTRAIT");

        }
    }

    @OnClick(R.id.controlBarBt_2_2)
    public void onHighlightClicked() {

        countClickAndMaybeShowAd();

        if (controlBarBt_2_2.isSelected()) {
            controlBarBt_2_2.setSelected(false);
            highlightEnabled = false;
        } else {
            controlBarBt_2_2.setSelected(true);
            highlightEnabled = true;

            // When turned on, the visible list jumps to the current caption at once instead of
            // waiting for the next advance.
            if (currentPage == 1) {
                englishFragment.scrollToPosition(captionIndex);
            } else if (currentPage == 2) {
                translationFragment.scrollToPosition(translationIndex);
            } else {
                return;
            }
        }

    }

    @OnClick(R.id.controlBarBt_2_1)
    public void onNightModeClicked() {
        countClickAndMaybeShowAd();

        if (controlBarBt_2_1.isSelected()) {
            controlBarBt_2_1.setSelected(false);
            englishFragment.setReadingMode(false);
            translationFragment.setReadingMode(false);
            talkInfoFragment.setNightMode(false);

            recorderBackgroundLayout.setBackgroundResource(R.color.white);

            previousCaptionRecordIv.setImageResource(R.drawable.ic_chevron_left);
            nextCaptionRecordIv.setImageResource(R.drawable.ic_chevron_right);
            currentCaptionIndexRecordTv.setTextColor(ContextCompat.getColor(this, android.R.color.primary_text_light));
            currentRecorderCaptionTv.setTextColor(ContextCompat.getColor(this, android.R.color.primary_text_light));
            slidingTabsBg.setBackgroundResource(R.color.white);

            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.jungle_green));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.silver), ContextCompat.getColor(this, R.color.jungle_green));

            nightMode = false;
        } else {
            controlBarBt_2_1.setSelected(true);
            englishFragment.setReadingMode(true);
            translationFragment.setReadingMode(true);
            talkInfoFragment.setNightMode(true);

            slidingTabsBg.setBackgroundResource(R.color.blue_gray_90);
            recorderBackgroundLayout.setBackgroundResource(R.color.blue_gray_90);

            previousCaptionRecordIv.setImageResource(R.drawable.ic_chevron_left_white);
            nextCaptionRecordIv.setImageResource(R.drawable.ic_chevron_right_white);
            currentCaptionIndexRecordTv.setTextColor(ContextCompat.getColor(this, R.color.white));
            currentRecorderCaptionTv.setTextColor(ContextCompat.getColor(this, R.color.white));

            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.white));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.silver), ContextCompat.getColor(this, R.color.white));

            nightMode = true;
        }
    }

    @OnClick(R.id.controlBarBt_2_3)
    public void onScriptClicked() {
        showScriptDialog();
    }

    @OnClick(R.id.controlBarBt_2_4)
    public void onTextSizeClicked() {
        countClickAndMaybeShowAd();
        // Sizes change live as the slider moves, and confirming calls notifyDataSetChanged, which
        // with POSITION_NONE rebuilds the pages.
        DialogHelper.showTextSizeDialog(this, nightMode, false, new DialogHelper.TextSizeListener() {
            @Override
            public void onTextSizeChanged(float scale) {
                englishFragment.setTextSize(scale);
                translationFragment.setTextSize(scale);
                talkInfoFragment.applyTextScale(scale);
                // The recorder caption uses 16sp as its base, so a scale of 1.5 gives 24sp; the
                // int cast truncates, e.g. 1.3 gives 20sp.
                currentRecorderCaptionTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (16 * scale));
            }

            @Override
            public void onTextSizeConfirmed(float scale) {
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.controlBarBt_1)
    public void onActiveListeningClicked() {
        // Refused while a download runs.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(this, getResources().getString(R.string.wait_to_the_download_finish)
                    , Toast.LENGTH_SHORT).show();
        } else {

            Intent activetIntent = new Intent(TalkDetailsFragImpActivity.this, ActiveListeningActivity.class);
            activetIntent.putExtra("extra_talk", talk);
            activetIntent.putExtra("extra_eng_subtitle", englishCaptions.getSentences());
            activetIntent.putExtra("extra_tra_subtitle", translationCaptions.getSentences());

            startActivity(activetIntent);
            // Pausing clears the runnables so the caption overlay does not advance while the other
            // screen is shown.
            pauseVideo();
        }
    }

    @OnClick(R.id.controlBarBt_2)
    public void onRepeatListeningClicked() {
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            Toast.makeText(this, getResources().getString(R.string.wait_to_the_download_finish)
                    , Toast.LENGTH_SHORT).show();
        } else {
            Intent listenIntent = new Intent(TalkDetailsFragImpActivity.this, RepeatListeningActivity.class);
            listenIntent.putExtra("extra_talk", talk);
            listenIntent.putExtra("extra_eng_subtitle", englishCaptions.getSentences());
            listenIntent.putExtra("extra_tra_subtitle", translationCaptions.getSentences());
            startActivity(listenIntent);
            pauseVideo();
        }
    }

    @Override
    public void openScript() {
        showScriptDialog();
    }

    @OnClick(R.id.controlBarBt_3)
    public void onRecordModeClicked() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {


            // Both branches make the same request; a rationale toast is added only when the system
            // reports that one should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                Toast.makeText(this, "Please grant permissions to record audio", Toast.LENGTH_LONG).show();

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 200);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, 200);
            }

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {

            setRecordMode(true);
            countClickAndMaybeShowAd();

            // The hint dialog is shown once; the preference is written right after, so it never
            // appears again.
            if (!DisplayUtils.getBooleanPref(TalkDetailsFragImpActivity.this,
                    "dialogtranlongclickrecorder", false)) {

                DialogUtils.showInfoDialog(TalkDetailsFragImpActivity.this, true
                        , "Extension translate"
                        , "Long click on any word in the English caption to use translate feature"
                        , "OK", null, new DialogCallback() {
                            @Override
                            public void onDialogClosed() {

                            }
                        });
                DisplayUtils.putBooleanPref(TalkDetailsFragImpActivity.this
                        , "dialogtranlongclickrecorder", true);
            }
        }
    }

    @OnClick(R.id.control_bar_expand)
    public void onControlBarExpandClicked() {
        toggleExtraControlBar();
    }

    /**
     * Starts the video download and a thumbnail download and moves the subtitle cache files into
     * app storage, so all three are available offline once done.
     */
    public void startDownloadIfOnline() {

        if (NetworkUtils.isNetworkAvailable(this)) {
            startDownload();
            new DownloadImageTask().execute(talk.getThumbnailUrl());
            moveCacheToFiles();
            downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_delete_forever);
            Toast.makeText(this
                    , getResources().getString(R.string.start_download), Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection)
                    , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown when a talk is stored as downloaded but its video file is gone; the constructor builds
     * and shows the dialog itself, so creating one is enough.
     */
    public class DownloadAgainDialog extends Dialog {
        public DownloadAgainDialog() {
            super(TalkDetailsFragImpActivity.this, 0);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.download_again_dialog);
            this.setCanceledOnTouchOutside(false);

            TextView removeTv = this.findViewById(R.id.btRemove);
            TextView downloadAgainTV = this.findViewById(R.id.btDownload);
            removeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing clears the offline record first, then reloadButtonClick either
                    // closes the activity or relaunches it, depending on talkUnavailable.
                    deleteOfflineContent();
                    DownloadAgainDialog.this.dismiss();
                    reloadButtonClick(null);
                }
            });

            downloadAgainTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // forceDownload makes the completion callback also reload the thumbnail from
                    // the saved file.
                    forceDownload = true;
                    startDownload();
                    DownloadAgainDialog.this.dismiss();
                }
            });

            this.show();
        }
    }

    /**
     * Only called for non-premium users; the banner stays hidden until its first successful load
     * and an interstitial is fetched in parallel.
     */
    public void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adview);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Recorded so later portrait rotations can show the banner again.
                adLoaded = true;
                showAdView();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adRequestError) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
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
        AdRequest adRequest = new AdRequest.Builder().build();

        // Reloading starts only after a shown ad is dismissed, so at most one interstitial is held
        // at a time.
        InterstitialAd.load(TalkDetailsFragImpActivity.this
                , getResources().getString(R.string.popup_ad_unit_id), adRequest
                , new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed, request new ads");
                                loadInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropped as soon as it is shown so the same ad cannot be shown
                                // twice; the next one is requested on dismissal.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        Log.i("ky.nd", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("ky.nd", loadAdError.getMessage());
                        // A failed load leaves nothing to show, so showInterstitialAd just logs
                        // until another load succeeds.
                        interstitialAd = null;
                    }
                });
    }

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(TalkDetailsFragImpActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    public void showAdView() {
        if (adView != null && adLoaded) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideAdView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility alone decides the direction; hideExtraControlBar sets GONE only at the end of its
     * animation.
     */
    public void toggleExtraControlBar() {
        if (extraControlBar.getVisibility() == View.VISIBLE) {
            hideExtraControlBar();
        } else {
            showExtraControlBar();
        }

    }

    public void showExtraControlBar() {
        imageControlBarExpand.setImageResource(R.drawable.ic_expand_less);
        extraControlBar.setVisibility(View.VISIBLE);
        // Setting a new listener on the view's animator replaces the hide listener, so a hide that
        // was still running cannot set the bar to GONE after this show.
        extraControlBar.animate().translationY(0).setListener(new ExtraBarAnimatorListener());
    }

    public void hideExtraControlBar() {
        // Cleared during the slide so the pager touch listener does not start another hide;
        // restored when the animation ends.
        extraBarReady = false;
        imageControlBarExpand.setImageResource(R.drawable.ic_expand_more);
        // Slides up by the bar's own height, so it ends just above its resting position.
        extraControlBar.animate()
                .translationY(-extraControlBar.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        extraControlBar.setVisibility(View.GONE);
                        extraBarReady = true;
                    }
                });
    }

    /**
     * No-op listener whose only role is to replace any hide listener on the bar's animator.
     */
    private static class ExtraBarAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

        }
    }

    public void applyPlaybackSpeed(final int speedIdx) {
        // Stored so scheduleSentence divides its delays by the same speed value.
        speedIndex = speedIdx;
        mVideoView.setPlaybackSpeed(PlaybackSpeeds.SPEED_VALUES[speedIdx]);
    }


    public void setQualityIndex(int qualityIndex) {
        this.qualityIndex = qualityIndex;
        // Only the label and index change here; showQualityDialog then calls switchVideoQuality,
        // which changes the source only when a URL exists for that quality.
        actionBarHelper.setQualityLabel(PlaybackSpeeds.VIDEO_QUALITY_NAMES[qualityIndex]);
    }

    public void updateSpeedLabel(int speedIdx) {
        actionBarHelper.setSpeedLabel(PlaybackSpeeds.SPEED_LABELS[speedIdx]);
    }

    protected void showSpeedDialog() {
        // Any open dialog is dismissed first so only one single-choice dialog is ever visible.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.playback_speed_options);
        // speedIndex marks the current choice; picking an item updates label, speed and controls
        // in that order, then closes.
        builder.setSingleChoiceItems(PlaybackSpeeds.SPEED_LABELS, speedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        updateSpeedLabel(item);
                        applyPlaybackSpeed(item);
                        dialog.dismiss();
                        hideControls();
                    }
                });
        currentDialog = builder.show();
    }

    protected void showCaptionsDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.captions_dialog_title));
        // captionOptions has two or four items depending on languageIndex, and captionMode is the
        // index into it.
        builder.setSingleChoiceItems(captionOptions, captionMode,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        applyCaptionMode(item);
                        dialog.dismiss();
                        hideControls();
                    }
                });
        currentDialog = builder.create();
        currentDialog.show();
    }

    protected void showQualityDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.video_quality));
        builder.setSingleChoiceItems(PlaybackSpeeds.VIDEO_QUALITY_NAMES, qualityIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        setQualityIndex(item);
                        switchVideoQuality(item);
                        dialog.dismiss();
                        hideControls();
                    }
                });
        currentDialog = builder.create();
        currentDialog.show();
    }

    // Selects which of the English and translated caption lines are shown over the video.
    public void applyCaptionMode(int mode) {
        captionMode = mode;
        // Four options map 0 English, 1 translation, 2 both, 3 off; with two options only 0 shows
        // English and the translation line stays hidden.
        if (languageIndex != 27) {
            if (mode == 0) {
                showEnglishCaption = true;
                showTranslationCaption = false;
            } else if (mode == 1) {
                showEnglishCaption = false;
                showTranslationCaption = true;
            } else if (mode == 2) {
                showEnglishCaption = true;
                showTranslationCaption = true;
            } else if (mode == 3) {
                showTranslationCaption = false;
                showEnglishCaption = false;
            }
        } else {
            showTranslationCaption = false;
            showEnglishCaption = mode == 0;
        }
        // Tv1 carries the translation and Tv2 the English line.
        if (showTranslationCaption) {
            mTimeTextTv1.setVisibility(View.VISIBLE);
        } else {
            mTimeTextTv1.setVisibility(View.GONE);
        }
        if (showEnglishCaption) {
            mTimeTextTv2.setVisibility(View.VISIBLE);
        } else {
            mTimeTextTv2.setVisibility(View.GONE);
        }
    }

    public void switchVideoQuality(int qualityIdx) {
        // Does nothing when this quality has no URL, so the current stream keeps playing.
        String videoPath = MediaUtils.getVideoPath(talk, qualityIdx);
        if (videoPath != null) {
            // The position is read before reset so playback resumes at the same point in the new
            // stream.
            long pos = mVideoView.getCurrentPosition();
            mVideoView.reset();
            mVideoView.setVideoPath(videoPath);
            mVideoView.seekTo(pos);
            mVideoView.start();
        }
    }


    public void purchaseRemoveAds() {
        // billingReady is set only after setup finishes, so early taps just show a toast.
        if (!billingReady) {
            Toast.makeText(this, "Remove Ads isn't available right now, please try later"
                    , Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Request code 10001; the result reaches purchaseListener, and a busy helper throws
            // BillingException, which is logged.
            billingHelper.launchPurchaseFlow(this, "remove_ads", 10001, purchaseListener, "");
        } catch (BillingHelper.BillingException e) {
            MediaUtils.log("Error launching purchase flow. Another async operation in progress.");
            e.printStackTrace();
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Groups English captions into sentences with a detection model bundled in assets, then builds
     * one translated sentence per English sentence by start time; the results are stored on the
     * two CaptionLists.
     */
    public void loadSentences() {

        try {

            InputStream inputStream = getAssets().open("en-sent.bin");
            SentenceModel model = new SentenceModel(inputStream);
            inputStream.close();
            SentenceDetectorME sentenceDetector = new SentenceDetectorME(model);
            // Offsets from the detector index into englishText, the same string whose positions
            // loadCaptions stored on each caption.
            Span[] sentences = sentenceDetector.sentPosDetect(englishText);
            if (sentences == null)
                return;

            // Start of the forward search; it moves only when a sentence starts exactly on a
            // caption, so each search begins at the last caption where a sentence started.
            int idx = 0;
            ArrayList<Sentence> sentencesList = new ArrayList<Sentence>(200);
            ArrayList<Sentence> translationSentencesList = new ArrayList<Sentence>(200);
            StringBuilder sb = new StringBuilder();
            for (Span sentence : sentences) {
                int startIdx = findEnglishIndexByStart(idx, sentence.getStart());
                int endIdx = findEnglishIndexByEnd(idx, sentence.getEnd());

                // Both ends on caption boundaries: with captions "Hello there." at offsets 0..12
                // and "How are you?" at 13..25, the span 0..12 matches caption 0 at both ends and
                // yields a sentence timed by that caption alone.
                if (startIdx != -1 && endIdx != -1) {
                    String sentenceText = sentence.getCoveredText(englishText).toString();
                    Long startTime = englishCaptions.getCaptions().get(startIdx).getStartTime();
                    Long endTime = englishCaptions.getCaptions().get(endIdx).getEndTime();
                    sentencesList.add(new Sentence(sentenceText, startTime, endTime));
                } else if (startIdx == -1 && endIdx != -1) {
                    sb.append(' ');
                    sb.append(sentence.getCoveredText(englishText).toString());
                    String sentenceText = sb.toString();
                    Long startTime = englishCaptions.getCaptions().get(idx).getStartTime();
                    Long endTime = englishCaptions.getCaptions().get(endIdx).getEndTime();
                    sentencesList.add(new Sentence(sentenceText, startTime, endTime));
                    sb.setLength(0);
                } else {
                    sb.append(sentence.getCoveredText(englishText).toString());
                }
                if (startIdx != -1) {
                    idx = startIdx;
                }
            }

            // Translated sentences are built only for a non-English language with loaded
            // translated captions; otherwise the list stays empty.
            if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en") && talk.getLanguageIndex() != 27 && !translationCaptions.getCaptions().isEmpty()) {
                StringBuilder sbTraSentence = new StringBuilder("");
                int tIdx = 0;
                int closestIdx;
                // Starts at 1 because each pass closes the translated sentence for the previous
                // English sentence: captions from tIdx up to the one nearest the next sentence's
                // start form it.
                for (int index = 1; index < sentencesList.size(); index++) {
                    // The search starts three captions before tIdx so the boundary can move
                    // slightly back.
                    closestIdx = findClosestCaptionIndex(tIdx - 3, translationCaptions.getCaptions(), sentencesList.get(index));
                    sbTraSentence.setLength(0);
                    for (int i = tIdx; i < closestIdx; i++) {
                        sbTraSentence.append(NEWLINE_PATTERN.matcher(translationCaptions.getCaptions().get(i).getText()).replaceAll(Matcher.quoteReplacement(" ")));
                        sbTraSentence.append(' ');
                    }
                    // Index 0 adds nothing, so no empty sentence is built before the first
                    // boundary.
                    if (closestIdx > 0) {
                        String translationSentenceText = sbTraSentence.toString();
                        Long startTime = translationCaptions.getCaptions().get(tIdx).getStartTime();
                        Long endTime = translationCaptions.getCaptions().get(closestIdx - 1).getEndTime();
                        translationSentencesList.add(new Sentence(translationSentenceText, startTime, endTime));
                    }

                    tIdx = closestIdx;
                }

                // The remaining captions after the last boundary form the final translated
                // sentence.
                sbTraSentence.setLength(0);
                for (int i = tIdx; i < translationCaptions.getCaptions().size(); i++) {
                    sbTraSentence.append(NEWLINE_PATTERN.matcher(translationCaptions.getCaptions().get(i).getText())
                            .replaceAll(Matcher.quoteReplacement(" ")));
                    sbTraSentence.append(' ');
                }

                String translationSentenceText = sbTraSentence.toString();
                Long startTime = translationCaptions.getCaptions().get(tIdx).getStartTime();
                Long endTime = translationCaptions.getCaptions().get(translationCaptions.getCaptions().size() - 1).getEndTime();
                translationSentencesList.add(new Sentence(translationSentenceText, startTime, endTime));
            }
            // Both lists are replaced even when the translated one is empty; a model-loading
            // IOException leaves the previous sentences in place.
            englishCaptions.setSentences(sentencesList);
            translationCaptions.setSentences(translationSentencesList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan from index for a caption whose textStart equals the offset exactly; returns -1
     * when none matches or index is negative.
     */
    private int findEnglishIndexByStart(int index, int textPosition) {
        if (index < 0) {
            return -1;
        }
        for (int i = index; i < englishCaptions.getCaptions().size(); i++) {
            if (textPosition == englishCaptions.getCaptions().get(i).getTextStart()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as findEnglishIndexByStart, matching textEnd, which is the offset of the space
     * after each caption and so equals a sentence span's exclusive end.
     */
    private int findEnglishIndexByEnd(int index, int textPosition) {
        if (index < 0) {
            return -1;
        }
        for (int i = index; i < englishCaptions.getCaptions().size(); i++) {
            if (textPosition == englishCaptions.getCaptions().get(i).getTextEnd()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the caption whose start time is nearest a sentence's start, e.g. starts 0, 1000,
     * 2000, 3000 and a sentence at 2100 give index 2, since caption 3's distance of 900 is not
     * below 100.
     */
    private static int findClosestCaptionIndex(int startIdx, ArrayList<Caption> captions, Sentence findSentence) {
        // The baseline is caption 0 even when startIdx is larger, and a caption replaces the best
        // only while the sentence does not start before the current best.
        int bestIdx = 0;

        if (startIdx < 0) {
            startIdx = 0;
        }
        for (int i = startIdx; i < captions.size(); i++) {
            if (Math.abs(captions.get(i).getStartTime() - findSentence.getStartTime())
                    < Math.abs(captions.get(bestIdx).getStartTime() - findSentence.getStartTime())
                    && findSentence.getStartTime() >= captions.get(bestIdx).getStartTime()) {
                bestIdx = i;
            }
            // Stops once a caption three places back starts after the sentence ends, so only a few
            // captions past the sentence are examined.
            if (i > 3 && captions.get(i - 3).getStartTime() > findSentence.getEndTime()) {
                break;
            }
        }
        return bestIdx;
    }

    /**
     * Lets anonymous listeners, where this is the listener, pass the activity as a Context.
     */
    final Context asContext() {
        return this;
    }

    public void showControls() {
        // The progress updater runs only while controls are visible; hideControls removes it
        // again.
        handler.post(progressUpdater);
        controlLayout.setVisibility(View.VISIBLE);
        mDuration.setText(MediaUtils.formatTime(mVideoView.getDuration()));
        // Seek bar units are milliseconds of the whole video, so progress and video position are
        // the same number.
        mProgressSb.setMax((int) mVideoView.getDuration());
        actionBarHelper.show();
    }

    public void hideControls() {
        handler.removeCallbacks(progressUpdater);
        controlLayout.setVisibility(View.GONE);
        actionBarHelper.hide();
    }

    @Override
    public void onBackPressed() {
        if (controlLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else if (recordMode) {
            setRecordMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Clears the background-playback notification once the user is back.
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);

        // Reloads the talk from the database so a changed download state or local path is picked
        // up; the current object is kept when no row exists.
        if (talk != null) {
            Talk dbTalk = talkRepository.getTalkById(talk.getId());
            if (dbTalk != null) {
                talk = dbTalk;
            }
        }

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_talk_frag_imp);
        ButterKnife.bind(this);
        // Billing setup is asynchronous, so premium is normally still false here and the stored
        // flag decides whether ads start.
        initBilling();
        if (!premium) {
            this.premium = DisplayUtils.isPremiumUser(this);
        }
        if (!premium) {
            initAds();
        }
        talkThumb = getIntent().getParcelableExtra("extra_talk_thumb");

        if (talkThumb == null) {
            Toast.makeText(this, "Something wrong!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        languageIndex = DisplayUtils.getContentLanguage(this);
        if (languageIndex == 27) {
            captionMode = 0;
            captionOptions = new String[]{
                    getResources().getString(R.string.caption_english)
                    , getResources().getString(R.string.caption_off)
            };
        } else {
            captionMode = 2;
            captionOptions = new String[]{
                    getResources().getString(R.string.caption_english)
                    , PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[languageIndex]
                    , getResources().getString(R.string.caption_both)
                    , getResources().getString(R.string.caption_off)

            };
        }

        initDatabase();
        // The key is the summary URL up to its first '?', wrapped in double quotes, e.g. a?b
        // becomes "a"; the URL must contain '?' for substring to succeed.
        String tedKey = "\"" + talkThumb.getUrl().substring(0, talkThumb.getUrl().indexOf('?')) + "\"";
        if (talkRepository.hasTalk(tedKey)) {
            talk = talkRepository.getTalk(tedKey);
            // A stored download state of 1 marks the talk downloaded; LoadTalkTask later checks
            // that the file still exists.
            if (talk.getDownloadState() == 1) {
                downloaded = true;
            }
        }

        // setupViews must run first because LoadTalkTask.onPreExecute uses the dialogHelper it
        // creates.
        setupViews();
        new LoadTalkTask().execute();
    }

    private void setupViews() {
        // Wires the toolbar, pager, player listeners and recorder views; the pager adapter is
        // built before the talk loads, so its tab count depends on languageIndex and any stored
        // talk.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        noInternetFound.setVisibility(View.GONE);
        actionBarHelper = new ActionBarHelper(this, toolbar);

        pagerAdapter = new CaptionPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        firstPlayBtnIv.setOnClickListener(this);
        prevBtnIv.setOnClickListener(this);
        playPauseBtnIv.setOnClickListener(this);
        nextBtnIv.setOnClickListener(this);
        mProgressSb.setProgress(0);

        mProgressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Also fires for programmatic updates from progressUpdater, keeping the time label
                // in step in both cases.
                mCurrentTime.setText(MediaUtils.formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // Stops the updater while dragging so it does not move the thumb out from under
                // the finger.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                mVideoView.seekTo(mProgressSb.getProgress());
                handler.postDelayed(progressUpdater, 1000);
                // Post then remove clears any pending advancer; it is posted again at the end,
                // after both indexes are recomputed for the new position.
                handler.post(sentenceAdvancer);
                handler.removeCallbacks(sentenceAdvancer);
                captionIndex = findEnglishIndexByCurrentTime(toRelativeTime(mVideoView.getCurrentPosition()));
                // -1 means the position is before the first caption, so playback resumes from
                // caption 0.
                if (captionIndex < 0)
                    captionIndex = 0;
                if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en") && talk != null && talk.getLanguageIndex() != 27) {
                    translationIndex = findTranslationIndexAt(toRelativeTime(mVideoView.getCurrentPosition()));
                }

                if (recordMode) {
                    updateCaptionIndicator();
                }

                handler.post(sentenceAdvancer);
            }
        });

        dialogHelper = new DialogHelper();
        talkInfoFragment = TalkInfoFragment.newInstance(talkThumb.getTitle(), talkThumb.getSpeakerName());
        englishFragment = new SubtitleFragment();
        translationFragment = new SubtitleFragment();

        mVideoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Duration is read two seconds after prepare; the null check covers the view being
                // released in onDestroy meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mVideoView != null) {
                            mDuration.setText(MediaUtils.formatTime(mVideoView.getDuration()));
                            mProgressSb.setMax((int) mVideoView.getDuration());
                        }
                    }
                }, 2000);
            }

        });

        mVideoView.setOnBufferUpdateListener(new OnBufferUpdateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                if (mVideoView != null) {
                    // Percent of the duration in ms, e.g. 25 of a 600000 ms video gives 150000 as
                    // secondary progress.
                    int secondaryProgress = ((int) (percent * mVideoView.getDuration())) / 100;
                    mProgressSb.setSecondaryProgress(secondaryProgress);
                }

            }
        });

        mVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                handler.removeCallbacks(sentenceAdvancer);
                handler.removeCallbacks(progressUpdater);
                // At the end the video restarts from the beginning with both indexes reset and the
                // advancer scheduled for the first caption; this needs at least one English
                // caption.
                captionIndex = 0;
                translationIndex = 0;
                mVideoView.restart();
                scheduleSentence(mVideoView.getCurrentPosition()
                        , toAbsoluteTime(englishCaptions.getCaptions().get(0).getStartTime()));
                showVideoPlayer();

            }
        });

        mVideoView.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

                currentPage = position;
                // Turning to a list page scrolls it to the current caption when auto-scroll is on.
                if (currentPage == 1 && highlightEnabled) {
                    englishFragment.scrollToPosition(captionIndex);
                } else if (currentPage == 2 && highlightEnabled) {
                    translationFragment.scrollToPosition(translationIndex);
                }

                // The one-time translate hint belongs only to the English list page.
                if (currentPage != 1) {
                    return;
                }
                if (!DisplayUtils.getBooleanPref(asContext()
                        , "dialogtranlongclickted", false)) {
                    DialogUtils.showInfoDialog(asContext()
                            , true
                            , "Extension translate"
                            , "Long click on any sentences in list to use translate feature"
                            , "OK"
                            , null
                            , new DialogCallback() {
                                @Override
                                public void onDialogClosed() {

                                }
                            });

                    DisplayUtils.putBooleanPref(asContext()
                            , "dialogtranlongclickted", true);

                }
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the pager closes an open extra bar unless an animation is running;
                // returning false lets the pager still handle the gesture.
                if (extraControlBar != null && extraBarReady && extraControlBar.getVisibility() == View.VISIBLE) {
                    hideExtraControlBar();
                }
                return false;
            }
        });

        controlLayout.setOnClickListener(this);
        talkOptionSheet = new TalkOptionSheet();
        talkOptionSheet.setOptionListener(this);

        if (highlightEnabled) {
            controlBarBt_2_2.setSelected(true);
        }

        // External cache is preferred and internal files used when it is unavailable; the fixed
        // name means each recording replaces the last.
        audioRecordPath = (getExternalCacheDir() != null) ? getExternalCacheDir().getAbsolutePath() : this.getFilesDir().getAbsolutePath();
        audioRecordPath += "/audiorecordtedlang.3gp";

        currentRecorderCaptionTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("sdf", "df");
                return false;
            }
        });

        currentRecorderCaptionTv.setCustomSelectionActionModeCallback(new StyleActionModeCallback());
        // Returns false so the TextView still runs its own long-click selection after the text is
        // remembered.
        currentRecorderCaptionTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                rememberSelectedText(currentRecorderCaptionTv);
                return false;
            }
        });
    }

    private void showDownloadProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideDownloadProgress() {
        mProgressBar.setVisibility(View.GONE);
        // Reset to 0 so the next download starts from an empty bar.
        mProgressBar.setProgress(0);
    }

    private void startDownload() {
        // Marked first so canSaveOffline and the download button see it before the task runs.
        downloadInProgress = true;
        showDownloadProgress();
        downloadTask = new VideoDownloadTask(this, getFilesDir().getPath(), new VideoDownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int percent) {
                mProgressBar.setProgress(percent);
            }

            @Override
            public void onComplete(String savedFilePath) {
                hideDownloadProgress();
                // Success needs a returned path that exists on disk; anything else is handled as a
                // connection failure.
                if (savedFilePath != null && MediaUtils.fileExists(savedFilePath)) {
                    downloadInProgress = false;
                    downloaded = true;
                    talkThumb.setDownloadState(1);
                    talkRepository.updateThumb(talkThumb);
                    // Type 1 and the local path mark the stored talk as playable offline;
                    // languageIndex is saved so the same captions are reused.
                    talk.setDownloadState(1);
                    talk.setType(1);
                    talk.setLocalVideoPath(savedFilePath);
                    talk.setLanguageIndex(languageIndex);
                    talkRepository.saveTalk(talk);

                    if (forceDownload) {
                        forceDownload = false;
                        RequestCreator requestCreator = Picasso.get()
                                .load(new File(MediaUtils.getThumbFilePath(TalkDetailsFragImpActivity.this, talk.getId())));
                        requestCreator.placeholder(R.drawable.thumb_first_image);
                        requestCreator.into(thumbnaiIv);
                    }

                    // The activity may have been destroyed during the download, which nulls the
                    // view.
                    if (mVideoView == null) return;

                    // Switches the running player to the local file at the same position.
                    long previousPos = mVideoView.getCurrentPosition();

                    if (talk.getLocalVideoPath() != null) {
                        mVideoView.setVideoPath(talk.getLocalVideoPath());
                        mVideoView.seekTo(previousPos >= 0 ? previousPos : 0);

                    } else {
                        Toast.makeText(TalkDetailsFragImpActivity.this, "Download failed, continue online", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    downloadInProgress = false;
                    downloaded = false;
                    downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);
                    // A failed download also removes the talk row and subtitle files through
                    // resetDownloadState.
                    resetDownloadState();
                    Toast.makeText(TalkDetailsFragImpActivity.this
                            , getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled() {
                downloadInProgress = false;
                downloaded = false;
                talkThumb.setDownloadState(0);
                talkRepository.updateThumb(talkThumb);

                downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);
                resetDownloadState();
                hideDownloadProgress();
                Toast.makeText(TalkDetailsFragImpActivity.this
                        , getResources().getString(R.string.download_is_canceled), Toast.LENGTH_SHORT).show();
            }
        });
        // The URL is chosen by the user's download-quality setting, not by the quality being
        // played.
        downloadTask.execute(MediaUtils.getVideoPath(talk, DisplayUtils.getVideoDownloadQuality(this)));

    }

    @Override
    public void cancelDownload() {
        if (downloadTask != null) {
            // cancel(true) also interrupts the running task.
            downloadTask.cancel(true);
        }
    }

    private void resetDownloadState() {

        if (talk != null) {
            talk.setDownloadState(0);
            talkRepository.deleteTalk(talk.getId());
            String engSubUrl = buildSubtitleUrl(27);
            String laSubUrl = buildSubtitleUrl(this.languageIndex);
            MediaUtils.deleteFile(getFilesDir() + "/" + engSubUrl.hashCode());
            MediaUtils.deleteFile(getFilesDir() + "/" + laSubUrl.hashCode());
        }
    }


    /**
     * Loads the talk and captions off the main thread, then on the main thread either binds them
     * to the UI or shows an error screen.
     */
    private class LoadTalkTask extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected Long doInBackground(Integer... integers) {
            // A talk already found in the database skips the page scrape; captions are loaded
            // either way.
            if (talk == null) {
                loadTalkFromWeb();
            }
            loadCaptions();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialogHelper != null) {
                // Cancelling this progress dialog reaches onDismiss, which closes the activity.
                dialogHelper.showProgress(TalkDetailsFragImpActivity.this);
            }
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (talk == null) {
                // the talk could not be loaded
                if (rootContentViewLV != null) {
                    rootContentViewLV.setVisibility(View.GONE);
                }
                showNoInternet();
                if (dialogHelper != null) {
                    dialogHelper.hideProgress();
                }
            } else if (talk.getId() != -1L && talk.getUrl() != null) {

                // A stored download whose file is missing is reset, saved and offered for download
                // again, while the local branch continues.
                if (downloaded) {

                    if (talk.getLocalVideoPath() == null || !MediaUtils.fileExists(talk.getLocalVideoPath())) {
                        downloaded = false;
                        talk.setDownloadState(0);
                        if (talkRepository != null)
                            talkRepository.saveTalk(talk);
                        new DownloadAgainDialog();
                    }

                    downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_delete_forever);

                    if (mVideoView != null && talk.getLocalVideoPath() != null && !talk.getLocalVideoPath().equals("")) {
                        mVideoView.setVideoPath(talk.getLocalVideoPath());
                    }

                    RequestCreator requestCreator = Picasso.get()
                            .load(new File(MediaUtils.getThumbFilePath(TalkDetailsFragImpActivity.this, talk.getId())));
                    requestCreator.placeholder(R.drawable.thumb_first_image);
                    requestCreator.into(thumbnaiIv);

                } else if (MediaUtils.getVideoPath(talk, 1) != null && !MediaUtils.getVideoPath(talk, 1).isEmpty()) {

                    downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);

                    if (mVideoView != null && MediaUtils.getVideoPath(talk, 1) != null) {
                        mVideoView.setVideoPath(MediaUtils.getVideoPath(talk, 1));
                    } else if (mVideoView != null && MediaUtils.getCachedVideoPath(talk) != null) {
                        mVideoView.setVideoPath(MediaUtils.getVideoPath(talk, 1));
                    }

                    RequestCreator requestCreator = Picasso.get()
                            .load(talk.getThumbnailUrl());

                    requestCreator.placeholder(R.drawable.thumb_first_image);
                    requestCreator.into(thumbnaiIv);
                } else {

                    // no playable video: fall back to YouTube if the talk has a code there
                    if (talk.getYoutubeCode() == null) {
                        // Without a YouTube code the talk is shown as unavailable, and
                        // talkUnavailable makes the reload button close the activity.
                        showTalkUnavailable();
                        talkUnavailable = true;
                        dialogHelper.hideProgress();
                        return;
                    }
                    // The talk opens in YouTube and back navigation leaves this screen.
                    openYoutube(talk.getYoutubeCode());
                    Toast.makeText(TalkDetailsFragImpActivity.this, "This video just available on Youtube"
                            , Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }

                // Sentences are built only when both the joined English text and the caption list
                // are loaded.
                if (!englishText.isEmpty() && !englishCaptions.getCaptions().isEmpty()) {
                    loadSentences();
                }
                mVideoView.setPreviewImage(R.drawable.thumb_first_image);
                firstPlayBtnIv.setVisibility(View.VISIBLE);
                thumbCourtesyIv.setVisibility(View.VISIBLE);
                dialogHelper.hideProgress();
                if (talkInfoFragment != null && englishFragment != null && translationFragment != null) {
                    talkInfoFragment.bindTalk(talk);
                    englishFragment.setCaptions(englishCaptions.getCaptions(), true);
                    translationFragment.setCaptions(translationCaptions.getCaptions(), false);
                }
                // Portrait 16:9 player height, the same rule onConfigurationChanged uses.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                        , getScreenWidth() * 9 / 16);
                mVideoView.setLayoutParams(lp);
                // Fills the recorder panel with the caption at captionIndex so it is ready when
                // record mode opens.
                updateCaptionIndicator();
            } else {
                if (rootContentViewLV != null) {
                    rootContentViewLV.setVisibility(View.GONE);
                }
                showTalkUnavailable();
                talkUnavailable = true;
                if (dialogHelper != null) {
                    dialogHelper.hideProgress();
                }
            }

        }
    }

    private void showNoInternet() {
        noInternetFoundHeader.setText(getResources().getString(R.string.no_internet_connection));
        noInternetFoundLogo.setImageResource(R.drawable.ic_cloud_off);
        noInternetFoundBody.setText(getResources().getString(R.string.error_no_internet));
        noInternetFoundButton.setText(getResources().getString(R.string.reload));
        noInternetFound.setVisibility(View.VISIBLE);

    }

    private void showTalkUnavailable() {
        noInternetFoundHeader.setText(getResources().getString(R.string.talk_not_available));
        noInternetFoundLogo.setImageResource(R.drawable.ic_lock);
        noInternetFoundBody.setText(getResources().getString(R.string.error_no_talk));
        noInternetFoundButton.setText(getResources().getString(R.string.find_another_talks));
        noInternetFound.setVisibility(View.VISIBLE);
    }

    /**
     * Runs in LoadTalkTask's background step and fetches English and, when wanted, translated
     * caption JSON, turning each entry into a Caption with text, start time and duration.
     */
    public void loadCaptions() {
        if (talk == null || talk.getId() == -1) {
            return;
        }

        String engSubUrl = buildSubtitleUrl(27);
        // The cache file name is the URL's hashCode in decimal, the same name resetDownloadState
        // and moveCacheToFiles use.
        String engkey = String.valueOf(engSubUrl.hashCode());
        JSONObject jEngSubtitleList;
        JSONObject jSubtitleList;
        StringBuilder sb = new StringBuilder();
        ArrayList<Caption> englishCaptionList = new ArrayList<>(200);
        ArrayList<Caption> translationCaptionList = new ArrayList<>(200);

        try {
            // Downloaded talks read from app storage, where moveCacheToFiles placed the files;
            // others use the cache directory.
            if (downloaded) {
                String engData = MediaUtils.CachedFetcher.fetch(engSubUrl, getFilesDir()
                        , engkey, this, 8640000L, true, true, true);
                jEngSubtitleList = new JSONObject(engData);
            } else {
                String engData = MediaUtils.CachedFetcher.fetch(engSubUrl, getCacheDir()
                        , engkey, this, 8640000L, true, true, true);
                jEngSubtitleList = new JSONObject(engData);
            }

            JSONArray jsonCaptionArray = jEngSubtitleList.getJSONArray("captions");
            for (int i = 0; i < jsonCaptionArray.length(); i++) {
                String eCaptionText = jsonCaptionArray.getJSONObject(i).getString("content");
                // Times arrive as strings and are parsed to Long; a bad value throws and stops
                // loading because of the outer catch.
                Long eCaptionStartTime = Long.valueOf(jsonCaptionArray.getJSONObject(i).getString("startTime"));
                Long eCaptionDuration = Long.valueOf(jsonCaptionArray.getJSONObject(i).getString("duration"));
                Caption capt = new Caption(eCaptionText, eCaptionStartTime, eCaptionDuration);
                // Offsets into englishText: "Hi." occupies 0..2, the space goes at 3, so textStart
                // 0 and textEnd 3, which is where a sentence span ending after "Hi." stops.
                capt.setTextStart(sb.length());
                sb.append(NEWLINE_PATTERN.matcher(capt.getText()).replaceAll(Matcher.quoteReplacement(" ")));
                sb.append(' ');
                capt.setTextEnd(sb.length() - 1);
                englishCaptionList.add(capt);

            }
            englishText = sb.toString();

            // Translation is fetched only for a non-English language and only when the stored talk
            // is not on index 27.
            if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en") && (talk.getLanguageIndex() != 27)) {

                // Load caption translate
                String subUrl = buildSubtitleUrl(languageIndex);
                String key = String.valueOf(subUrl.hashCode());

                try {
                    if (downloaded) {
                        String trasData = MediaUtils.CachedFetcher.fetch(subUrl, getFilesDir()
                                , key, this, 8640000L, true, true, true);
                        jSubtitleList = new JSONObject(trasData);
                    } else {
                        String trasData = MediaUtils.CachedFetcher.fetch(subUrl, getCacheDir()
                                , key, this, 8640000L, true, true, true);
                        jSubtitleList = new JSONObject(trasData);
                    }

                    JSONArray captionsArray = jSubtitleList.getJSONArray("captions");

                    for (int i = 0; i < captionsArray.length(); i++) {
                        String captionText = captionsArray.getJSONObject(i).getString("content");
                        Long captionStartTime = Long.valueOf(captionsArray.getJSONObject(i).getString("startTime"));
                        Long captionDuration = Long.valueOf(captionsArray.getJSONObject(i).getString("duration"));
                        translationCaptionList.add(new Caption(captionText, captionStartTime, captionDuration));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Both lists are replaced together at the end; if the English part fails, neither is
            // replaced.
            englishCaptions.setCaptions(englishCaptionList);
            translationCaptions.setCaptions(translationCaptionList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrapes the talk page: the last script under the talks container holds a JSON object, and
     * the fields of its initial data fill a new Talk.
     */
    private void loadTalkFromWeb() {
        String tedUrlKey = HTTPS_PATTERN.matcher(talkThumb.getUrl()).replaceAll(Matcher.quoteReplacement(""));
        tedUrlKey = SLASH_PATTERN.matcher(tedUrlKey).replaceAll(Matcher.quoteReplacement("_"));
        // Uses the scheme-free, underscore-joined URL as the cache file name.
        String pageHtml = MediaUtils.CachedFetcher.fetch(talkThumb.getUrl(), this.getCacheDir(), tedUrlKey, this, 8640000L, true, true, true);

        if (pageHtml == null || pageHtml.length() < 1) {
            return;
        }

        Document doc = Jsoup.parse(pageHtml);

        Elements scriptsElement = doc.select("div.main.talks-main > script");
        if (scriptsElement.last() == null) {
            return;
        }
        String scriptData = scriptsElement.last().toString();
        // Takes everything from the first '{' to the last '}' of the script tag as the JSON text.
        String json = scriptData.substring(scriptData.indexOf('{'), scriptData.lastIndexOf('}') + 1);
        JSONObject pageData;
        JSONObject initialData;
        JSONObject talkData;
        JSONObject downloadObject;
        try {
            // The Talk is created before parsing, so a parse error leaves a partly filled object
            // and onPostExecute decides by its id and URL.
            talk = new Talk();
            pageData = new JSONObject(json);
            initialData = pageData.getJSONObject("__INITIAL_DATA__");
            talkData = initialData.getJSONArray("talks").getJSONObject(0);

            talk.setDescription(initialData.getString("description"));
            talk.setUrl(initialData.getString("url"));
            talk.setTitle(talkData.getString("title"));
            talk.setId(talkData.getLong("id"));
            talk.setDuration(talkData.getInt("duration"));
            String thumbUrl = talkData.getString("hero_load");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                thumbUrl = HTTPS_WORD_PATTERN.matcher(thumbUrl).replaceAll(Matcher.quoteReplacement("http"));
            int ix = thumbUrl.indexOf('?');


            // The thumbnail URL loses its query and gets a fixed one added, whether or not it had
            // one.
            String compressed = ix < 0 ? thumbUrl : thumbUrl.substring(0, ix);
            compressed += "?q=50&w=500";
            talk.setThumbnailUrl(compressed);
            // This makes a second network fetch during the scrape.
            talk.setIntroDuration(fetchIntroDuration(talk));
            try {
                // Each bitrate URL is set only when the page lists it; a missing media block falls
                // back to the three native download links below.
                downloadObject = initialData.getJSONObject("media").getJSONObject("internal");
                if (downloadObject.has("audio-podcast"))
                    talk.setAudioPodcastUrl(downloadObject.getJSONObject("audio-podcast").getString("uri"));
                if (downloadObject.has("64k"))
                    talk.set64kUrl(downloadObject.getJSONObject("64k").getString("uri"));
                if (downloadObject.has("180k"))
                    talk.set180kUrl(downloadObject.getJSONObject("180k").getString("uri"));
                if (downloadObject.has("320k"))
                    talk.set320kUrl(downloadObject.getJSONObject("320k").getString("uri"));
                if (downloadObject.has("450k"))
                    talk.set450kUrl(downloadObject.getJSONObject("450k").getString("uri"));
                if (downloadObject.has("600k"))
                    talk.set600kUrl(downloadObject.getJSONObject("600k").getString("uri"));
                if (downloadObject.has("950k"))
                    talk.set950kUrl(downloadObject.getJSONObject("950k").getString("uri"));
                if (downloadObject.has("1500k"))
                    talk.set1500kUrl(downloadObject.getJSONObject("1500k").getString("uri"));
            } catch (JSONException ex) {
                ex.printStackTrace();
                // fall back to the native download links
                try {
                    downloadObject = talkData.getJSONObject("downloads").getJSONObject("nativeDownloads");
                    // The low, medium and high links fill all bitrate slots, so each quality index
                    // still finds a URL.
                    if (downloadObject.has("low")) {
                        talk.setAudioPodcastUrl(downloadObject.getString("low"));
                        talk.set64kUrl(downloadObject.getString("low"));
                        talk.set180kUrl(downloadObject.getString("low"));
                    }
                    if (downloadObject.has("medium")) {
                        talk.set320kUrl(downloadObject.getString("medium"));
                        talk.set450kUrl(downloadObject.getString("medium"));
                        talk.set600kUrl(downloadObject.getString("medium"));
                    }
                    if (downloadObject.has("high")) {
                        talk.set950kUrl(downloadObject.getString("high"));
                        talk.set1500kUrl(downloadObject.getString("high"));
                    }
                } catch (JSONException ignored) {
                }
            }
            // Only when no default video URL resulted are the player resources tried: the first
            // h264 file goes to the 320k slot and a YouTube code is kept for the fallback.
            if (talk.getDefaultVideoUrl() == null) {
                try {
                    JSONObject resourceObject = talkData.getJSONArray("player_talks").getJSONObject(0).getJSONObject("resources");
                    if (resourceObject.has("h264")) {
                        String url = resourceObject.getJSONArray("h264").getJSONObject(0).getString("file");
                        if (url != null) {
                            talk.set320kUrl(url);
                        }
                    }

                } catch (JSONException ex) {

                }
                try {
                    JSONObject resourceObject = talkData.getJSONArray("player_talks").getJSONObject(0).getJSONObject("external");
                    if (resourceObject.has("service") && resourceObject.getString("service").equals("YouTube")) {
                        String code = resourceObject.getString("code");
                        if (code != null) {
                            talk.setYoutubeCode(code);
                        }
                    }

                } catch (JSONException ex) {

                }
            }
            try {
                JSONArray speakerArray = initialData.getJSONArray("speakers");
                // Without speaker details the name from the summary is used and the other speaker
                // fields are left empty.
                if (speakerArray.length() > 0) {
                    JSONObject speakerObject = initialData.getJSONArray("speakers").getJSONObject(0);
                    talk.setSpeakerFirstName(speakerObject.getString("firstname"));
                    talk.setSpeakerLastName(speakerObject.getString("lastname"));
                    talk.setSpeakerBio(speakerObject.getString("whotheyare"));
                    talk.setSpeakerWhy(speakerObject.getString("whylisten"));
                } else {
                    talk.setSpeakerFirstName(talkThumb.getSpeakerName());
                    talk.setSpeakerLastName("");
                    talk.setSpeakerBio("");
                    talk.setSpeakerWhy("");
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
                talk.setSpeakerFirstName(talkThumb.getSpeakerName());
                talk.setSpeakerLastName("");
                talk.setSpeakerBio("");
                talk.setSpeakerWhy("");
            }
            talk.setLanguageIndex(languageIndex);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    public long fetchIntroDuration(Talk talk) {
        // Fetches the subtitle info JSON for the talk through the same cache and returns its intro
        // length in ms.
        String subUrl = "https://www.ted.com/talks/subtitleInfo/id/" + talk.getId();
        String key = subUrl.replace("https://", "").replace("/", "_");
        String json = MediaUtils.CachedFetcher.fetch(subUrl, this.getCacheDir(), key, this, 8640000L, true, true, true);
        long result = 0;
        if (talk != null && talk.getId() != -1) {
            try {
                JSONObject jsonData = new JSONObject(json);
                // A missing key gives 11820, while a parse failure leaves 0; caption times are
                // shifted by this value, so with 11820 a caption starting at 5000 plays at 16820.
                result = jsonData.optLong("introDuration", 11820);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_play_btn_iv:
                // The first play needs captions and either a connection or a local copy; it
                // schedules the advancer for the first caption and starts the player.
                if (englishCaptions.getCaptions().size() > 0
                        && (NetworkUtils.isNetworkAvailable(this) || downloaded)) {
                    scheduleSentence(mVideoView.getCurrentPosition()
                            , toAbsoluteTime(englishCaptions.getCaptions().get(0).getStartTime()));
                    showVideoPlayer();
                } else showNoInternet();
                break;
            case R.id.next_btn_iv:
                // In record mode the arrows move one caption and respect a running recording.
                if (recordMode) {
                    nextCaptionClicked();
                } else {
                    moveToNextCaption();
                }
                break;
            case R.id.play_pause_btn_iv:
                if (mVideoView.isPlaying()) {
                    pauseVideo();
                    // Only pausing counts toward an interstitial.
                    countClickAndMaybeShowAd();
                } else {
                    playVideo();

                    // Controls hide two seconds after playback resumes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideControls();
                        }
                    }, 2000);
                }
                break;
            case R.id.prev_btn_iv:
                if (recordMode) {
                    preveousCaptionClicked();
                } else {
                    moveToPreviousCaption();
                }
                break;
            case R.id.video_controler_background:
                hideControls();
                break;
            case R.id.video_play_activity_video_view:
                showControls();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_playback_speed_icon:
                showSpeedDialog();
                return true;
            case R.id.action_closed_captions_icon:
                showCaptionsDialog();
                return true;
            case R.id.action_video_quality_icon:
                showQualityDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_more:
                talkOptionSheet.show(getSupportFragmentManager(), talkOptionSheet.getTag());
                return true;
            case R.id.caption_size:
                DialogHelper.showTextSizeDialog(this, nightMode, true, new DialogHelper.TextSizeListener() {
                    @Override
                    public void onTextSizeChanged(float scale) {
                        // Base size 14sp, e.g. scale 1.2 gives 16sp after the int cast; these
                        // sizes reset to 14 when rotating back to portrait.
                        mTimeTextTv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * scale));
                        mTimeTextTv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * scale));
                    }

                    @Override
                    public void onTextSizeConfirmed(float scale) {

                    }
                });
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        actionBarHelper.prepareMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both media objects are released on stop; recordingStopped and recordPlaybackStopped are
        // left as they were.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }

        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.talkview, menu);

        // Kept so rotation can swap which item is visible.
        moreMenuItem = menu.findItem(R.id.action_more);
        captionSizeMenuItem = menu.findItem(R.id.caption_size);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            handler.removeCallbacks(sentenceAdvancer);
            handler.removeCallbacks(progressUpdater);
            // Clears every pending runnable on the handler, including delayed tasks posted from
            // listeners, before the view is dropped.
            handler.removeCallbacksAndMessages(null);

            // Nulling the view makes late callbacks such as the prepared delay and the download
            // completion skip their work.
            mVideoView = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        NotificationHelper.cancelNotification(this, NotificationHelper.NOTIFICATION_ID);

    }

    /**
     * Pager over the activity's own fragment fields: page 0 details, 1 English list, and 2 the
     * translation when three pages exist.
     */
    private class CaptionPagerAdapter extends FragmentPagerAdapter {
        final int pageCount;
        private final String mTabsTitles[];

        CaptionPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            // Two pages when either the selected language or the stored talk is on index 27, three
            // otherwise.
            if (languageIndex == 27 || (talk != null && talk.getLanguageIndex() == 27)) {
                pageCount = 2;
                mTabsTitles = new String[]{
                        getResources().getString(R.string.details)
                        , getResources().getString(R.string.en_sub)
                };

            } else {
                pageCount = 3;
                mTabsTitles = new String[]{
                        getResources().getString(R.string.details)
                        , getResources().getString(R.string.en_sub)
                        , PlaybackSpeeds.CONTENT_LANGUAGE_NAMES[languageIndex]

                };
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how confirmed
            // text sizes are applied.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabsTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return talkInfoFragment;
                case 1:
                    return englishFragment;
                default:
                    // Any position past 1 is the translation list.
                    return translationFragment;
            }
        }
    }

    /**
     * Downloads the talk thumbnail as a bitmap and saves it under the talk id so the offline
     * branch of LoadTalkTask can load it from a file.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private String tag = "DownloadImage";

        private Bitmap downloadBitmap(String url) {
            Bitmap bmp = null;
            try {
                URL imageUrl = new URL(url);
                InputStream in = imageUrl.openStream();

                bmp = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception e) {
                Log.d(tag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }

            // Null when the request or decoding fails; it is still passed to saveThumbnail.
            return bmp;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            MediaUtils.saveThumbnail(getApplicationContext(), result, talk.getId());
        }
    }

    @Override
    protected void onPause() {
        // In background-audio mode playback continues with a notification; otherwise leaving the
        // screen pauses it.
        if (DisplayUtils.isBackgroundAudioMode(this) && mVideoView.isPlaying()) {
            showPlaybackNotification();
        } else if (mVideoView.isPlaying()) {
            pauseVideo();
        }

        super.onPause();
    }

    private void initDatabase() {
        DatabaseHelper db = new DatabaseHelper(this);
        talkRepository = new TalkRepository(db);
    }

    public void initBilling() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        this.billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        this.billingHelper.setDebugLogging(false);
        // Setup runs asynchronously; on success the inventory is queried and billingReady is set
        // even if that query throws.
        this.billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    MediaUtils.log("setup InApp failed");
                    return;
                }

                if (billingHelper == null) return;
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                billingReady = true;
            }
        });

    }

    /**
     * Marks the user premium when the inventory holds a remove_ads purchase that passes
     * isPurchaseValid.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {

            MediaUtils.log("Query inventory finished.");
            if (billingHelper == null) return;

            if (result.isFailure()) {
                MediaUtils.log("Failed to query inventory: " + result);
                return;
            }

            MediaUtils.log("Query inventory was successful.");

            Purchase premiumPurchase = inventory.getPurchase("remove_ads");
            if (premiumPurchase != null && isPurchaseValid(premiumPurchase)) {
                setPremium(true);
            }
            MediaUtils.log("User is " + (premium ? "PREMIUM" : "NOT PREMIUM"));

            MediaUtils.log("Initial inventory query finished; enabling main UI.");
        }
    };

    private void setPremium(boolean premium) {
        // Always sets the field to true and stores the given value under premium_key in private
        // preferences.
        this.premium = true;
        SharedPreferences pref = getSharedPreferences("TED_PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("premium_key", premium);
        editor.apply();
    }

    public void onPremiumGranted() {

    }

    boolean isPurchaseValid(Purchase purchase) {
        purchase.getDeveloperPayload();
        return true;
    }

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            MediaUtils.log("Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper == null) return;

            if (result.isFailure()) {
                MediaUtils.log("Error purchasing: " + result);
                return;
            }
            if (!isPurchaseValid(purchase)) {
                MediaUtils.log("Error purchasing. Authenticity verification failed.");
                return;
            }
            MediaUtils.log("Purchase successful.");
            // Only the remove_ads product takes effect; the banner is hidden and the menu rebuilt
            // at once.
            if (purchase.getSku().equals("remove_ads")) {
                MediaUtils.log("Purchase is premium upgrade. Congratulating user.");
                MediaUtils.log("Thank you for upgrading to premium!");

                setPremium(true);
                hideAdView();
                invalidateOptionsMenu();
                onPremiumGranted();
            }
        }
    };

    private void showScriptDialog() {
        // Builds two numbered texts from the sentence lists: one gives translation then English,
        // the other English then translation, each pair split by a dash line.
        countClickAndMaybeShowAd();

        StringBuilder engStringBuilder = new StringBuilder("");
        StringBuilder traStringBuilder = new StringBuilder("");
        for (int i = 0; i < englishCaptions.getSentences().size(); i++) {

            engStringBuilder.append(i + 1).append(".\n");
            traStringBuilder.append(i + 1).append(".\n");
            traStringBuilder.append(NEWLINE_PATTERN.matcher(englishCaptions.getSentences().get(i).getText())
                    .replaceAll(Matcher.quoteReplacement("")));

            // Translated sentences may be fewer than English ones; for those numbers only the
            // English text appears.
            if (i < translationCaptions.getSentences().size()) {
                traStringBuilder.append("\n-\n");
                traStringBuilder.append(NEWLINE_PATTERN.matcher(translationCaptions.getSentences().get(i).getText())
                        .replaceAll(Matcher.quoteReplacement(" ")));
                engStringBuilder.append(NEWLINE_PATTERN.matcher(translationCaptions.getSentences().get(i).getText())
                        .replaceAll(Matcher.quoteReplacement("")));
            }

            engStringBuilder.append("\n-\n");
            engStringBuilder.append(NEWLINE_PATTERN.matcher(englishCaptions.getSentences().get(i).getText())
                    .replaceAll(Matcher.quoteReplacement("")));

            traStringBuilder.append("\n\n");
            engStringBuilder.append("\n\n");

            // non-premium users only see the first ten sentences
            if (!premium && i == 9) {
                traStringBuilder.append("...");
                engStringBuilder.append("...");
                break;
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment scriptDialogFragment
                = ScriptDialogFragment.newInstance(engStringBuilder.toString(), traStringBuilder.toString(), premium, nightMode);
        // The tag check stops a second script dialog from stacking on a quick double tap.
        if (fm.findFragmentByTag("fragment_script") == null) {
            scriptDialogFragment.show(fm, "fragment_script");
        }
    }

    public void showPlaybackNotification() {
        // The notification reopens this activity, and onResume cancels it.
        Intent intent = new Intent(this, TalkDetailsFragImpActivity.class);
        Notification notification = NotificationHelper.buildPlayingNotification(this, intent
                , getResources().getString(R.string.app_name), talk.getTitle() + " is playing!");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NotificationHelper.NOTIFICATION_ID, notification);
    }

    private void moveToNextCaption() {
        // Moves to the next English caption and seeks there.
        handler.removeCallbacks(sentenceAdvancer);
        // Normal playback already holds the next index after the advancer ran, so only record and
        // repeat-one modes, where the advancer does not increment, add 1 here.
        if (recordMode || repeatOne) {
            captionIndex = captionIndex + 1;
            translationIndex = translationIndex + 1;
        }

        if (captionIndex < 0) {
            captionIndex = 0;
        } else if (captionIndex >= englishCaptions.getCaptions().size()) {
            captionIndex = englishCaptions.getCaptions().size() - 1;
        }
        if (translationIndex < 0) {
            translationIndex = 0;
        } else if (translationIndex >= translationCaptions.getCaptions().size()) {
            translationIndex = translationCaptions.getCaptions().size() - 1;
        }
        // In record mode the overlay is set at once instead of waiting for the advancer's delay
        // check.
        if (recordMode) {
            if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en")
                    && (talk.getLanguageIndex() != 27) && !translationCaptions.getCaptions().isEmpty()) {
                mTimeTextTv1.setText(translationCaptions.getCaptions().get(translationIndex).getText());
            }
            mTimeTextTv2.setText(englishCaptions.getCaptions().get(captionIndex).getText());
        }

        mVideoView.seekTo(toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex).getStartTime()));
        handler.post(sentenceAdvancer);
    }

    private void moveToPreviousCaption() {
        handler.removeCallbacks(sentenceAdvancer);
        // Normal playback holds one past the caption on screen, so going back 2 reaches the
        // previous one, e.g. showing 5 with captionIndex 6 goes to 4; record mode does not
        // increment, so 1 is enough.
        if (recordMode) {
            captionIndex = captionIndex - 1;
            translationIndex = translationIndex - 1;
        } else {
            captionIndex = captionIndex - 2;
            translationIndex = translationIndex - 2;
        }

        if (captionIndex < 0) {
            captionIndex = 0;
        } else if (captionIndex >= englishCaptions.getCaptions().size()) {
            captionIndex = englishCaptions.getCaptions().size() - 1;
        }
        if (translationIndex < 0) {
            translationIndex = 0;
        } else if (translationIndex >= translationCaptions.getCaptions().size()) {
            translationIndex = translationCaptions.getCaptions().size() - 1;
        }

        if (recordMode) {
            if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en")
                    && (talk.getLanguageIndex() != 27) && !translationCaptions.getCaptions().isEmpty()) {
                mTimeTextTv1.setText(translationCaptions.getCaptions().get(translationIndex).getText());
            }
            mTimeTextTv2.setText(englishCaptions.getCaptions().get(captionIndex).getText());
        }
        mVideoView.seekTo(toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex).getStartTime()));
        handler.post(sentenceAdvancer);

    }

    boolean downloadInProgress = false;
    /**
     * True when a local video copy is recorded for the talk; it decides where captions are cached
     * and whether playback works offline.
     */
    boolean downloaded = false;
    boolean highlightEnabled = true;
    boolean nightMode = false;
    boolean recordMode = false;

    /**
     * Updates the seek bar and time every second until removed; showControls posts it and
     * hideControls and pauseVideo remove it.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            mProgressSb.setProgress((int) mVideoView.getCurrentPosition());
            mCurrentTime.setText(MediaUtils.formatTime(mVideoView.getCurrentPosition()));
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Created during field initialization on the main thread, so every runnable here runs on the
     * UI thread.
     */
    Handler handler = new Handler();

    // Shows the current caption when its time is reached and schedules the next one.
    Runnable sentenceAdvancer = new Runnable() {
        @Override
        public void run() {

            // Out of range clears both overlay lines and stops, leaving nothing scheduled.
            if (captionIndex < 0 || captionIndex > englishCaptions.getCaptions().size() - 1) {
                mTimeTextTv1.setText("");
                mTimeTextTv2.setText("");
                return;
            }
            // Target is the caption start, or in repeat-one its end plus 200 ms, shifted by the
            // intro; e.g. intro 11820, start 5000 and position 15000 give 1820.
            long delay = toAbsoluteTime(repeatOne ? englishCaptions.getCaptions().get(captionIndex).getEndTime() + 200 : englishCaptions.getCaptions().get(captionIndex).getStartTime())
                    - mVideoView.getCurrentPosition();
            // More than 100 ms early, it re-posts itself for the remaining time, unscaled by
            // speed, and shows nothing yet.
            if (delay > 100) {
                handler.postDelayed(this, delay);
                return;
            }

            mTimeTextTv2.setText(englishCaptions.getCaptions().get(captionIndex).getText());
            englishFragment.highlightItem(captionIndex);
            if (highlightEnabled)
                englishFragment.scrollToPositionCentered(captionIndex);

            // Recomputed by midpoint overlap each time, so drift between the two lists does not
            // build up.
            translationIndex = findTranslationIndexForEnglish(captionIndex);
            if (translationIndex >= 0 && translationIndex < translationCaptions.getCaptions().size()) {
                mTimeTextTv1.setText(translationCaptions.getCaptions().get(translationIndex).getText());
                translationFragment.highlightItem(translationIndex);
                if (highlightEnabled)
                    translationFragment.scrollToPositionCentered(translationIndex);
            }
            // Repeat-one seeks to 200 ms before the caption start and schedules the next check at
            // its end plus 200 ms, so the caption loops with a little margin.
            if (repeatOne) {
                mVideoView.seekTo(toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex).getStartTime() - 200));
                scheduleSentence(mVideoView.getCurrentPosition(), toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex).getEndTime() + 200));
            } else {
                // On the last caption nothing is scheduled and the indexes stay, so the overlay
                // keeps the last line until completion.
                if (captionIndex <= englishCaptions.getCaptions().size() - 2) {
                    scheduleSentence(mVideoView.getCurrentPosition(), toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex + 1).getStartTime()));
                    captionIndex++;
                    translationIndex++;
                    Log.d("ky.nd", "Increase Current Index");
                }
            }

            // Wraps to 0 as a final bound so later lookups stay inside the lists.
            if (captionIndex >= englishCaptions.getCaptions().size()) {
                captionIndex = 0;
            }
            if (translationIndex >= translationCaptions.getCaptions().size()) {
                translationIndex = 0;
            }
        }
    };

    // Posts the sentence advancer after the time until endPosition, scaled by the playback speed.
    private void scheduleSentence(long currentPosition, long endPosition) {
        // Video time passes faster at higher speeds, so real delay is video time over speed, e.g.
        // 3000 ms at a speed value of 1.5 gives 2000 ms.
        float duration = endPosition - currentPosition;
        handler.postDelayed(sentenceAdvancer, (long) (duration / PlaybackSpeeds.SPEED_VALUES[speedIndex]));
    }

    /**
     * Records the microphone to audioRecordPath; MediaRecorder needs source, format, output file
     * and encoder set in this order before prepare and start.
     */
    private void startRecording() {

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // Any earlier recording is deleted before the new file is set.
        if (MediaUtils.fileExists(audioRecordPath)) {
            if (new File(audioRecordPath).delete()) {
                Log.d("ky.nd", audioRecordPath + " recored file deleted!");
            }
        }
        recorder.setOutputFile(audioRecordPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
        } catch (IOException e) {
            Log.e("ky.nd", "prepare() failed");
            // A failed prepare leaves recorder null, which onRecordButtonClicked checks to skip
            // toggling its state.
            recorder.release();
            recorder = null;
            return;
        }
        recorder.start();
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    private void startRecordPlayback() {
        // Video is paused first so the two audio tracks do not overlap.
        if (!MediaUtils.fileExists(audioRecordPath)) {
            Log.e("ky.nd", "Recored file not exist!");
            return;
        }
        if (mVideoView.isPlaying()) {
            pauseVideo();
        }
        recordPlayer = new MediaPlayer();
        try {
            recordPlayer.setDataSource(audioRecordPath);
            recordPlayer.prepare();
            recordPlayer.start();
            // The listener resets the play icon and recordPlaybackStopped when the clip ends.
            recordPlayer.setOnCompletionListener(new RecordCompletionListener());

        } catch (IOException e) {
            Log.e("ky.nd", "prepare() failed");
        }
    }

    private void stopRecordPlayback() {
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }
    }
    /**
     * False only while the extra bar slides away.
     */
    boolean extraBarReady = true;
    /**
     * True when no recording is running; onRecordButtonClicked reads it to choose start or stop
     * and then flips it.
     */
    boolean recordingStopped = true;
    /**
     * True when the recording is not being replayed; onPlayRecoredFileButotnClicked reads and
     * flips it and the completion listener sets it back.
     */
    boolean recordPlaybackStopped = true;

    private int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Video position to caption time by subtracting the intro, e.g. 16820 with intro 11820 gives
     * 5000.
     */
    private long toRelativeTime(long absolute) {
        return absolute - talk.getIntroDuration();
    }

    private long toAbsoluteTime(long relative) {
        return relative + talk.getIntroDuration();
    }

    /**
     * Binary search on caption start times for the caption whose start and the next caption's
     * start bracket the time; it reads captions[size - 2], so it needs at least two captions.
     */
    private int findEnglishIndexByCurrentTime(long time) {
        ArrayList<Caption> captions = englishCaptions.getCaptions();
        if (captions.isEmpty()) return -1;

        int left = 0;
        // right stops at size - 2 so mid + 1 always exists; with starts 0, 3000, 6000, 9000, a
        // time of 4500 gives mid 1 on the first step and returns 1.
        int right = captions.size() - 2;

        // Before the first caption gives -1, and past the end of the second-to-last caption gives
        // the last index.
        if (time < captions.get(0).getStartTime()) {
            return -1;
        } else if (time > captions.get(captions.size() - 2).getStartTime()
                + captions.get(captions.size() - 2).getDuration()) {
            return captions.size() - 1;
        }
        int i = 0;
        while (left <= right) {
            i++;
            int mid = (left + right) / 2;
            if (time >= captions.get(mid).getStartTime()
                    && time <= captions.get(mid + 1).getStartTime()) {
                Log.d("ky.nd", "Pos: " + time + " --  Caption: " + englishCaptions.getCaptions().get(mid).getText()
                        + englishCaptions.getCaptions().get(mid).getStartTime() + " - " + MediaUtils.formatTime(time + talk.getIntroDuration())
                        + " >> " + i);
                return mid;
            } else if (captions.get(mid).getStartTime() < time) {
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }
        return -1;
    }

    /**
     * Same bracketing search as findEnglishIndexByCurrentTime over the translated captions, also
     * needing at least two of them.
     */
    private int findTranslationIndexAt(long pos) {
        ArrayList<Caption> captions = translationCaptions.getCaptions();
        if (captions.isEmpty()) return -1;

        int left = 0;
        int right = captions.size() - 2;

        if (pos < captions.get(0).getStartTime()) {
            return -1;
        } else if (pos > captions.get(captions.size() - 2).getStartTime()
                + captions.get(captions.size() - 2).getDuration()) {
            return captions.size() - 1;
        }
        while (left <= right) {
            int mid = (left + right) / 2;
            if (pos >= captions.get(mid).getStartTime()
                    && pos <= captions.get(mid + 1).getStartTime()) {
                return mid;
            } else if (captions.get(mid).getStartTime() < pos) {
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }
        return -1;
    }

    // Returns the English caption overlapping the middle of the given translated caption, or the given index if none does.
    public int findEnglishIndexForTranslation(int translationIndex) {
        int tempIndex = translationIndex;
        // Looks only 10 captions either side of the given index, bounded by the English list's
        // size, and keeps the last match in that window.
        int low = translationIndex - 10;
        int high = translationIndex + 10;

        if (low < 0) {
            low = 0;
        }

        if (high >= englishCaptions.getCaptions().size()) {
            high = englishCaptions.getCaptions().size() - 1;
        }

        Caption translatedCaption = translationCaptions.getCaptions().get(translationIndex);
        // Midpoint in ms, e.g. start 8000 and duration 2000 give 9000; a caption matches only when
        // the midpoint lies strictly inside it.
        int translatedCaptionMiddle = (int) (translatedCaption.getStartTime()
                + translatedCaption.getDuration() / 2L);

        while (low <= high) {
            Caption caption = englishCaptions.getCaptions().get(low);

            if (translatedCaptionMiddle > caption.getStartTime() &&
                    translatedCaptionMiddle < caption.getEndTime()) {
                tempIndex = low;
            }
            low++;
        }
        return tempIndex;

    }

    // Returns the translated caption overlapping the middle of the given English caption, or the given index if none does.
    public int findTranslationIndexForEnglish(int englishCaptionIndex) {
        int tempTranslationIndex = englishCaptionIndex;
        // Window of 10 captions either side; an empty translation list makes high -1, so the
        // English index itself comes back and callers check the range.
        int low = englishCaptionIndex - 10;
        int high = englishCaptionIndex + 10;

        if (low < 0) {
            low = 0;
        }

        if (high >= translationCaptions.getCaptions().size()) {
            high = translationCaptions.getCaptions().size() - 1;
        }

        Caption englishCaption = englishCaptions.getCaptions().get(englishCaptionIndex);
        int englishCaptionMiddle = (int) (englishCaption.getStartTime()
                + englishCaption.getDuration() / 2L);

        while (low <= high) {
            Caption caption = translationCaptions.getCaptions().get(low);
            if (englishCaptionMiddle > caption.getStartTime() &&
                    englishCaptionMiddle < caption.getEndTime()) {
                tempTranslationIndex = low;
            }
            low++;
        }

        return tempTranslationIndex;
    }


    private void setRecordingActive(boolean active) {
        if (active) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void setRecordPlaybackActive(boolean active) {
        if (active) {
            startRecordPlayback();
        } else {
            stopRecordPlayback();
        }
    }

    /**
     * Shows pause while the recording plays and play otherwise.
     */
    private void updateRecordPlayIcon(boolean startedPlaying) {
        if (startedPlaying) {
            playRecoredFileButton.setImageResource(R.drawable.ic_recording_pause);
        } else {
            playRecoredFileButton.setImageResource(R.drawable.ic_recording_play);
        }
    }

    // Shows an interstitial ad every adInterval clicks.
    public void countClickAndMaybeShowAd() {
        // Java's % keeps the sign, so count 0 gives -1 and no ad, count 1 gives 0 and an ad, then
        // every tenth click after that.
        if ((adClickCount - 1) % adInterval == 0) {
            showInterstitialAd();
        }
        adClickCount = adClickCount + 1;
    }

    private void showVideoPlayer() {
        // Reveals the player and both overlay lines, hides the thumbnail layer and starts
        // playback.
        mVideoView.setVisibility(View.VISIBLE);
        //turn on text views
        mTimeTextTv2.setVisibility(View.VISIBLE);
        mTimeTextTv1.setVisibility(View.VISIBLE);

        thumbnaiIv.setVisibility(View.GONE);
        firstPlayBtnIv.setVisibility(View.GONE);
        thumbCourtesyIv.setVisibility(View.GONE);
        mVideoView.start();
        hideControls();
        playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
    }

    /**
     * Switches between the practice panel and the normal layout, seeking to the current caption
     * and looping it while practising.
     */
    private void setRecordMode(boolean isRecordMode) {
        recordMode = isRecordMode;
        // Clamped before use, since the index may be -1 or past the list after a seek.
        if (captionIndex < 0 || captionIndex >= englishCaptions.getCaptions().size()) {
            captionIndex = 0;

        }
        if (isRecordMode) {
            hasRecording = false;
            mVideoView.seekTo(toAbsoluteTime(englishCaptions.getCaptions().get(captionIndex).getStartTime()));
            // Post, remove and post leaves a single advancer queued after the seek.
            handler.post(sentenceAdvancer);
            handler.removeCallbacks(sentenceAdvancer);
            handler.post(sentenceAdvancer);
            if (!mVideoView.isPlaying() && firstPlayBtnIv.getVisibility() == View.VISIBLE) {
                showVideoPlayer();
                mVideoView.start();
            }
            recorderBackgroundLayout.setVisibility(View.VISIBLE);
            hideExtraControlBar();
            // Repeat-one recomputes captionIndex from the current position after the seek, so the
            // loop plays the caption just jumped to.
            enableRepeatOne();
            updateCaptionIndicator();
            bottomFragmentBackgroundLayout.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);

        } else {
            // Leaving stops any replay or recording still running so the microphone and file are
            // freed.
            if (recordPlayer != null) {
                stopRecordPlayback();
            }
            if (recorder != null) {
                stopRecording();
            }
            recorderBackgroundLayout.setVisibility(View.GONE);
            bottomFragmentBackgroundLayout.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);

            disableRepeatOne();
        }
    }

    private void enableRepeatOne() {
        repeatOne = true;
        // The index comes from the current position so the loop holds the caption playing now; -1
        // before the first caption becomes 0.
        captionIndex = findEnglishIndexByCurrentTime(toRelativeTime(mVideoView.getCurrentPosition()));
        if (captionIndex < 0 || captionIndex > englishCaptions.getCaptions().size())
            captionIndex = 0;
        if (!PlaybackSpeeds.LANGUAGE_CODES[languageIndex].equalsIgnoreCase("en")
                && (talk.getLanguageIndex() != 27)) {
            translationIndex = findTranslationIndexAt(toRelativeTime(mVideoView.getCurrentPosition()));
            if (translationIndex < 0 || translationIndex > translationCaptions.getCaptions().size())
                translationIndex = 0;
        }
        // The advancer restarts only if playback has moved or is running, so it is not started
        // before the first play.
        if (mVideoView.getCurrentPosition() != 0 || mVideoView.isPlaying()) {
            handler.removeCallbacks(sentenceAdvancer);
            handler.post(sentenceAdvancer);
        }
        repeatOneBt.setImageResource(R.drawable.repeat_one_enable);
    }

    private void disableRepeatOne() {
        repeatOne = false;
        repeatOneBt.setImageResource(R.drawable.repeat_one_disable);
    }

    public void openYoutube(String code) {
        // The YouTube app is tried by its URI scheme first, and the browser link is used when no
        // app handles it.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + code));
        Intent webIntent = new Intent(Intent.ACTION_VIEW
                , Uri.parse("https://youtu.be/" + code));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }


    /**
     * After 300 ms checks whether the long click made a selection; if not, the English list is
     * told the long click ended.
     */
    private void rememberSelectedText(TextView textView) {
        selectedText = textView.getText();
        // A local handler that shadows the field; the check itself runs in SelectionCheckRunnable.
        Handler handler = new Handler();
        handler.postDelayed(new SelectionCheckRunnable(textView), 300);

    }

    @OnClick(R.id.record_pause_button)
    public void onRecordButtonClicked() {
        // recordingStopped true means this press starts recording; when start fails recorder is
        // null and the state is left unchanged.
        setRecordingActive(recordingStopped);
        if (recordingStopped && recorder == null) {
            return;
        }

        if (recordingStopped) {
            recordPauseButton.setImageResource(R.drawable.ic_recording_rec);
            updateRecordPlayIcon(false);

            // Starting a recording pauses the video and any replay so only the user's voice is
            // captured.
            if (mVideoView != null && mVideoView.isPlaying()) {
                pauseVideo();
            }
            if (recordPlayer != null && recordPlayer.isPlaying()) {
                recordPlayer.stop();
            }
        } else {
            // Stopping keeps the file and shows the replay button.
            hasRecording = true;
            recordPauseButton.setImageResource(R.drawable.ic_recording_mic);
            countClickAndMaybeShowAd();
            playRecoredFileButton.setVisibility(hasRecording ? View.VISIBLE : View.GONE);
        }
        recordingStopped = !recordingStopped;
    }

    @OnClick(R.id.close_button)
    public void closeRecorderClicked() {
        countClickAndMaybeShowAd();
        setRecordMode(false);
    }

    @OnClick(R.id.repeat_one_btn)
    public void onRepeatOneBtClick(View view) {
        countClickAndMaybeShowAd();
        if (repeatOne) {
            disableRepeatOne();
        } else {
            enableRepeatOne();
        }
    }

    @OnClick(R.id.previous_caption)
    public void preveousCaptionClicked() {
        countClickAndMaybeShowAd();
        // While recording the caption cannot change, so the toast is shown instead.
        if (!recordingStopped) {
            Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
        } else {
            if (recordPlayer != null && recordPlayer.isPlaying()) {
                recordPlayer.stop();
            }
            // The recording belongs to the old caption, so the replay button hides until a new one
            // is made.
            hasRecording = false;
            moveToPreviousCaption();
            updateCaptionIndicator();
            playVideo();
        }

    }

    @OnClick(R.id.next_caption)
    public void nextCaptionClicked() {
        countClickAndMaybeShowAd();
        if (!recordingStopped) {
            Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
        } else {
            if (recordPlayer != null && recordPlayer.isPlaying()) {
                recordPlayer.stop();
            }
            hasRecording = false;
            moveToNextCaption();
            updateCaptionIndicator();
            playVideo();
        }
    }

    private void updateCaptionIndicator() {
        if (captionIndex < englishCaptions.getCaptions().size() && captionIndex >= 0) {
            // The index is shown zero-based, so the first of 40 captions reads "0 / 40".
            currentCaptionIndexRecordTv.setText(String.valueOf(captionIndex) + " / " + String.valueOf(englishCaptions.getCaptions().size()));
            currentRecorderCaptionTv.setText(NEWLINE_PATTERN.matcher(englishCaptions.getCaptions().get(captionIndex).getText())
                    .replaceAll(Matcher.quoteReplacement(" ")));

            if (hasRecording) {
                playRecoredFileButton.setVisibility(View.VISIBLE);
            } else {
                playRecoredFileButton.setVisibility(View.GONE);
            }
        } else {
            // An out-of-range index resets to 0 without changing the text shown.
            captionIndex = 0;
        }

    }

    public void playVideo() {
        // Playback is refused while recording so the video's sound stays out of the file.
        if (recordMode && !recordingStopped) {
            Toast.makeText(this, "Recording...", Toast.LENGTH_SHORT).show();
        } else {
            handler.post(sentenceAdvancer);
            handler.post(progressUpdater);
            mVideoView.start();
            playPauseBtnIv.setImageResource(R.drawable.ic_action_playback_pause);
        }
    }

    private class RecordCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playRecoredFileButton.setImageResource(R.drawable.ic_recording_play);
            recordPlaybackStopped = true;
        }
    }

    @OnClick(R.id.play_recorded_file_button)
    public void onPlayRecoredFileButotnClicked() {
        // The flag is read before it is flipped: when stopped, the clip starts, the pause icon
        // shows and the flag becomes false.
        setRecordPlaybackActive(recordPlaybackStopped);
        updateRecordPlayIcon(recordPlaybackStopped);
        recordPlaybackStopped = !recordPlaybackStopped;
    }

    @OnClick(R.id.noInternetFoundButton)
    public void reloadButtonClick(View view) {
        // The unavailable screen's button closes the activity; the no-connection screen's button
        // relaunches the same intent as a fresh start.
        if (talkUnavailable) {
            finish();
        } else {
            getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(getIntent());
        }
    }

    @OnClick(R.id.downloadOfflineBt)
    public void downloadOfflineClicked(View view) {
        countClickAndMaybeShowAd();
        // One button both adds and removes: with a copy or a running download it cancels and
        // deletes, otherwise it asks for storage permission or starts.
        if (downloaded || downloadInProgress) {
            cancelDownload();
            deleteOfflineContent();
            downloadDeleteOfflineBtIV.setImageResource(R.drawable.ic_cloud_download);
        } else {

            if (ContextCompat.checkSelfPermission(this
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            ) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 113);
            } else {
                startDownloadIfOnline();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 113 is the storage request from the download paths.
            case 113: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DisplayUtils.setStoragePermissionGranted(this, true);
                    startDownloadIfOnline();

                } else {
                    Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Code 200 is the microphone request from onRecordModeClicked; granting enters record
            // mode directly.
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRecordMode(true);
                }

                else {
                    Toast.makeText(this, "Permissions Denied to record audio", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default: {}
        }
    }


    public void moveCacheToFiles() {


        // Moves both subtitle files from cache to app storage under the same hashCode names, so
        // loadCaptions finds them once the talk counts as downloaded.
        String engSubUrl = buildSubtitleUrl(27);
        String laSubUrl = buildSubtitleUrl(this.languageIndex);
        File cacheFile = new File(getCacheDir() + "/" + engSubUrl.hashCode());
        File filesFile = new File(getFilesDir() + "/" + engSubUrl.hashCode());
        // renameTo just returns false when a file is missing, so a subtitle never fetched is
        // skipped.
        cacheFile.renameTo(filesFile);

        cacheFile = new File(getCacheDir() + "/" + laSubUrl.hashCode());
        filesFile = new File(getFilesDir() + "/" + laSubUrl.hashCode());
        cacheFile.renameTo(filesFile);

    }

    /**
     * Needs a loaded talk; the language part comes from PlaybackSpeeds.LANGUAGE_CODES at langIdx.
     */
    public String buildSubtitleUrl(int langIdx) {
        return "https://www.ted.com/talks/subtitles/id/" + talk.getId() + "/lang/" + PlaybackSpeeds.LANGUAGE_CODES[langIdx];
    }

    private class SelectionCheckRunnable implements Runnable {
        private final TextView textView;

        public SelectionCheckRunnable(TextView textView) {

            this.textView = textView;
        }

        @Override
        public void run() {
            // Both ends at -1 means the long click made no selection.
            if (textView.getSelectionStart() == -1 && textView.getSelectionEnd() == -1) {
                if (englishFragment == null) return;
                englishFragment.onLongClickEventFinished();

            }


        }
    }
}
