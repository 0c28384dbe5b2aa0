/*
 * Builds request URLs from the app's "ad_server" manifest meta-data and runs every request and
 * save on one shared background thread, so they run one at a time in submission order. Text
 * answers are decoded as UTF-8 and handed to a Callback through the main looper. Files are written
 * through a temporary file and skipped when already present.
 */
package com.zalbevo.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server named by the app's "ad_server" setting: requests run off the main
 * thread, and answers come back on it.
 */
final class AdRequester {

    interface Callback {
        /**
         * body is null when the request failed.
         */
        void onResponse(Context context, String body);
    }

    /**
     * Static and single-threaded: config, ad, report, video and creative work from all callers
     * share one queue.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static String server(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("ad_server");
        } catch (PackageManager.NameNotFoundException e) {
            // With an empty server, new URL gets only the path and throws MalformedURLException,
            // an IOException, so the request ends as a failure and the callback gets a null body.
            return "";
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void requestConfig(Context context, String appId, Callback cb) {
        get(context, "/interstitial/config/" + Uri.encode(appId), cb);
    }

    static void requestAds(Context context, String appId, String placementId, Callback cb) {
        get(context, "/interstitial/ads/" + Uri.encode(appId) + "/" + Uri.encode(placementId), cb);
    }

    /**
     * With no callback, the answer is read and then dropped.
     */
    static void reportShowCount(Context context, String appId, int count) {
        get(context, "/interstitial/report/" + Uri.encode(appId) + "?can_show_count=" + count, null);
    }

    /**
     * Saves the placement's video to path, off the main thread.
     */
    static void requestVideo(Context context, String appId, String tgAppId, String placementId, final String path) {
        // The URL is built on the caller's thread, where the context is used. Only the download is
        // queued.
        final String url = server(context) + "/video/" + Uri.encode(appId) + "/" + Uri.encode(placementId) + "?tg_app_id=" + Uri.encode(tgAppId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                save(url, path);
            }
        });
    }

    private static void get(Context context, final String path, final Callback cb) {
        // The queued task holds the application context rather than whichever context the caller
        // passed.
        final Context app = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = new String(read(server(app) + path), "UTF-8");
                } catch (IOException e) {
                    Log.e("dianview", "request failed: " + path, e);
                }
                // A final copy is needed for the inner Runnable: null after a failure, otherwise
                // the body text.
                final String answer = body;
                if (cb != null) {
                    onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResponse(app, answer);
                        }
                    });
                }
            }
        });
    }

    private static byte[] read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 fails, for example "HTTP 500 for " followed by the
                // URL.
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Saves the file at url to path unless it is there already; the caller is off the main thread.
     */
    private static void save(String url, String path) {
        File file = new File(path);
        // An existing file counts as already saved, so each creative is downloaded at most once
        // per path.
        if (file.exists()) {
            return;
        }
        try {
            byte[] data = read(url);
            // For path "/x/a.mp4", bytes go to "/x/a.mp4.temp" and are then renamed, so a file at
            // the path appears only when fully written. The read happens first, so a failed
            // download leaves no file behind.
            File temp = new File(path + ".temp");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(temp);
            out.write(data);
            out.close();
            temp.renameTo(file);
        } catch (IOException e) {
            Log.e("dianview", "download failed: " + url, e);
        }
    }

    /**
     * Saves each creative of the list that is not on disk yet, then runs done on the main thread.
     */
    static void fetchCreatives(Context context, final AdList list, final Runnable done) {
        // The prefix is read on the caller's thread and joined directly to the file name: "/v/"
        // with "b.mp4" gives "/v/b.mp4".
        final String prefix = PrefsUtil.getValue(context, "video_download");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (AdItem item : list.getAds()) {
                    save(item.landscapeUrl, prefix + item.landscapeFileName);
                    save(item.portraitUrl, prefix + item.portraitFileName);
                }
                // done runs after every save has been tried, whether or not each one succeeded,
                // since save only logs its own failures.
                onMainThread(done);
            }
        });
    }
}
