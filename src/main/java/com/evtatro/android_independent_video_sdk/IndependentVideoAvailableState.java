/*
 * Where the video ad stands: being saved, saved, or none offered.
 */
package com.evtatro.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading,
    VideoStateFinishedCache,
    VideoStateNoExist
}
