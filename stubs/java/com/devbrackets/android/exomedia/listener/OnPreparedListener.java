// Stand-in for ExoMedia 4's OnPreparedListener (that version is not served here).
package com.devbrackets.android.exomedia.listener;

/**
 * Called when the media is ready to play.
 */
public interface OnPreparedListener {

    void onPrepared();
}
