/*
 * Ties TalkDetailsFragImpActivity's view fields and click handlers to the inflated layout given as
 * source. The constructor resolves every id, casting each view into the activity's field, and on
 * clickable views installs a debouncing listener that forwards to the activity's handler; a few
 * handlers receive the clicked view, the rest take no argument. The layout must already be
 * inflated when this runs, because any missing or mistyped id throws. unbind undoes the work
 * exactly once, nulling every bound field and removing every listener set here.
 */
package com.eldanix.videos.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.eldanix.videos.engvideos.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Connects the activity's annotated fields and click methods to views in the inflated layout.
 * The listeners that setupViews sets in code (first play, previous, play/pause, next) are not
 * bound here.
 */
public class TalkDetailsFragImpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks these bindings as cleared.
   */
  private TalkDetailsFragImpActivity target;

  /**
   * Clicked views are kept so unbind can detach their listeners.
   */
  private View noInternetFoundButtonView;

  private View controlBarExpandView;

  private View repeatOneBtView;

  private View controlBarBt_2_2View;

  private View controlBarBt_2_1View;

  private View recordPauseButtonView;

  private View nextCaptionRecordIvView;

  private View previousCaptionRecordIvView;

  private View playRecoredFileButtonView;

  private View downloadDeleteOfflineBtIVView;

  private View controlBarBt_2_3View;

  private View controlBarBt_2_4View;

  private View controlBarBt_1View;

  private View controlBarBt_2View;

  private View controlBarBt_3View;

  private View closeButtonView;

  /**
   * source is the view tree searched for every id; target receives the views and click calls.
   */
  public TalkDetailsFragImpActivity_ViewBinding(final TalkDetailsFragImpActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type; the quoted field
    // name appears in that error.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_play_activity_video_view, "field 'mVideoView'", VideoView.class);
    target.thumbnaiIv = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'thumbnaiIv'", ImageView.class);
    target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.current_timeTv, "field 'mCurrentTime'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'mDuration'", TextView.class);
    target.mProgressSb = Utils.findRequiredViewAsType(source, R.id.progressSb, "field 'mProgressSb'", SeekBar.class);
    target.mTimeTextTv1 = Utils.findRequiredViewAsType(source, R.id.timeTextTv1, "field 'mTimeTextTv1'", TextView.class);
    target.mTimeTextTv2 = Utils.findRequiredViewAsType(source, R.id.timeTextTv2, "field 'mTimeTextTv2'", TextView.class);
    // Play/pause, first play, previous and next are bound as fields only, so their click behavior
    // comes from the activity's own code.
    target.playPauseBtnIv = Utils.findRequiredViewAsType(source, R.id.play_pause_btn_iv, "field 'playPauseBtnIv'", ImageView.class);
    target.firstPlayBtnIv = Utils.findRequiredViewAsType(source, R.id.first_play_btn_iv, "field 'firstPlayBtnIv'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.video_controler_background, "field 'controlLayout'", LinearLayout.class);
    target.prevBtnIv = Utils.findRequiredViewAsType(source, R.id.prev_btn_iv, "field 'prevBtnIv'", ImageView.class);
    target.nextBtnIv = Utils.findRequiredViewAsType(source, R.id.next_btn_iv, "field 'nextBtnIv'", ImageView.class);
    // The download progress bar is bound as a plain field; its state is set by the activity.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'mProgressBar'", ProgressBar.class);
    // The no-connection body, header, logo, button and container are bound separately, so the
    // activity can fill or show each one on its own.
    target.noInternetFoundBody = Utils.findRequiredViewAsType(source, R.id.noInternetFoundBody, "field 'noInternetFoundBody'", TextView.class);
    target.noInternetFoundHeader = Utils.findRequiredViewAsType(source, R.id.noInternetFoundHeader, "field 'noInternetFoundHeader'", TextView.class);
    target.noInternetFoundLogo = Utils.findRequiredViewAsType(source, R.id.noInternetFoundLogo, "field 'noInternetFoundLogo'", ImageView.class);
    // The view is looked up once, kept untyped for its listener, then cast into the activity's
    // field, so field and listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.noInternetFoundButton, "field 'noInternetFoundButton' and method 'reloadButtonClick'");
    target.noInternetFoundButton = Utils.castView(view, R.id.noInternetFoundButton, "field 'noInternetFoundButton'", TextView.class);
    noInternetFoundButtonView = view;
    // The debouncing listener drops rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The reload handler receives the clicked view.
        target.reloadButtonClick(v);
      }
    });
    target.noInternetFound = Utils.findRequiredViewAsType(source, R.id.noInternetFound, "field 'noInternetFound'", RelativeLayout.class);
    target.thumbCourtesyIv = Utils.findRequiredViewAsType(source, R.id.thumbCourtesy, "field 'thumbCourtesyIv'", ImageView.class);
    target.controlBar = Utils.findRequiredViewAsType(source, R.id.control_bar, "field 'controlBar'", LinearLayout.class);
    target.extraControlBar = Utils.findRequiredViewAsType(source, R.id.extra_control_bar, "field 'extraControlBar'", LinearLayout.class);
    // The expand view is a RelativeLayout used as a button; its handler takes no argument.
    view = Utils.findRequiredView(source, R.id.control_bar_expand, "field 'controlBarExpand' and method 'onControlBarExpandClicked'");
    target.controlBarExpand = Utils.castView(view, R.id.control_bar_expand, "field 'controlBarExpand'", RelativeLayout.class);
    controlBarExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onControlBarExpandClicked();
      }
    });
    // The expand icon is a separate field from its clickable container, so a tap on the container
    // reaches onControlBarExpandClicked.
    target.imageControlBarExpand = Utils.findRequiredViewAsType(source, R.id.image_control_bar_expand, "field 'imageControlBarExpand'", ImageView.class);
    // The repeat-one handler is one of the few that receive the clicked view.
    view = Utils.findRequiredView(source, R.id.repeat_one_btn, "field 'repeatOneBt' and method 'onRepeatOneBtClick'");
    target.repeatOneBt = Utils.castView(view, R.id.repeat_one_btn, "field 'repeatOneBt'", ImageView.class);
    repeatOneBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRepeatOneBtClick(v);
      }
    });
    // Tapping this layout calls onHighlightClicked with no argument.
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_2, "field 'controlBarBt_2_2' and method 'onHighlightClicked'");
    target.controlBarBt_2_2 = Utils.castView(view, R.id.controlBarBt_2_2, "field 'controlBarBt_2_2'", LinearLayout.class);
    controlBarBt_2_2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHighlightClicked();
      }
    });
    // Tapping this layout calls onNightModeClicked with no argument.
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_1, "field 'controlBarBt_2_1' and method 'onNightModeClicked'");
    target.controlBarBt_2_1 = Utils.castView(view, R.id.controlBarBt_2_1, "field 'controlBarBt_2_1'", LinearLayout.class);
    controlBarBt_2_1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNightModeClicked();
      }
    });
    // The record/pause button calls onRecordButtonClicked; the caption views bound next are fields
    // only.
    view = Utils.findRequiredView(source, R.id.record_pause_button, "field 'recordPauseButton' and method 'onRecordButtonClicked'");
    target.recordPauseButton = Utils.castView(view, R.id.record_pause_button, "field 'recordPauseButton'", ImageView.class);
    recordPauseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordButtonClicked();
      }
    });
    target.currentRecorderCaptionTv = Utils.findRequiredViewAsType(source, R.id.recorder_caption_tv, "field 'currentRecorderCaptionTv'", TextView.class);
    target.currentCaptionIndexRecordTv = Utils.findRequiredViewAsType(source, R.id.current_caption_index, "field 'currentCaptionIndexRecordTv'", TextView.class);
    // Next and previous caption buttons call handlers that take no argument.
    view = Utils.findRequiredView(source, R.id.next_caption, "field 'nextCaptionRecordIv' and method 'nextCaptionClicked'");
    target.nextCaptionRecordIv = Utils.castView(view, R.id.next_caption, "field 'nextCaptionRecordIv'", ImageView.class);
    nextCaptionRecordIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextCaptionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous_caption, "field 'previousCaptionRecordIv' and method 'preveousCaptionClicked'");
    target.previousCaptionRecordIv = Utils.castView(view, R.id.previous_caption, "field 'previousCaptionRecordIv'", ImageView.class);
    previousCaptionRecordIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.preveousCaptionClicked();
      }
    });
    // The play-recording handler takes no argument.
    view = Utils.findRequiredView(source, R.id.play_recorded_file_button, "field 'playRecoredFileButton' and method 'onPlayRecoredFileButotnClicked'");
    target.playRecoredFileButton = Utils.castView(view, R.id.play_recorded_file_button, "field 'playRecoredFileButton'", ImageView.class);
    playRecoredFileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayRecoredFileButotnClicked();
      }
    });
    // The id is downloadOfflineBt but the field is downloadDeleteOfflineBtIV; its handler receives
    // the clicked view.
    view = Utils.findRequiredView(source, R.id.downloadOfflineBt, "field 'downloadDeleteOfflineBtIV' and method 'downloadOfflineClicked'");
    target.downloadDeleteOfflineBtIV = Utils.castView(view, R.id.downloadOfflineBt, "field 'downloadDeleteOfflineBtIV'", ImageView.class);
    downloadDeleteOfflineBtIVView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadOfflineClicked(v);
      }
    });
    // Layout containers are bound as fields only, with no listeners.
    target.rootContentViewLV = Utils.findRequiredViewAsType(source, R.id.rootContentView, "field 'rootContentViewLV'", LinearLayout.class);
    target.recorderBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.recorder_layout_bg, "field 'recorderBackgroundLayout'", RelativeLayout.class);
    target.bottomFragmentBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.bottom_fragment_layout_bg, "field 'bottomFragmentBackgroundLayout'", LinearLayout.class);
    target.slidingTabsBg = Utils.findRequiredViewAsType(source, R.id.sliding_tabs_bg, "field 'slidingTabsBg'", LinearLayout.class);
    // From here on the views are bound for clicks only; the activity has no field for them, and
    // each handler takes no argument.
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_3, "method 'onScriptClicked'");
    controlBarBt_2_3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScriptClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_2_4, "method 'onTextSizeClicked'");
    controlBarBt_2_4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTextSizeClicked();
      }
    });
    // controlBarBt_1 opens active listening and controlBarBt_2 opens repeat listening.
    view = Utils.findRequiredView(source, R.id.controlBarBt_1, "method 'onActiveListeningClicked'");
    controlBarBt_1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActiveListeningClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.controlBarBt_2, "method 'onRepeatListeningClicked'");
    controlBarBt_2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRepeatListeningClicked();
      }
    });
    // controlBarBt_3 enters record mode and close_button leaves it.
    view = Utils.findRequiredView(source, R.id.controlBarBt_3, "method 'onRecordModeClicked'");
    controlBarBt_3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordModeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'closeRecorderClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRecorderClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the activity's fields can still be cleared after this.target is set to
    // null.
    TalkDetailsFragImpActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected after unbinding.
    target.mVideoView = null;
    target.thumbnaiIv = null;
    target.mCurrentTime = null;
    target.mDuration = null;
    target.mProgressSb = null;
    target.mTimeTextTv1 = null;
    target.mTimeTextTv2 = null;
    target.playPauseBtnIv = null;
    target.firstPlayBtnIv = null;
    target.viewPager = null;
    target.tabLayout = null;
    target.controlLayout = null;
    target.prevBtnIv = null;
    target.nextBtnIv = null;
    target.mProgressBar = null;
    target.noInternetFoundBody = null;
    target.noInternetFoundHeader = null;
    target.noInternetFoundLogo = null;
    // noInternetFoundButton and the other views that got listeners are nulled here as fields too;
    // their listeners are removed below.
    target.noInternetFoundButton = null;
    target.noInternetFound = null;
    target.thumbCourtesyIv = null;
    target.controlBar = null;
    target.extraControlBar = null;
    target.controlBarExpand = null;
    target.imageControlBarExpand = null;
    target.repeatOneBt = null;
    target.controlBarBt_2_2 = null;
    target.controlBarBt_2_1 = null;
    target.recordPauseButton = null;
    target.currentRecorderCaptionTv = null;
    target.currentCaptionIndexRecordTv = null;
    target.nextCaptionRecordIv = null;
    target.previousCaptionRecordIv = null;
    target.playRecoredFileButton = null;
    target.downloadDeleteOfflineBtIV = null;
    target.rootContentViewLV = null;
    target.recorderBackgroundLayout = null;
    target.bottomFragmentBackgroundLayout = null;
    target.slidingTabsBg = null;

    // Each kept view still holds a listener that references the activity; removing it ends that
    // link, and nulling the field drops this binding's own hold on the view.
    noInternetFoundButtonView.setOnClickListener(null);
    noInternetFoundButtonView = null;
    controlBarExpandView.setOnClickListener(null);
    controlBarExpandView = null;
    repeatOneBtView.setOnClickListener(null);
    repeatOneBtView = null;
    controlBarBt_2_2View.setOnClickListener(null);
    controlBarBt_2_2View = null;
    controlBarBt_2_1View.setOnClickListener(null);
    controlBarBt_2_1View = null;
    recordPauseButtonView.setOnClickListener(null);
    recordPauseButtonView = null;
    nextCaptionRecordIvView.setOnClickListener(null);
    nextCaptionRecordIvView = null;
    previousCaptionRecordIvView.setOnClickListener(null);
    previousCaptionRecordIvView = null;
    playRecoredFileButtonView.setOnClickListener(null);
    playRecoredFileButtonView = null;
    downloadDeleteOfflineBtIVView.setOnClickListener(null);
    downloadDeleteOfflineBtIVView = null;
    controlBarBt_2_3View.setOnClickListener(null);
    controlBarBt_2_3View = null;
    controlBarBt_2_4View.setOnClickListener(null);
    controlBarBt_2_4View = null;
    controlBarBt_1View.setOnClickListener(null);
    controlBarBt_1View = null;
    controlBarBt_2View.setOnClickListener(null);
    controlBarBt_2View = null;
    controlBarBt_3View.setOnClickListener(null);
    controlBarBt_3View = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
