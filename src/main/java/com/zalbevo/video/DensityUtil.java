/*
 * Converts dp to whole pixels, rounding to the nearest: 10dp at density 2.75 gives (int)(27.5 +
 * 0.5) = 28.
 */
package com.zalbevo.video;

import android.content.Context;

final class DensityUtil {

    static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
