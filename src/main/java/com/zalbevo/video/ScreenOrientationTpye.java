/*
 * How an ad is shown: DianViewActivity follows the sensor for AUTO, and InterstitialDialog uses
 * portrait creatives for it.
 */
package com.zalbevo.video;

public enum ScreenOrientationTpye {
    AUTO,
    LANDSCAPE,
    PORTRAIT
}
