package adserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main thread's posted work until the condition holds, as the device would. */
public final class Await {
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, then drains the main looper every 10 ms so posted callbacks
        // run, giving up after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
