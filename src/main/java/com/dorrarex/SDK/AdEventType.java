package com.dorrarex.SDK;

/**
 * What the ad reports to the SDK; the code that crosses the binder is the ordinal.
 */
public enum AdEventType {
    /**
     * Declaration order is the wire code (Play 0 … Share 7), so reordering entries changes what
     * sent codes mean.
     */
    AD_EVENT_TYPE_Play,
    AD_EVENT_TYPE_Mute,
    AD_EVENT_TYPE_UnMute,
    AD_EVENT_TYPE_Finished,
    AD_EVENT_TYPE_Skip,
    AD_EVENT_TYPE_Close,
    AD_EVENT_TYPE_Action,
    AD_EVENT_TYPE_Share;

    public int getValue() {
        return ordinal();
    }

    public static AdEventType fromCode(int code) {
        // A code outside 0..7 throws ArrayIndexOutOfBoundsException.
        return values()[code];
    }
}
