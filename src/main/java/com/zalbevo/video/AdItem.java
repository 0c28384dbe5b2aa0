package com.zalbevo.video;

/**
 * One interstitial ad: its creative for each orientation, the names they are saved under, and
 * the link a click opens.
 */
class AdItem {
    String landscapeUrl;
    String portraitUrl;
    /**
     * The url's last path segment, e.g. "b.mp4" from ".../a/b.mp4".
     */
    String landscapeFileName;
    String portraitFileName;
    String link;
}
