/*
 * Tests the downloads built by DownloadFactory and run on a DownloadExecutor against a
 * StubAdServer. download submits one request, then a task that counts down a latch, and waits up
 * to 20 s for it. The checks cover a video kept after its first fetch, a splash fetched again each
 * time, and retries that stop after three requests per file and leave no file behind.
 */
package com.dorrarex.SDK.download;

import static org.junit.Assert.*;

import com.dorrarex.SDK.AdFileType;
import com.dorrarex.SDK.Logger;

import adserver.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final StubAdServer server = new StubAdServer(0);
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private final DownloadExecutor executor = new DownloadExecutor();
    /**
     * Filled from the Logger listener on the download threads, so it must tolerate concurrent
     * adds.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    public DownloadTest() throws Exception {
        Logger.setLogProcListener((line, level) -> log.add(line));
    }

    @After
    public void stop() {
        server.close();
        Logger.setLogProcListener(null);
    }

    private File download(AdFileType type, String path) throws Exception {
        // The file lands at <files>/ads<path>, so "/v.mp4" gives <files>/ads/v.mp4.
        File file = new File(dir, "ads" + path);
        // A path containing ":" is used as the full URL. Any other path is served by the stub.
        executor.submit(DownloadFactory.create(type, RuntimeEnvironment.getApplication(),
                new DownloadRequest(path.contains(":") ? path : server.url(path), file.getPath(), file.getName(), type, path), new DownloadConfig()));
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is submitted after the download, so waiting on it covers the download
        // only if the executor finishes tasks in submission order.
        executor.submit(() -> { done.countDown(); return null; });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return file;
    }

    @Test
    public void videoArrivesOnceAndSplashIsFetchedAgain() throws Exception {
        server.put("/v.mp4", 200, "video-bytes".getBytes(), -1);
        File video = download(AdFileType.FILE_AD_VIDEO_TYPE, "/v.mp4");
        assertEquals("video-bytes", new String(Files.readAllBytes(video.toPath())));
        // A video already on disk is not fetched again, so the server still counts only one
        // request.
        download(AdFileType.FILE_AD_VIDEO_TYPE, "/v.mp4");
        assertEquals(1, server.requests().size());
        assertTrue(log.stream().anyMatch(l -> l.contains("download start [" + server.url("/v.mp4"))));
        assertTrue(log.stream().anyMatch(l -> l.contains("download success [" + server.url("/v.mp4"))));

        server.put("/s.png", "one");
        download(AdFileType.FILE_AD_SPLASHIMG_TYPE, "/s.png");
        // A splash is fetched again and overwrites the old file, so the second body, "two", is
        // what is read.
        server.put("/s.png", "two");
        File splash = download(AdFileType.FILE_AD_SPLASHIMG_TYPE, "/s.png");
        assertEquals("two", new String(Files.readAllBytes(splash.toPath())));
    }

    @Test
    public void failedAttemptsAreRetriedAsOftenAsTheCountAndLeaveNoFile() throws Exception {
        File missing = download(AdFileType.FILE_AD_ENDCARD_TYPE, "/missing.zip");
        // Three requests are expected for one missing file, and no file is left behind.
        assertEquals(3, server.requests().size());
        assertFalse(missing.exists());
        assertTrue(log.stream().anyMatch(l -> l.contains("download failure [")));

        // The response claims 10 bytes but sends 3. Three more attempts are expected, six requests
        // in all, and the partial file is removed.
        server.put("/short.mp4", 200, "abc".getBytes(), 10);
        File shortBody = download(AdFileType.FILE_AD_VIDEO_TYPE, "/short.mp4");
        assertEquals(6, server.requests().size());
        assertFalse(shortBody.exists());
        // An ftp URL must still finish within the wait; download asserts the latch, so a hang
        // fails the test.
        download(AdFileType.FILE_AD_SPLASHIMG_TYPE, "ftp://localhost/s.png");
    }
}
