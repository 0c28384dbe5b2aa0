/*
 * Runs a full-screen interstitial ad in which a video fragment plays first and an end-card
 * fragment then replaces it. Intent extras read in onCreate supply the video source, local
 * end-card paths, an orientation code and a close delay. Player callbacks build the end card and
 * post message 1 to a handler, which calls switchFragment on the main thread. switchFragment adds
 * or shows the end card and wires up its download, share and close buttons. Ad events and share
 * requests go to a service that is bound in onStart and unbound in onStop, and closing reports an
 * event and then kills the process.
 */
package com.dorrarex.SDK;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.dorrarex.SDK.service.DorrarexService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;

public class InterstitialFADActivity extends Activity implements ADFragment.Host, VideoFragment.Host {

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * nothing.
     */
    private final ActivityHandler handler = new ActivityHandler(this);
    private Fragment endCardFragment;
    private Fragment videoFragment;
    private int videoHeight;
    private int videoWidth;
    /**
     * Set on the first switchFragment call and never cleared, so repeated finish, skip or error
     * callbacks switch at most once.
     */
    private boolean switching;
    /**
     * Null until onServiceConnected runs; reportEvent and shareToService skip the call while it is
     * null, so events raised before the binding completes are dropped.
     */
    private RemoteService service;
    /**
     * True only while bindService has succeeded and no unbind has happened yet, so onStop and
     * exitProcess unbind at most once between them.
     */
    private boolean serviceBound = false;
    private String endCardUrl, iecZipUrl;
    /**
     * Read from the iecOrientionType extra: 1 selects sensor landscape, 2 selects sensor portrait,
     * and anything else leaves orientation unspecified once the end card shows.
     */
    private int orientationType;

    /**
     * Set in onAttachFragment so configuration changes can be passed on to the video fragment.
     */
    private ConfigurationListener attachedVideoFragment;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Logger.info("Dorrarex", "Service has connected.");
            // All later reportEvent and shareToService calls go through this proxy.
            service = RemoteService.AdCallback.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // service is not cleared here, so callers keep using the proxy obtained earlier.
            Logger.info("Dorrarex", "Service has disconnected.");
        }

    };

    private static class ActivityHandler extends Handler {
        final WeakReference<InterstitialFADActivity> activityRef;

        ActivityHandler(InterstitialFADActivity ctx) {
            activityRef = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("ContentValues", "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                // Message 1 is posted by the player callbacks and is the only code that triggers a
                // fragment switch; every other code goes only to the superclass.
                case 1:
                    if (activityRef != null) {
                        InterstitialFADActivity f = activityRef.get();
                        if (f != null) {
                            f.switchFragment();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sends one event code with a float payload, such as a playback time; a RemoteException is
     * printed and swallowed so the UI flow goes on.
     */
    private void reportEvent(int eventType, float data) {
        try {
            if (service != null) {
                service.reportEvent(eventType, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private boolean fileExists(String path) {
        boolean exist = false;
        Logger.info("ADFragment checkiec endcard", path);
        try {
            // URI.create throws on illegal syntax, and new File(URI) rejects non-file or
            // non-absolute URIs; both end up in the empty catch.
            File file = new File(URI.create(path));
            if (file.exists()) {
                exist = true;
            }
        } catch (Exception e) {
        }
        return exist;
    }

    /**
     * The synchronized modifier and the switching flag make this one-shot: the first call proceeds
     * and later calls return at once.
     */
    private synchronized void switchFragment() {
        if(switching) {
            return;
        }
        switching = true;
        Logger.debug("ContentValues", "switchFragment() called with: fragment = [" + endCardFragment + "]");
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // close ends by killing the process, so in practice the cast below is not reached with a
        // null end card.
        if (endCardFragment == null) {
            close("");
        }
        // Playback ran under SCREEN_ORIENTATION_USER from onCreate; the end card switches to the
        // orientation chosen by the intent.
        switch (orientationType) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }


        ((ADFragment) endCardFragment).setActionListener(new ActionListener() {
            @Override
            public void onDownloadClick() {
                onDownload("");
            }

            @Override
            public void onShareClick(String s) {
                onShare(s);
            }

            @Override
            public void onCloseClick() {
                close("");
            }
        });

        // The tag "ad" is attached only when the fragment is first added; an end card that is
        // already added is only shown.
        if (!endCardFragment.isAdded()) {
            transaction.add(android.R.id.content, endCardFragment, "ad").commit();
        } else {
            transaction.show(endCardFragment).commit();
        }

        if (videoFragment != null && videoFragment.isAdded()) {
            transaction.remove(videoFragment);
        }
        // Cleared so the activity no longer refers to the video fragment after the switch.
        videoFragment = null;
    }

    /**
     * The close event is reported before exitProcess tears down the binding and the process; the
     * time argument is only logged.
     */
    private void close(String time) {
        Logger.debug("ContentValues", "close() called with: time = [%s]", time);
        reportEvent(AdEventType.AD_EVENT_TYPE_Close.getValue(), 0);
        exitProcess();

    }

    //Endcard为空或Endcard文件可用时重新生成Endcard Fragment
    private void createEndCardFragment() {
        // Built on first need; later calls rebuild it only when prepareEndCard finds or extracts
        // the end-card file, so a start followed by a finish can create two instances.
        if (endCardFragment == null || prepareEndCard()) {
            endCardFragment = ADFragment.newInstance(endCardUrl, iecZipUrl, orientationType);
        }
    }

    /**
     * Counts as an action: it reports the action event and then closes the ad.
     */
    private void onDownload(String time) {
        Logger.debug("ContentValues", "download() called with: time = [%s]", time);
        reportEvent(AdEventType.AD_EVENT_TYPE_Action.getValue(), 0);
        close("");
    }

    /**
     * The zero animation ids suppress the exit transition; the service is unbound before the
     * process is killed, and serviceBound is cleared so onStop cannot unbind twice.
     */
    private void exitProcess() {
        overridePendingTransition(0, 0);
        if (serviceBound) {
            Logger.info("Dorrarex", "%s: unbindService.", this.toString());
            unbindService(serviceConnection);
            serviceBound = false;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reports the share event, then passes the string from the end card on to the service.
     */
    private void onShare(String time) {
        Logger.info("ContentValues", "WXShare");
        reportEvent(AdEventType.AD_EVENT_TYPE_Share.getValue(), 0);
        shareToService(time);
    }

    private void shareToService(String time) {
        try {
            if (service != null) {
                service.shareToService(time);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false only when both the end-card file and the zip are missing. Example: end card
     * missing and zip present, so the zip is extracted into the end-card path and true is
     * returned, whatever the extraction's outcome.
     */
    public boolean prepareEndCard() {
            boolean exist = true;
            if (!fileExists(endCardUrl)) {
                if (!fileExists(iecZipUrl)) {
                    exist = false;
                } else {
                    File f = new File(URI.create(iecZipUrl));
                    ZipUtils.extract(f, URI.create(endCardUrl).getPath(), null);
                }
            }
        return exist;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        try {
            // Only VideoFragment instances are kept; the end card is not tracked for configuration
            // changes.
            if (fragment instanceof VideoFragment) {
                attachedVideoFragment = (VideoFragment)fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Without a call to super, the back key does not finish the activity.
        Logger.debug("ContentValues", "onBackPressed() called");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until the video fragment has attached.
        if (attachedVideoFragment != null) {
            attachedVideoFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String filepath = getIntent().getStringExtra("path");

        String streamingUrl = getIntent().getStringExtra("mp4URL");
        boolean isStreamingvideo = getIntent().getBooleanExtra("isStreamingVideo", false);
        orientationType = getIntent().getIntExtra("iecOrientionType", 0);
        // Without the extra the field stays 0; the -1 default applies only if the extra exists but
        // is not an int.
        if(getIntent().hasExtra("videoHeight"))
            videoHeight = getIntent().getIntExtra("videoHeight", -1);

        if(getIntent().hasExtra("videoWidth"))
            videoWidth = getIntent().getIntExtra("videoWidth", -1);


        endCardUrl = "file://" + getIntent().getStringExtra("endcard");
        iecZipUrl = "file://" + getIntent().getStringExtra("iecZipPath");
        String mp4url = "file://" + filepath;

        videoFragment = VideoFragment.newInstance(isStreamingvideo ? streamingUrl : mp4url, "inter", getIntent().getIntExtra("close_show_time", 5), videoWidth, videoHeight);
        Logger.debug("ContentValues", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        // An exception here is printed, and onCreate still goes on to add the video fragment.
        try {
            ((VideoFragment) videoFragment).setPlayerListener(new PlayerListener() {

                @Override
                public void onPlayerFinished() {
                    Logger.debug("ContentValues", "OnPlayerFinished() called");
                    // The end card is prepared before message 1 is sent, so switchFragment finds
                    // it already created.
                    createEndCardFragment();
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onPlayerStart(int time) {
                    Logger.debug("ContentValues", "onPlayerStart() called");
                    // Start reports the play time and prepares the end card early so it is ready
                    // at the switch.
                    reportEvent(AdEventType.AD_EVENT_TYPE_Play.getValue(), time);
                    createEndCardFragment();
                }

                @Override
                public void onPlayerError(Error error) {
                    Logger.error("ContentValues", "OnPlayerError() called with: error = [%s]", error);
                    // An error is reported as a finished ad and goes straight to the end card.
                    createEndCardFragment();
                    reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getValue(), 0);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onSoundMuteChanged(boolean isMute, int time) {
                    Logger.debug("ContentValues", "OnSoundMuteChanged() called with: isMute = [%b]", isMute);
                    if (isMute) {
                        reportEvent(AdEventType.AD_EVENT_TYPE_Mute.getValue(), time);
                    } else {
                        reportEvent(AdEventType.AD_EVENT_TYPE_UnMute.getValue(), time);
                    }
                }

                @Override
                public void onAdFinished() {
                    reportEvent(AdEventType.AD_EVENT_TYPE_Finished.getValue(), 0);
                }

                @Override
                public void onPlayerSkip(int time) {
                    Logger.debug("ContentValues", "OnPlayerSkip() called");
                    createEndCardFragment();
                    // The switch is only queued here, so the skip event below is reported before
                    // the handler runs switchFragment.
                    handler.sendEmptyMessage(1);
                    reportEvent(AdEventType.AD_EVENT_TYPE_Skip.getValue(), time);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        final FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Added untagged to the root content view; switchFragment later adds the end card to the
        // same container.
        transaction.add(android.R.id.content, videoFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding is repeated on every start, and the proxy arrives later through
        // onServiceConnected.
        serviceBound = bindService(new Intent(this, DorrarexService.class),serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onStart; the flag prevents a second unbind after exitProcess.
        if (serviceBound) {
            Logger.info("Dorrarex", "%s: unbindService.", this.toString());
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

}
