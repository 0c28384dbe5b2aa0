/*
 * Puts an IndepententWebViewFragment in its content and, when it is finally closed, tells the
 * manager so the saved ad is deleted.
 */
package com.evtatro.android_independent_video_sdk.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.evtatro.android_independent_video_sdk.IndependentVideoManager;

/**
 * Shows the saved video ad's page; when it closes, the ad is used up.
 */
public class DvxVideoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the saved state, so the fragment is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IndepententWebViewFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed for a configuration change, so a
        // rotation does not use the ad up.
        if (isFinishing()) {
            IndependentVideoManager.newInstance().videoClosed(this);
        }
    }
}
