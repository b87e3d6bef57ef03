/*
 * Ties RepeatListeningActivity's view fields and click handlers to the inflated layout given as
 * source. The constructor resolves each id, stores the typed view in the activity's field, and on
 * clickable views installs a debouncing listener that forwards to the activity's handler with the
 * clicked view. The layout must already be inflated when this runs, since any missing id throws.
 * unbind undoes the work exactly once, nulling the activity's fields and removing the listeners.
 */
package com.eldanix.videos.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldanix.videos.engvideos.R;

/**
 * Connects the activity's annotated fields and click methods to views in the inflated layout.
 */
public class RepeatListeningActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks these bindings as cleared.
   */
  private RepeatListeningActivity target;

  /**
   * Clicked views are kept so unbind can detach their listeners.
   */
  private View playPauseBtnIvView;

  private View playSpeedTvView;

  private View previousBtnView;

  private View repeatDecreaseBtnView;

  private View repeatIncreaseBtnView;

  private View nextBtnView;

  /**
   * source is the view tree searched for every id; target receives the views and click calls.
   */
  public RepeatListeningActivity_ViewBinding(final RepeatListeningActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or has the wrong type; the quoted field
    // name appears in that error.
    target.mCurrentTime = Utils.findRequiredViewAsType(source, R.id.current_timeTv, "field 'mCurrentTime'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.durationTv, "field 'mDuration'", TextView.class);
    target.mProgressSb = Utils.findRequiredViewAsType(source, R.id.progressSb, "field 'mProgressSb'", SeekBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    // The view is looked up once, kept untyped for its listener, then cast into the activity's
    // field, so field and listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.play_pause_btn_iv, "field 'play_pause_btn_iv' and method 'playPause'");
    target.play_pause_btn_iv = Utils.castView(view, R.id.play_pause_btn_iv, "field 'play_pause_btn_iv'", ImageView.class);
    playPauseBtnIvView = view;
    // The debouncing listener drops rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler receives the clicked view itself.
        target.playPause(v);
      }
    });
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'statusTextView'", TextView.class);
    target.repeatCountTv = Utils.findRequiredViewAsType(source, R.id.repeatCountTv, "field 'repeatCountTv'", TextView.class);
    // Play speed is both a field and a click target, bound the same way as play/pause.
    view = Utils.findRequiredView(source, R.id.playSpeedTv, "field 'playSpeedTv' and method 'updatePlaySpeed'");
    target.playSpeedTv = Utils.castView(view, R.id.playSpeedTv, "field 'playSpeedTv'", TextView.class);
    playSpeedTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.updatePlaySpeed(v);
      }
    });
    // The switch is bound as a field only; no listener is set on it here.
    target.runningBackgroundBtn = Utils.findRequiredViewAsType(source, R.id.running_background_btn, "field 'runningBackgroundBtn'", SwitchCompat.class);
    // The previous, repeat and next buttons are bound for clicks only; the activity gets no field
    // for them.
    view = Utils.findRequiredView(source, R.id.previousBtn, "method 'previousBtClicked'");
    previousBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousBtClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeatDecreaseBtn, "method 'decreaseRepeatClicked'");
    repeatDecreaseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.decreaseRepeatClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.repeatIncreaseBtn, "method 'increaseRepeateClicked'");
    repeatIncreaseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.increaseRepeateClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'nextBtClicked'");
    nextBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextBtClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the activity's fields can still be cleared after this.target is set to
    // null.
    RepeatListeningActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be collected after unbinding.
    target.mCurrentTime = null;
    target.mDuration = null;
    target.mProgressSb = null;
    target.listView = null;
    target.play_pause_btn_iv = null;
    target.statusTextView = null;
    target.repeatCountTv = null;
    target.playSpeedTv = null;
    target.runningBackgroundBtn = null;

    // The kept views still hold listeners that reference the activity; removing them ends that
    // link.
    playPauseBtnIvView.setOnClickListener(null);
    playPauseBtnIvView = null;
    playSpeedTvView.setOnClickListener(null);
    playSpeedTvView = null;
    previousBtnView.setOnClickListener(null);
    previousBtnView = null;
    repeatDecreaseBtnView.setOnClickListener(null);
    repeatDecreaseBtnView = null;
    repeatIncreaseBtnView.setOnClickListener(null);
    repeatIncreaseBtnView = null;
    nextBtnView.setOnClickListener(null);
    nextBtnView = null;
  }
}
