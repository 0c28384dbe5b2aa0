/*
 * Runs the app's single video-ad flow. checkVideoAvailable fetches and saves one ad on a
 * background thread, presentIndependentVideo opens DvxVideoActivity on the saved page, and
 * videoClosed deletes the ad so the next check fetches a new one. Listeners are told of each step,
 * and results from the background are posted to the main looper. init must run before the
 * complete-play broadcast can reach listeners, and exit undoes that registration.
 */
package com.evtatro.android_independent_video_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evtatro.android_independent_video_sdk.broadcast.BroadcastSender;
import com.evtatro.android_independent_video_sdk.data.SdkSettings;
import com.evtatro.android_independent_video_sdk.util.LogUtil;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one manager of the process. It asks the ad server (the app's "ad_server" setting) for the
 * publisher's video ad, {"video":url,"page":url} or 404 for none, saves it, tells the listeners,
 * and presents it in DvxVideoActivity.
 */
public final class IndependentVideoManager {
    /**
     * Built when the class loads. newInstance hands back this same object every time, despite its
     * name.
     */
    private static final IndependentVideoManager instance = new IndependentVideoManager();

    /**
     * Copy-on-write lets listeners be added or removed while a loop over them runs, since each
     * loop walks a snapshot.
     */
    private final List<IndependentVideoListener> listeners = new CopyOnWriteArrayList<IndependentVideoListener>();
    /**
     * A single worker thread, so overlapping checkVideoAvailable calls run one after another in
     * call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by init and cleared by exit. It is used only to register and unregister
     * completeReceiver, and a non-null value marks that the receiver is registered.
     */
    private Context context;
    private String publisherId = "";
    private String userId = "";

    /**
     * Receives the local broadcast that BroadcastSender sends when the ad page reports its video
     * finished, and passes it on to every listener as videoCompletePlay.
     */
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (IndependentVideoListener listener : listeners) {
                listener.videoCompletePlay();
            }
        }
    };

    public static IndependentVideoManager newInstance() {
        return instance;
    }

    /**
     * A file of the saved ad; the page is saved last, so the ad is whole once it exists.
     */
    public static File adFile(Context context, String name) {
        // Every saved file sits in the folder independent_video under the app's files folder, for
        // example independent_video/page.html.
        return new File(context.getFilesDir(), "independent_video/" + name);
    }

    public void enableLog(boolean enable) {
        LogUtil.setEnabled(enable);
    }

    public void init(Context context, String publisherId) {
        // Calling exit first unregisters any receiver left from an earlier init, so init can be
        // repeated without videoCompletePlay arriving twice.
        exit(context);
        this.context = context.getApplicationContext();
        this.publisherId = publisherId;
        LocalBroadcastManager.getInstance(this.context).registerReceiver(completeReceiver, new IntentFilter(BroadcastSender.ACTION_PLAY_COMPLETE));
    }

    public void updateUserID(Context context, String userID) {
        this.userId = userID;
    }

    public void disableShowAlert(Context context, boolean disable) {
        // The stored flag is the inverse of disable: disabling the alert stores false.
        SdkSettings.getInstance(context).setExitAlertEnabled(!disable);
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        // The contains check keeps a listener from being added twice, so it hears each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each give up after 30 seconds with an IOException.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            // Any status other than 200 fails with its code as the message, for example
            // IOException("500").
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.valueOf(connection.getResponseCode()));
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // Disconnecting in finally releases the connection on both the failure path and the
            // success path.
            connection.disconnect();
        }
    }

    private static void save(String url, File file) throws IOException {
        // The download completes before the file is opened, so a failed read never creates or
        // truncates the file.
        byte[] data = read(open(url));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Tells FinishedCache at once for a saved ad; else fetches one and tells how the load went.
     */
    public void checkVideoAvailable(Context context) {
        final Context app = context.getApplicationContext();
        // The page is the last file saved, so its presence means both files are ready and no
        // request is made. Listeners hear this on the caller's thread.
        if (adFile(app, "page.html").exists()) {
            for (IndependentVideoListener listener : listeners) {
                listener.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
            }
            return;
        }
        // These start-load calls also run on the caller's thread, before the request is queued.
        for (IndependentVideoListener listener : listeners) {
            listener.videoDidStartLoad();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String server = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString("ad_server");
                    // With server base B, publisher "p 1" and user "u", the URL is
                    // B/independent/p%201?user=u.
                    HttpURLConnection connection = open(server + "/independent/" + Uri.encode(publisherId) + "?user=" + Uri.encode(userId));
                    // Only 404 means no ad. Every other code counts as available here and is
                    // checked again by read, so a 500 ends in videoDidLoadError with
                    // "java.io.IOException: 500".
                    final boolean available = connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND;
                    if (available) {
                        JSONObject ad = new JSONObject(new String(read(connection), "UTF-8"));
                        onMainThread(new Runnable() {
                            @Override
                            public void run() {
                                for (IndependentVideoListener listener : listeners) {
                                    listener.videoVailable(IndependentVideoAvailableState.VideoStateDownloading);
                                }
                            }
                        });
                        // The video is saved first and the page last. If the page save fails, the
                        // page is absent, so the next check fetches the ad again instead of
                        // treating a half-saved ad as cached.
                        save(ad.getString("video"), adFile(app, "video.mp4"));
                        save(ad.getString("page"), adFile(app, "page.html"));
                    }
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (IndependentVideoListener listener : listeners) {
                                // For a 404, each listener hears videoDidFinishLoad(false) and
                                // then NoExist. After both saves, it hears true and then
                                // FinishedCache.
                                listener.videoDidFinishLoad(available);
                                listener.videoVailable(available ? IndependentVideoAvailableState.VideoStateFinishedCache : IndependentVideoAvailableState.VideoStateNoExist);
                            }
                        }
                    });
                } catch (final IOException | JSONException | PackageManager.NameNotFoundException e) {
                    LogUtil.e("video ad request failed: " + e);
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            for (IndependentVideoListener listener : listeners) {
                                listener.videoDidLoadError(e.toString());
                            }
                        }
                    });
                }
            }
        });
    }

    public void presentIndependentVideo(Context context) {
        // Without the page there is nothing to show, so listeners get videoPlayError and no
        // activity starts.
        if (!adFile(context, "page.html").exists()) {
            for (IndependentVideoListener listener : listeners) {
                listener.videoPlayError("no video ad is saved");
            }
            return;
        }
        for (IndependentVideoListener listener : listeners) {
            listener.videoWillPresent();
        }
        context.startActivity(new Intent(context, DvxVideoActivity.class));
    }

    /**
     * The ad's activity closed: the shown ad is used up.
     */
    public void videoClosed(Context context) {
        // Deleting both files uses the ad up, so the next checkVideoAvailable requests a fresh
        // one. DvxVideoActivity calls this when it finishes.
        adFile(context, "page.html").delete();
        adFile(context, "video.mp4").delete();
        for (IndependentVideoListener listener : listeners) {
            listener.videoDidClosed();
        }
    }

    public void exit(Context context) {
        if (this.context != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(completeReceiver);
        }
        this.context = null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.e("permissions " + Arrays.toString(permissions) + " results " + Arrays.toString(grantResults));
    }
}
