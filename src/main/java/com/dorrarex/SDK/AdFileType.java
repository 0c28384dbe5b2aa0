/*
 * Tells an ad's video, end card and splash image files apart.
 */
package com.dorrarex.SDK;

public enum AdFileType {
    FILE_AD_VIDEO_TYPE,
    FILE_AD_ENDCARD_TYPE,
    FILE_AD_SPLASHIMG_TYPE
}
