/*
 * Checks that Logger sends each line to the app's listener with its Android log level and a "tag:
 * " prefix. A call without arguments keeps "%s" as written, while one with arguments is formatted.
 * An exception appends its stack trace after a newline. The Android log gets the message without
 * the prefix.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Test
    public void linesReachAndroidLogAndTheAppListenerWithTheirLevel() {
        List<String> heard = new ArrayList<>();
        Logger.setLogProcListener((line, level) -> heard.add(level + " " + line));
        Logger.info("Dorrarex", "task %s success.http://a");
        Logger.warn("Dorrarex", "retry %d", 2);
        Logger.logException("Dorrarex", "failed", new RuntimeException("boom"), new Object[0]);
        // Cleared before the assertions, so a failure cannot leave the static listener set for
        // other tests.
        Logger.setLogProcListener(null);

        // No arguments are passed, so the "%s" is not treated as a format.
        assertEquals(Log.INFO + " Dorrarex: task %s success.http://a", heard.get(0));
        assertEquals(Log.WARN + " Dorrarex: retry 2", heard.get(1));
        assertEquals(true, heard.get(2).startsWith(Log.ERROR + " Dorrarex: failed\njava.lang.RuntimeException: boom"));
        // Index 1 is the warn line, stored in the log under its tag without the "Dorrarex: "
        // prefix.
        assertEquals("retry 2", ShadowLog.getLogsForTag("Dorrarex").get(1).msg);
    }
}
