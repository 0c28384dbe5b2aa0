/*
 * Lets a fragment react to a new Configuration handed to it.
 */
package com.dorrarex.SDK;

import android.content.res.Configuration;

public interface ConfigurationListener {

    void onConfigurationChanged(Configuration newConfig);
}
