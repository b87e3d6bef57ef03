/*
 * Single callback that showInfoDialog calls once its dialog has been dismissed.
 */
package com.eldanix.videos.utils;

/**
 * Told when a dialog of DialogUtils has closed.
 */
public interface DialogCallback {
    void onDialogClosed();
}
