/*
 * Connects an ActiveDetailListeningActivity to its layout by finding each required view by id and
 * assigning it to the matching activity field. The play/pause image and speed text also get
 * debounced click listeners that call the activity's click handlers. unbind clears those fields
 * and listeners and may be called only once.
 */
package com.eldanix.videos.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.eldanix.videos.engvideos.R;

public class ActiveDetailListeningActivity_ViewBinding implements Unbinder {
  private ActiveDetailListeningActivity target;

  private View playPauseBtnIvView;

  private View playSpeedTvView;

  /**
   * Each lookup throws if the view is missing or has the wrong type; the error names the field and
   * method involved.
   */
  public ActiveDetailListeningActivity_ViewBinding(final ActiveDetailListeningActivity target,
      View source) {
    this.target = target;

    View view;
    target.mVideoViewBackground = Utils.findRequiredViewAsType(source, R.id.video_view_bg, "field 'mVideoViewBackground'", FrameLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", VideoView.class);
    view = Utils.findRequiredView(source, R.id.play_pause_btn_iv, "field 'playPauseBtnIv' and method 'onPlayPauseButtonClicked'");
    target.playPauseBtnIv = Utils.castView(view, R.id.play_pause_btn_iv, "field 'playPauseBtnIv'", ImageView.class);
    // The clickable views are kept here, so unbind can remove their listeners after the activity's
    // fields are nulled.
    playPauseBtnIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlayPauseButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.playSpeedTv, "field 'playSpeedTv' and method 'onPlaySpeedTvClicked'");
    target.playSpeedTv = Utils.castView(view, R.id.playSpeedTv, "field 'playSpeedTv'", TextView.class);
    playSpeedTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlaySpeedTvClicked();
      }
    });
    target.currentCaptionStatus = Utils.findRequiredViewAsType(source, R.id.current_caption_status, "field 'currentCaptionStatus'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ActiveDetailListeningActivity target = this.target;
    // A second call finds target already null and fails, which makes unbinding a one-time step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoViewBackground = null;
    target.mVideoView = null;
    target.playPauseBtnIv = null;
    target.playSpeedTv = null;
    target.currentCaptionStatus = null;
    target.viewPager = null;

    // Removing the listeners stops later clicks from reaching an activity whose views have been
    // cleared.
    playPauseBtnIvView.setOnClickListener(null);
    playPauseBtnIvView = null;
    playSpeedTvView.setOnClickListener(null);
    playSpeedTvView = null;
  }
}
