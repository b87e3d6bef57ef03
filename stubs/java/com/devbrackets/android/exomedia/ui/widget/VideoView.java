// Stand-in for ExoMedia 4's VideoView (that version is not served here): a surface and a preview
// image, with playback handed on to the platform's android.media.MediaPlayer through AudioPlayer.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Plays a video on a SurfaceView. A preview image lies over it until playback starts.
 */
public class VideoView extends FrameLayout {

    private final AudioPlayer player;
    private final ImageView previewImageView;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        player = new AudioPlayer(context);

        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewImageView = new ImageView(context);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImageView.setVisibility(GONE);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        player.setDataSource(Uri.parse(path));
    }

    /** Shows the drawable over the video until playback starts. */
    public void setPreviewImage(int resourceId) {
        previewImageView.setImageResource(resourceId);
        previewImageView.setVisibility(VISIBLE);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
        player.setOnBufferUpdateListener(listener);
    }

    public void start() {
        previewImageView.setVisibility(GONE);
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long milliseconds) {
        player.seekTo(milliseconds);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    /** Plays again from the beginning. */
    public void restart() {
        previewImageView.setVisibility(GONE);
        player.restart();
    }

    /** Stops playback and drops the source; setVideoPath can set a new one. */
    public void reset() {
        // Here reset releases the player exactly as release does, unlike ExoMedia's VideoView,
        // where reset only stops playback and clears the current media.
        player.release();
    }

    public void release() {
        player.release();
    }
}
