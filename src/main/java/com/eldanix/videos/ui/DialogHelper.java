/*
 * Builds the dialogs that several talk screens share. The static methods each build a one-off
 * dialog and report back only through the listener passed in. The text-size dialog previews each
 * change live and puts the old size back if the user leaves without OK. The progress dialog is the
 * one piece of instance state: each helper holds at most one, and showProgress and hideProgress
 * must be called on the same helper.
 */
package com.eldanix.videos.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.eldanix.videos.engvideos.R;
import com.eldanix.videos.utils.DisplayUtils;

import java.util.Locale;

/**
 * Small dialogs shared by the talk screens: premium unlock, text size, repeat pause and the
 * loading progress.
 */
public class DialogHelper {

    /** Text scale range of the size dialog: 0.8 to 2.0 in steps of 0.1. */
    private static final float MIN_SCALE = 0.8f;
    private static final float SCALE_STEP = 0.1f;
    /**
     * 12 steps of 0.1 from 0.8 reach 0.8 + 1.2 = 2.0 at the bar's maximum.
     */
    private static final int SCALE_STEPS = 12;

    /**
     * Only the most recent dialog from showProgress is held here; hideProgress dismisses it but
     * does not clear the reference.
     */
    private ProgressDialog progressDialog;

    public interface DialogDismissListener {
        void onDismiss();
    }

    /**
     * onTextSizeChanged runs while the bar moves; onTextSizeConfirmed once on OK.
     */
    public interface TextSizeListener {
        void onTextSizeChanged(float scale);

        void onTextSizeConfirmed(float scale);
    }

    public interface DurationListener {
        void onDurationSet(int seconds);
    }

    /**
     * Tells that the sentence needs the premium upgrade. The listener runs whenever the dialog
     * goes away (OK or back).
     */
    public static void showUnlockDialog(Context context, final DialogDismissListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_unlock_title)
                .setMessage(R.string.dialog_unlock_message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // listener must not be null, since it is called with no check on every
                        // dismissal.
                        listener.onDismiss();
                    }
                })
                .show();
    }

    /**
     * Text size (captionSize false) starts at the stored scale and stores the choice on OK;
     * caption size starts at 1.0 and stores nothing. Leaving without OK puts the start scale back.
     */
    public static void showTextSizeDialog(final Context context, boolean nightMode, final boolean captionSize,
                                          final TextSizeListener listener) {
        final float startScale = captionSize ? 1.0f : DisplayUtils.getTextSizeScale(context);
        // One-element arrays act as mutable holders, so the anonymous listeners below can update
        // and read the current scale and whether OK was pressed.
        final float[] scale = {startScale};
        final boolean[] confirmed = {false};

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 24 dp converted to pixels, for example 72 px at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        final TextView valueTv = new TextView(context);
        valueTv.setGravity(Gravity.CENTER);
        valueTv.setText(formatScale(startScale));
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(SCALE_STEPS);
        // The bar position is worked back from the scale: 1.5 gives (1.5 - 0.8) / 0.1 = 7.
        seekBar.setProgress(Math.round((startScale - MIN_SCALE) / SCALE_STEP));
        content.addView(valueTv);
        content.addView(seekBar);
        if (nightMode) {
            content.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_gray_90));
            valueTv.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        // The change listener is attached after the starting progress is set, so setting the start
        // position does not call onTextSizeChanged.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress 7 gives 0.8 + 7 * 0.1 = 1.5; each bar step, whether from the user or
                // not, is previewed through the listener.
                scale[0] = MIN_SCALE + progress * SCALE_STEP;
                valueTv.setText(formatScale(scale[0]));
                listener.onTextSizeChanged(scale[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        new AlertDialog.Builder(context)
                .setTitle(captionSize ? R.string.dialog_caption_size_title : R.string.dialog_text_size_title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set here, before the dismissal that follows OK, so the
                        // dismiss listener keeps the chosen size instead of restoring the old one.
                        confirmed[0] = true;
                        if (!captionSize) {
                            DisplayUtils.setTextSizeScale(context, scale[0]);
                        }
                        listener.onTextSizeConfirmed(scale[0]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel, back or a touch outside restores the start scale, but only when
                        // the bar was actually moved away from it.
                        if (!confirmed[0] && scale[0] != startScale) {
                            listener.onTextSizeChanged(startScale);
                        }
                    }
                })
                .show();
    }

    /**
     * Picks a whole number of seconds, 0 to 10, starting at seconds; OK hands it to the listener.
     */
    public static void showDurationDialog(Context context, int seconds, final DurationListener listener) {
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(10);
        // The picker shows 0 to 10; the caller's seconds is passed in as the starting value.
        picker.setValue(seconds);
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_duration_title)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener runs only on OK; Cancel or back leaves the caller's value
                        // as it was.
                        listener.onDurationSet(picker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows the loading dialog. Back cancels it, and then a context that is a
     * DialogDismissListener gets onDismiss; hideProgress does not call it.
     */
    public void showProgress(final Context context) {
        // Dismisses any dialog from an earlier call first, so this helper never leaves one showing
        // whose reference has been lost.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(context.getString(R.string.dialog_loading));
        progressDialog.setCancelable(true);
        // With touch outside disabled, only back cancels the dialog, and so only back reaches the
        // cancel listener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof DialogDismissListener) {
                    ((DialogDismissListener) context).onDismiss();
                }
            }
        });
        progressDialog.show();
    }

    public void hideProgress() {
        // Safe before any showProgress call, and repeat calls do nothing once the dialog is no
        // longer showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private static String formatScale(float scale) {
        // Locale.US keeps the dot as the decimal mark on every device: 1.5 gives "1.5x".
        return String.format(Locale.US, "%.1fx", scale);
    }
}
