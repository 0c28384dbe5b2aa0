package com.evtatro.android_independent_video_sdk;

/**
 * What the manager tells of the video ad's load, play and close, on the main thread.
 */
public interface IndependentVideoListener {

    void videoDidStartLoad();

    /**
     * False when the server answered 404, meaning no ad rather than a failure.
     */
    void videoDidFinishLoad(boolean isVideoAvailable);

    /**
     * errcode is the caught exception's text.
     */
    void videoDidLoadError(String errcode);

    void videoVailable(IndependentVideoAvailableState state);

    void videoWillPresent();

    void videoCompletePlay();

    void videoPlayError(String errcode);

    void videoDidClosed();
}
