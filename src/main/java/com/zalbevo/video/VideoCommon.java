package com.zalbevo.video;

/**
 * What the video SDK answers an init with.
 */
public class VideoCommon {
}
