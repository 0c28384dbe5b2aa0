package com.dorrarex.SDK;

import java.util.Map;

/**
 * The SDK as the app sees it: the ad's reported events reach the app's EventListener.
 */
public final class Dorrarex {
    private static final Dorrarex instance = new Dorrarex();

    /**
     * There is one listener and one placement at a time, and a later setEventListener replaces
     * both.
     */
    private EventListener eventListener;
    private String placementId;
    private boolean completed;
    private boolean skipped;

    public static Dorrarex sharedInstance() {
        return instance;
    }

    public void setEventListener(String placementId, EventListener listener) {
        this.placementId = placementId;
        this.eventListener = listener;
    }

    /**
     * Play starts an ad, Finished and Skip are remembered, and Close ends it with both flags and
     * clears them for the next ad.
     */
    public void adEventReport(AdEventType type, float value) {
        // Every event is logged, including those the switch ignores.
        Logger.info("Dorrarex", "ad event %s: %s", type, value);
        switch (type) {
            case AD_EVENT_TYPE_Play:
                // Play resets both flags, so Finished or Skip from an ad that never sent Close do
                // not carry over.
                completed = false;
                skipped = false;
                if (eventListener != null) {
                    eventListener.onAdStart(placementId);
                }
                break;
            case AD_EVENT_TYPE_Finished:
                completed = true;
                break;
            case AD_EVENT_TYPE_Skip:
                skipped = true;
                break;
            case AD_EVENT_TYPE_Close:
                if (eventListener != null) {
                    // The flags report every Finished or Skip since the last Play or Close.
                    eventListener.onAdEnd(placementId, completed, skipped);
                }
                completed = false;
                skipped = false;
                break;
            default:
                break;
        }
    }

    public void notifyShareSuccess(Map<String, String> share) {
        Logger.info("Dorrarex", "share success: %s", share);
    }
}
