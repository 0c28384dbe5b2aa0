/*
 * Plays one video ad full screen on a black frame, with a Close label over the top end corner.
 * Progress is reported to the listener that DianViewVideo.playBuffer stored. The player's
 * prepared, completion and error callbacks and the two close paths, the label and back, share the
 * completed flag. Completion sets the flag, and a close reports a skip and a lost award only while
 * the flag is false. An error reports failure and finishes without the close callback.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays a video ad in the orientation asked (AUTO follows the sensor) and tells DianViewVideo's
 * play listener how it went; closing before the end is a skip without the award.
 */
public class DianViewActivity extends Activity {
    private DianViewVideoPlayListener listener;
    private boolean completed;
    VideoView videoView;
    TextView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the static that playBuffer set just before starting this activity. Every
        // callback below calls it without a null check, so it must be set before onCreate.
        listener = DianViewVideo.playListener;
        // A missing extra gives null, which falls through to the else branch and follows the
        // sensor, the same as AUTO.
        ScreenOrientationTpye orientation = (ScreenOrientationTpye) getIntent().getSerializableExtra("orientation");
        if (orientation == ScreenOrientationTpye.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (orientation == ScreenOrientationTpye.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // The video fills the frame and is centred. The close label is added after it, so it is
        // drawn on top.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton = new TextView(this);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(0xAA333333);
        closeButton.setPadding(24, 12, 24, 12);
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the file is prepared, and success is reported at that
                // point, before any frame has played through.
                videoView.start();
                listener.onVideoPlaySuccess();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Setting the flag before the award callback means a later close reports only
                // onVideoPlayClose.
                completed = true;
                listener.onVideoPlayAwardSuccess();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error reports failure and finishes directly, so neither skip, award fail nor
                // close is reported. Returning true tells VideoView the error is handled, so it
                // shows no error dialog of its own.
                listener.onVideoPlayFail();
                finish();
                return true;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The path is set last, after every listener is in place, so the prepared and error events
        // of this load reach them.
        videoView.setVideoPath(getIntent().getStringExtra("path"));
    }

    /**
     * Shared by the label and the back key. Before completion it reports skip, award fail, then
     * close. After completion it reports only close. It finishes in both cases.
     */
    private void close() {
        if (!completed) {
            listener.onVideoPlaySkip();
            listener.onVideoPlayAwardFail();
        }
        listener.onVideoPlayClose();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close instead of the default finish, so it is reported the same way as
        // the label.
        close();
    }
}
