/*
 * Downloads one request's URL to its path over HttpURLConnection and reports start, success and
 * failure to a DownloadTracker. The body goes to a sibling .temp file that is renamed onto the
 * target when the whole body arrived. Each failure lowers retryCount by one and success sets it to
 * zero; subclasses' shouldRetry reads that count, so it decides whether DownloadExecutor calls the
 * task again. An existing target file counts as success unless the task was built with force.
 */
package com.dorrarex.SDK.download;

import android.content.Context;
import android.os.Build;

import com.dorrarex.SDK.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

public abstract class DownloadTask implements Callable {
    private DownloadRequest request;
    private DownloadTracker tracker;
    /**
     * When true, an existing target file is deleted and downloaded again instead of being reported
     * as done.
     */
    private boolean force = false;
    /**
     * Remaining attempts, set by subclasses. Example: starting at 3, the first run and two reruns
     * fail, leaving 2, 1, then 0, and the retry loop stops.
     */
    private int retryCount;

    public DownloadTask(Context context, DownloadRequest request, DownloadConfig config) {
        this(context, request, config, false);
    }

    public DownloadTask(Context context, DownloadRequest request, DownloadConfig config, boolean isForceDownload) {
        this.request = request;
        this.tracker = new DownloadTracker(context, this.request,  config);
        this.force = isForceDownload;
        // Before Froyo, HTTP keep-alive is switched off for the whole process through the system
        // property.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            System.setProperty("http.keepAlive", "false");
    }

    /**
     * Returns null when the URL cannot be turned into a URI, and download treats that as a
     * failure; any scheme other than http is cast to HttpsURLConnection.
     */
    private HttpURLConnection openConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        URI uri = null;
        HttpURLConnection connection = null;
        Logger.debug("Dorrarex", "download :" + urlStr);
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (uri != null) {
            if (uri.getScheme().equalsIgnoreCase("http")) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                connection = (HttpsURLConnection) url.openConnection();
            }
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            // The keep-alive property is global, so it is set again on each connection: off before
            // Froyo, on afterwards.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                System.setProperty("http.keepAlive", "false");
            else
                System.setProperty("http.keepAlive", "true");
            connection.setDoOutput(false);
        }
        return connection;
    }

    private void notifyStart() {
        this.tracker.onStart();
    }

    private void handleFailure() {
        retryCount--;
        Logger.info("Dorrarex", "downloadFileFaile, reTryCount:%d", retryCount);
        this.tracker.onFailure();
    }

    /**
     * Zeroing the count makes shouldRetry false, so a success ends the executor's retry loop.
     */
    private void handleSuccess() {
        retryCount = 0;
        this.tracker.onSuccess();
    }

    protected void setRetryCount(int count) {
        this.retryCount = count;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Returns the target path whatever the outcome, failures included, so the return value does
     * not show whether the download worked.
     */
    public String download() {
        File targetFile = new File(request.getPath());
        // A missing file or the force flag starts a download; otherwise the file already present
        // is treated as a success with no network call.
        if (!targetFile.exists() || force) {
            if(force && targetFile.exists()){
                targetFile.delete();
            }
            BufferedInputStream in = null;
            BufferedOutputStream outStream = null;

            HttpURLConnection connection = null;
            try {
                Thread.currentThread().setName("request.download()");
                notifyStart();
                connection = openConnection(request.getUrl());
                if (connection == null) {
                    handleFailure();
                    return request.getPath();
                }
                // Reading the response code sends the GET request.
                int code = connection.getResponseCode();
                // A temp file left by an earlier attempt is removed before writing starts.
                String tempFilePath = request.getPath()+".temp";
                File targetTempFile =new File(tempFilePath);
                if (targetTempFile.exists()){
                    targetTempFile.delete();
                }
                // Codes 200 to 399 take the success branch; any other code has its error body
                // logged and costs one attempt, for example a 404.
                if (code < 200 || code >= 400) {
                    in = new BufferedInputStream(connection.getErrorStream());

                    ByteArrayOutputStream errorBody = new ByteArrayOutputStream(256);
                    for (int b; (b = in.read()) != -1; ) {
                        errorBody.write(b);
                    }
                    Logger.info("Dorrarex", "request [" + request.getUrl() + "] failed statusCode:" + code +"response:" + errorBody.toString("UTF-8"));
                    errorBody.close();
                    handleFailure();
                } else {
                    in = new BufferedInputStream(connection.getInputStream());
                    // Parent directories are created on demand; a failed createNewFile is only
                    // logged, and if the file still cannot be opened the FileOutputStream throws
                    // into the generic catch below.
                    if (!targetTempFile.getParentFile().exists()) {
                        targetTempFile.getParentFile().mkdirs();
                    }
                    try {
                        targetTempFile.createNewFile();
                    } catch (Exception e) {
                        Logger.error("Dorrarex", "create file Error[" + targetTempFile + "]");
                    }
                    outStream = new BufferedOutputStream(new FileOutputStream(targetTempFile));
                    byte[] buffer = new byte[8192];
                    int lastRead = 0;
                    int actualBytes = 0;
                    // Stops early on thread interruption, which leaves the byte count short or the
                    // stream unfinished, and so turns into a failure below.
                    while (!Thread.currentThread().isInterrupted() && (lastRead = in.read(buffer)) != -1) {
                        actualBytes += lastRead;
                        outStream.write(buffer, 0, lastRead);
                    }
                    outStream.flush();
                    outStream.close();
                    // The temp file replaces the target only when the whole body arrived; without a
                    // Content-Length that is when the stream reached its end.
                    if (connection.getContentLength() < 0 ? lastRead == -1 : actualBytes == connection.getContentLength()) {
                        Logger.info("Dorrarex", "downloaded [" + request.getUrl() + "] to path: [" + targetTempFile + "]");

                        targetTempFile.renameTo(targetFile);
                        handleSuccess();
                    } else {
                        Logger.warn("Dorrarex", "download failed [" + request.getUrl() + "] to path: [" + targetTempFile + "]");
                        handleFailure();
                    }

                }
                Logger.info("Dorrarex", "task %s success." + request.getUrl());
            } catch (RuntimeException e) {
                // Runtime and other exceptions alike cost one attempt; only the way they are
                // logged differs.
                e.printStackTrace();
                handleFailure();
            } catch (Exception e) {
                Logger.logException("Dorrarex", "Got exception while trying to submit event data: ", e);
                handleFailure();
            } finally {
                // Streams and the connection are closed here on every path through the try,
                // including the early return on a null connection.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
                // Once no attempts remain, after a success or the last failure, the tracker
                // reference is dropped; with a starting budget of 0 that happens after the first
                // run.
                if(this.retryCount<=0){
                    this.tracker = null;
                }
            }
        } else {
            Logger.info("Dorrarex", "request [" + request.getUrl() + "] did downloaded:");
            // For a file already present the tracker gets onSuccess but no onStart.
            handleSuccess();
        }
        return request.getPath();
    }

    @Override
    public Object call() {
        // DownloadExecutor's RetryRunnable calls this once, then again while shouldRetry holds.
        return download();
    }
}
