package com.zalbevo.video;

/**
 * How a video ad's play went.
 */
public interface DianViewVideoPlayListener {

    /**
     * An early close gives skip, award failure, then close; a finished play gives award success,
     * and close once closed.
     */
    void onVideoPlaySuccess();

    void onVideoPlaySkip();

    void onVideoPlayFail();

    void onVideoPlayAwardSuccess();

    void onVideoPlayAwardFail();

    void onVideoPlayClose();
}
