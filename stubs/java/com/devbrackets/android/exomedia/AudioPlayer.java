// Stand-in for ExoMedia 4's AudioPlayer (that version is not served here): hands playback on to
// the platform's android.media.MediaPlayer.
package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;

import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays one media source with a MediaPlayer. Until the source is prepared, position and duration
 * read 0, and a seek, a speed or a start is remembered and applied once it is prepared.
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private MediaPlayer mediaPlayer;
    private SurfaceHolder display;
    private boolean prepared;
    private long pendingSeek = -1;
    /** Target of a seek still in progress: reported as the position, as ExoPlayer does. */
    private long seekingTo = -1;
    private boolean startWhenPrepared;
    private float playbackSpeed = 1f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferUpdateListener onBufferUpdateListener;

    /**
     * The context is ignored in this stub; ExoMedia's AudioPlayer uses it to create its underlying
     * player.
     */
    public AudioPlayer(Context context) {
    }

    /**
     * Releases any earlier source, hands the new one (as uri.toString()) to a new MediaPlayer
     * and starts preparing it.
     */
    public void setDataSource(Uri uri) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek >= 0) {
                    seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                seekingTo = -1;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferUpdateListener != null) {
                    onBufferUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        if (display != null) {
            mediaPlayer.setDisplay(display);
        }
        // A source that fails to open is only logged here, whereas ExoMedia's AudioPlayer reports
        // playback errors to an OnErrorListener.
        try {
            mediaPlayer.setDataSource(uri.toString());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // The source cannot be played; the player stays unprepared.
            Log.e(TAG, "Cannot open " + uri, e);
        }
    }

    /** Shows the video on the given surface (null: none); used by VideoView. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        onBufferUpdateListener = listener;
    }

    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        mediaPlayer.start();
        // A non-zero speed also starts a prepared MediaPlayer, so it is set only while playing.
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(long milliseconds) {
        if (prepared) {
            seekingTo = milliseconds;
            mediaPlayer.seekTo((int) milliseconds);
        } else {
            pendingSeek = milliseconds;
        }
    }

    public long getCurrentPosition() {
        if (prepared && seekingTo >= 0) {
            return seekingTo;
        }
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    /** Applies the speed now if playing; otherwise it is applied by the next start. */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** Plays again from the beginning. */
    public void restart() {
        seekTo(0);
        start();
    }

    /** Releases the MediaPlayer; a new source can be set afterwards. */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        pendingSeek = -1;
        seekingTo = -1;
        startWhenPrepared = false;
    }
}
