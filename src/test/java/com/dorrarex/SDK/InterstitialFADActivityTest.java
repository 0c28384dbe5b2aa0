/*
 * Robolectric tests of InterstitialFADActivity. start writes an end-card zip with one index.html
 * and records Logger lines and EventListener calls into heard. It routes the bind of
 * DorrarexService to a Binder that forwards to the service's own binder, so events travel through
 * the service. It then launches the activity with the video path, the zip and an orientation code,
 * and keeps the shadow of the VideoView. The tests drive the player callbacks and end-card links,
 * then check the page loaded, the requested orientation and the recorded lines.
 */
package com.dorrarex.SDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dorrarex.SDK.service.DorrarexService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InterstitialFADActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe list, since log and event callbacks may come from other threads than the test's.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final File endcard = new File(app.getFilesDir(), "endcard");
    private InterstitialFADActivity activity;
    private ShadowVideoView player;

    /**
     * Logger and Dorrarex hold static listeners. Resetting them keeps this test's recorders out of
     * later tests.
     */
    @After
    public void clear() {
        Logger.setLogProcListener(null);
        Dorrarex.sharedInstance().setEventListener(null, null);
    }

    private void start(int orientationType) throws Exception {
        File zip = new File(app.getFilesDir(), "endcard.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<a href='endcard://close'>close</a>".getBytes());
        }
        Logger.setLogProcListener((line, level) -> heard.add(line));
        // Each event is recorded as the method name plus Arrays.toString of its arguments:
        // onAdEnd("inter-1", true, false) becomes "onAdEnd[inter-1, true, false]".
        Dorrarex.sharedInstance().setEventListener("inter-1", (EventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {EventListener.class}, (p, m, a) -> heard.add(m.getName() + Arrays.toString(a))));
        Intent service = new Intent(app, DorrarexService.class);
        var local = Robolectric.buildService(DorrarexService.class).create().get().onBind(service);
        // The activity's bind to DorrarexService reaches this Binder, whose onTransact passes each
        // call to the real service binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, DorrarexService.class), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        // Per the assertions, orientation code 1 gives sensor landscape, 2 sensor portrait and 0
        // unspecified. With close_show_time 5, the skip control stays hidden until 5 s have
        // passed.
        Intent intent = new Intent(app, InterstitialFADActivity.class).putExtra("path", "/sdcard/ad.mp4")
                .putExtra("endcard", endcard.getPath()).putExtra("iecZipPath", zip.getPath())
                .putExtra("iecOrientionType", orientationType).putExtra("close_show_time", 5);
        activity = Robolectric.buildActivity(InterstitialFADActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the video fragment exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The VideoView is child 0 of the first fragment's view, with child 1 clicked for mute and
        // child 2 as the skip control in the tests below.
        player = shadowOf((VideoView) ((ViewGroup) activity.getFragmentManager().getFragments().get(0).getView()).getChildAt(0));
    }

    /**
     * Idles first so the fragment tagged "ad", whose view is the end-card WebView, has been added.
     */
    private WebView endCard() {
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) activity.getFragmentManager().findFragmentByTag("ad").getView();
    }

    private boolean heard(String text) {
        // Substring match, so a line need only contain the text.
        return heard.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void finishedVideoShowsTheEndCardExtractedFromTheZip() throws Exception {
        start(1);
        assertEquals("file:///sdcard/ad.mp4", player.getVideoURIString());
        player.getOnCompletionListener().onCompletion(null);
        WebView page = endCard();
        // After completion the end card loads from the folder the zip was extracted into, and the
        // extracted index.html is on disk.
        assertEquals("file://" + endcard + "/index.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new File(endcard, "index.html").exists());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void eventsReachTheAppThroughTheService() throws Exception {
        start(0);
        // onAdStart is expected once the player reports prepared.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        ViewGroup video = (ViewGroup) activity.getFragmentManager().getFragments().get(0).getView();
        // Two clicks on the second child are expected to produce both a Mute and an UnMute event.
        video.getChildAt(1).performClick();
        video.getChildAt(1).performClick();
        player.getOnCompletionListener().onCompletion(null);
        WebView page = endCard();
        // The query of a share link is expected to be logged as a map, {channel=wx, uid=7}. A
        // download link is expected to give an Action event.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "endcard://share?channel=wx&uid=7");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "endcard://download");
        assertTrue(heard("onAdStart[inter-1]"));
        assertTrue(heard("AD_EVENT_TYPE_Mute") && heard("AD_EVENT_TYPE_UnMute") && heard("AD_EVENT_TYPE_Action"));
        assertTrue(heard("share success: {channel=wx, uid=7}"));
        // A video that played to the end is expected to close with flags true, false.
        assertTrue(heard("onAdEnd[inter-1, true, false]"));
    }

    @Test
    public void skipShowsAfterTheCloseTimeAndEndsTheAdSkipped() throws Exception {
        start(2);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        ViewGroup video = (ViewGroup) activity.getFragmentManager().getFragments().get(0).getView();
        // The skip control starts hidden, and idling the main looper for the 5 s close time shows
        // it.
        assertEquals(android.view.View.GONE, video.getChildAt(2).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        // Skipping goes to the end card, and its close link then ends the ad with flags false,
        // true.
        video.getChildAt(2).performClick();
        WebView page = endCard();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "endcard://close");
        assertTrue(heard("onAdEnd[inter-1, false, true]"));
        // Clears the records so the second run's onAdEnd is not matched against the first.
        heard.clear();
        start(0);
        // A player error also leads to the end card, and closing it is expected to give the same
        // flags as a full play.
        player.getOnErrorListener().onError(null, 1, -1004);
        page = endCard();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "endcard://close");
        assertTrue(heard("onAdEnd[inter-1, true, false]"));
    }
}
