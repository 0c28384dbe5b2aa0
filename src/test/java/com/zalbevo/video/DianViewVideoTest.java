/*
 * Drives the DianViewVideo reward video flow against StubAdServer. The constructor registers two
 * placements and calls init with the app id "app1", the TG id "tg1" and the recording proxy.
 * canShowBuffer stays false until the placement's video is ready; playBuffer then starts
 * DianViewActivity, whose VideoView callbacks are fired by hand. Each test compares the ordered
 * callback names, which always begin with onComplete.
 */
package com.zalbevo.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;

import adserver.Await;
import adserver.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DianViewVideoTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final StubAdServer server = StubAdServer.forApp(activity);
    private final List<String> heard = new ArrayList<>();
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {DianViewVideoPlayListener.class, DianViewListener.class}, (p, m, a) -> heard.add(m.getName()));

    public DianViewVideoTest() throws Exception {
        server.put("/video/app1/rv", "mp4");
        server.put("/video/app1/early", "mp4");
        DianViewVideo.init(activity, "app1", "tg1", (DianViewListener<VideoCommon>) listener);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Waits until the placement is showable, plays it in landscape and builds the started player.
     * It checks that landscape maps to the sensor-landscape orientation, then fires onPrepared,
     * since Robolectric plays no media.
     */
    private DianViewActivity play(String placement) throws Exception {
        Await.until(() -> DianViewVideo.canShowBuffer(activity, placement));
        DianViewVideo.playBuffer(activity, placement, ScreenOrientationTpye.LANDSCAPE, (DianViewVideoPlayListener) listener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DianViewActivity player = Robolectric.buildActivity(DianViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(new MediaPlayer());
        return player;
    }

    @Test
    public void videoIsSavedThenPlayedToTheEndAndClosed() throws Exception {
        assertFalse(DianViewVideo.canShowBuffer(activity, "rv"));
        DianViewActivity player = play("rv");
        // The video request carries the TG id given to init as tg_app_id.
        assertTrue(server.requests().contains("/video/app1/rv?tg_app_id=tg1"));
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        player.closeButton.performClick();
        assertTrue(player.isFinishing());
        assertEquals("[onComplete, onVideoPlaySuccess, onVideoPlayAwardSuccess, onVideoPlayClose]", heard.toString());
    }

    @Test
    public void closingEarlyIsASkipWithoutTheAward() throws Exception {
        // Closing before completion gives onVideoPlaySkip and onVideoPlayAwardFail in place of the
        // award.
        play("early").closeButton.performClick();
        assertEquals("[onComplete, onVideoPlaySuccess, onVideoPlaySkip, onVideoPlayAwardFail, onVideoPlayClose]", heard.toString());
    }

    @Test
    public void placementWithoutVideoFailsAndStartsNothing() throws Exception {
        // "none" has no answer on the server, so it stays unshowable before and after a 300 ms
        // wait.
        assertFalse(DianViewVideo.canShowBuffer(activity, "none"));
        Thread.sleep(300);
        assertFalse(DianViewVideo.canShowBuffer(activity, "none"));
        DianViewVideo.playBuffer(activity, "none", ScreenOrientationTpye.AUTO, (DianViewVideoPlayListener) listener);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[onComplete, onVideoPlayFail]", heard.toString());
        // Both checks and the play together made a single request.
        assertEquals(1, server.requests().size());
    }
}
