/*
 * Singleton returning a fixed retry count of 3 for downloads and end cards.
 */
package com.dorrarex.SDK;

public final class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public int getDownloadRetryCount() {
        return 3;
    }

    public int getEndcardRetryCount() {
        return 3;
    }
}
