/*
 * Builds the ad player in code: a black FrameLayout holding a VideoView, with Mute and Skip
 * buttons laid over its top corners. When the width and height arguments are both positive, the
 * VideoView measures itself to the largest size that keeps their ratio within the space offered.
 * The video's callbacks and the buttons all report to the PlayerListener, which must be set before
 * the video prepares or a button is pressed, since every one of them calls it without a null
 * check.
 */
package com.dorrarex.SDK;

import android.app.Fragment;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the ad video, fitted to its width and height when they are given, with a mute control and
 * a skip control that shows after the close time.
 */
public class VideoFragment extends Fragment implements ConfigurationListener {

    /**
     * What an activity that hosts this fragment is.
     */
    public interface Host {
    }

    private PlayerListener playerListener;
    private VideoView videoView;
    /**
     * Set in onPrepared and null before it, which is why the mute handler checks it.
     */
    private MediaPlayer player;
    /**
     * Starts false; each press of the Mute button flips it.
     */
    private boolean muted;

    /**
     * close_show_time is in seconds, and a width or height of 0 or less turns the size fitting
     * off.
     */
    public static VideoFragment newInstance(String url, String adType, int closeShowTime, int videoWidth, int videoHeight) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("close_show_time", closeShowTime);
        args.putInt("videoWidth", videoWidth);
        args.putInt("videoHeight", videoHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    private TextView addButton(FrameLayout root, String text, int gravity) {
        TextView button = new TextView(getActivity());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xAA333333);
        button.setPadding(24, 12, 24, 12);
        // Each button wraps its text and sits at the given gravity on top of the video, since
        // later children of a FrameLayout draw above earlier ones.
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int width = args.getInt("videoWidth");
        final int height = args.getInt("videoHeight");
        final FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(getActivity()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Without a positive size for both sides the VideoView measures itself as usual.
                if (width <= 0 || height <= 0) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    return;
                }
                // Example: an offered 1080 x 1920 with a 1280 x 720 video gives scales 0.84375 and
                // about 2.667; the smaller wins, so the view measures 1080 x 607. The spec sizes
                // are used whatever their mode.
                float scale = Math.min((float) MeasureSpec.getSize(widthMeasureSpec) / width, (float) MeasureSpec.getSize(heightMeasureSpec) / height);
                setMeasuredDimension((int) (width * scale), (int) (height * scale));
            }
        };
        // Gravity.CENTER centres the fitted video inside the black frame when its measured size is
        // smaller than the frame.
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        final TextView mute = addButton(root, "Mute", Gravity.TOP | Gravity.START);
        final TextView skip = addButton(root, "Skip", Gravity.TOP | Gravity.END);
        // Hidden until the delayed task posted from onPrepared shows it.
        skip.setVisibility(View.GONE);

        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                if (player != null) {
                    // setVolume takes left and right gains from 0 to 1, so muting sets both to 0.
                    player.setVolume(muted ? 0 : 1, muted ? 0 : 1);
                }
                mute.setText(muted ? "Unmute" : "Mute");
                // Reports the new state together with the play position in milliseconds.
                playerListener.onSoundMuteChanged(muted, videoView.getCurrentPosition());
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read before stopPlayback, which releases the player.
                int time = videoView.getCurrentPosition();
                videoView.stopPlayback();
                playerListener.onPlayerSkip(time);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so later mute presses can change the volume.
                player = mp;
                videoView.start();
                playerListener.onPlayerStart(videoView.getCurrentPosition());
                // The delay counts from prepare, not from view creation: a close_show_time of 5
                // shows Skip 5000 ms after playback starts.
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skip.setVisibility(View.VISIBLE);
                    }
                }, args.getInt("close_show_time") * 1000L);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion reports onAdFinished first and then onPlayerFinished, in that order.
                playerListener.onAdFinished();
                playerListener.onPlayerFinished();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playerListener.onPlayerError(new Error("video error " + what + ", " + extra));
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own, whose dismissal would also call the completion listener.
                return true;
            }
        });
        // The URI is set last, so every listener is in place before preparation begins.
        videoView.setVideoURI(Uri.parse(args.getString("url")));
        return root;
    }
}
