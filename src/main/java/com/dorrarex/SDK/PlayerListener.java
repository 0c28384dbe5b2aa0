package com.dorrarex.SDK;

/**
 * The video player's events; times are the play position in milliseconds.
 */
public interface PlayerListener {

    void onPlayerStart(int time);

    void onSoundMuteChanged(boolean isMute, int time);

    /**
     * On completion VideoFragment sends onAdFinished first, then onPlayerFinished.
     */
    void onAdFinished();

    void onPlayerFinished();

    void onPlayerSkip(int time);

    void onPlayerError(Error error);
}
