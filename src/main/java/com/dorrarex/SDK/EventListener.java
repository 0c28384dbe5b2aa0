/*
 * Callback contract for ad playability changes, ad start and end, and unavailable ads.
 */
package com.dorrarex.SDK;

public interface EventListener {

    void onAdPlayableChanged(boolean playable);

    void onAdStart(String s);

    void onAdEnd(String placementId, boolean completed, boolean skipped);

    void onAdUnavailable(String s);
}
