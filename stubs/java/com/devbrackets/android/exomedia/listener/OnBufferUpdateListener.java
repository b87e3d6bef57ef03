// Stand-in for ExoMedia 4's OnBufferUpdateListener (that version is not served here).
package com.devbrackets.android.exomedia.listener;

/**
 * Reports how much of the media is buffered, in percent.
 */
public interface OnBufferUpdateListener {

    void onBufferingUpdate(int percent);
}
