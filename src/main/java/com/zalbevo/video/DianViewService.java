package com.zalbevo.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Gets the creatives of the kept interstitial ads that are not on disk yet, then stops.
 */
public class DianViewService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        AdList list = AdListParser.parse(PrefsUtil.getString(this, "interstitial_list", ""));
        // stopSelf(startId) stops the service only if no later start has come in meanwhile.
        AdRequester.fetchCreatives(this, list, new Runnable() {
            @Override
            public void run() {
                stopSelf(startId);
            }
        });
        // Not restarted after being killed; the next start reads the kept list again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
