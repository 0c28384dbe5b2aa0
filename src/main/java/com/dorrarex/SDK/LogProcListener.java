/*
 * Callback receiving log messages along with a numeric log level.
 */
package com.dorrarex.SDK;

public interface LogProcListener {

    void onLogMessage(String s, int logLevel);
}
