package com.zalbevo.video;

import java.util.List;

/**
 * The ad server's answer: status 1 with the ads, or another status with its message.
 */
class AdList {
    /**
     * Status 1 marks success, and the parser gives 0 for unreadable input. ads is never null from
     * the parser.
     */
    private final int status;
    private final String message;
    private final List<AdItem> ads;

    AdList(int status, String message, List<AdItem> ads) {
        this.status = status;
        this.message = message;
        this.ads = ads;
    }

    int getStatus() {
        return status;
    }

    String getMessage() {
        return message;
    }

    List<AdItem> getAds() {
        return ads;
    }
}
