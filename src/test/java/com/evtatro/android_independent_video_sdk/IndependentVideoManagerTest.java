/*
 * Robolectric tests of IndependentVideoManager against a stub server that offers publisher p1 an
 * ad with a video and a page. A proxy listener records each callback by name. check runs init, the
 * user id and the availability check, then waits for the expected last event. present checks p1
 * and starts the DvxVideoActivity the manager asked for. The tests compare the recorded callback
 * order and drive the ad's page links to check orientation, navigation, closing and the exit
 * alert.
 */
package com.evtatro.android_independent_video_sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;

import adserver.Await;
import adserver.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class IndependentVideoManagerTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final StubAdServer server = StubAdServer.forApp(activity);
    private final IndependentVideoManager manager = IndependentVideoManager.newInstance();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * equals compares proxy identity, so adding the same listener twice can be recognised as one.
     * Each other call is recorded as the method name, plus the first argument when there is one
     * and it is not a String: videoDidFinishLoad(true) becomes "videoDidFinishLoadtrue".
     */
    private final IndependentVideoListener listener = (IndependentVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IndependentVideoListener.class}, (p, m, a) -> m.getName().equals("equals") ? p == a[0] : heard.add(m.getName() + (a == null || a[0] instanceof String ? "" : a[0])));

    public IndependentVideoManagerTest() throws Exception {
        // The ad answer for p1 points both the video and the page at the stub.
        server.put("/independent/p1", "{\"video\":\"" + server.url("/v.mp4") + "\",\"page\":\"" + server.url("/page.html") + "\"}");
        server.put("/v.mp4", "mp4");
        server.put("/page.html", "<a href='dvx://complete'>done</a>");
        manager.addIndependentVideoListener(listener);
        // Added twice on purpose. The expected lists show each event once, so the duplicate must
        // not add a second listener.
        manager.addIndependentVideoListener(listener);
    }

    @After
    public void stop() {
        manager.removeIndependentVideoListener(listener);
        // exit releases the manager from the activity after each test, before the server is
        // closed.
        manager.exit(activity);
        server.close();
    }

    private void check(String publisher, String lastEvent) throws Exception {
        manager.init(activity, publisher);
        manager.updateUserID(activity, "u7");
        manager.checkVideoAvailable(activity);
        // Polls the main looper until the event arrives, failing after 10 s.
        Await.until(() -> heard.contains(lastEvent));
    }

    private ActivityController<DvxVideoActivity> present(boolean disableAlert) throws Exception {
        // The ad must be cached before present starts the activity, and the started intent is then
        // replayed into a real DvxVideoActivity.
        check("p1", "videoVailableVideoStateFinishedCache");
        manager.disableShowAlert(activity, disableAlert);
        manager.presentIndependentVideo(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DvxVideoActivity.class, intent).setup();
    }

    private static WebView page(DvxVideoActivity ad) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = ad.findViewById(android.R.id.content);
        // Follows each first child down from the content view until the WebView is reached.
        while (!(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (WebView) view;
    }

    @Test
    public void checkSavesTheAdAndPresentShowsIt() throws Exception {
        // Presenting before any check is expected to report videoPlayError only.
        manager.presentIndependentVideo(activity);
        check("p1", "videoVailableVideoStateFinishedCache");
        // The user id set after init is sent as the user query of the ad request.
        assertTrue(server.requests().contains("/independent/p1?user=u7"));
        manager.checkVideoAvailable(activity);
        // The second check reports FinishedCache from the saved ad without any new load events.
        assertEquals("[videoPlayError, videoDidStartLoad, videoVailableVideoStateDownloading, videoDidFinishLoadtrue, "
                + "videoVailableVideoStateFinishedCache, videoVailableVideoStateFinishedCache]", heard.toString());
        manager.presentIndependentVideo(activity);
        assertEquals(DvxVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(heard.contains("videoWillPresent"));
    }

    @Test
    public void noAdAndFailedRequest() throws Exception {
        // p2 has no ad on the stub, so the load finishes with false and NoExist. With the server
        // closed, p1 gives videoDidLoadError instead.
        check("p2", "videoVailableVideoStateNoExist");
        server.close();
        check("p1", "videoDidLoadError");
        assertEquals("[videoDidStartLoad, videoDidFinishLoadfalse, videoVailableVideoStateNoExist, videoDidStartLoad, videoDidLoadError]", heard.toString());
    }

    @Test
    public void pageLinksDriveTheActivity() throws Exception {
        ActivityController<DvxVideoActivity> controller = present(true);
        DvxVideoActivity ad = controller.get();
        WebView page = page(ad);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The page text is loaded as data with a base URL, not as a URL.
        assertEquals("<a href='dvx://complete'>done</a>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        client.shouldOverrideUrlLoading(page, "dvx://complete");
        // Per the assertions, value 1 gives sensor landscape, 3 sensor portrait and 2 plain
        // sensor.
        client.shouldOverrideUrlLoading(page, "dvx://orientation?value=1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ad.getRequestedOrientation());
        client.shouldOverrideUrlLoading(page, "dvx://orientation?value=3");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ad.getRequestedOrientation());
        client.shouldOverrideUrlLoading(page, "dvx://orientation?value=2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, ad.getRequestedOrientation());
        // An ordinary link is loaded inside the same page.
        client.shouldOverrideUrlLoading(page, "http://ad/next");
        assertEquals("http://ad/next", shadowOf(page).getLastLoadedUrl());
        // An external link's URL-encoded url parameter is decoded and opened with ACTION_VIEW.
        client.shouldOverrideUrlLoading(page, "dvx://external?url=http%3A%2F%2Fshop");
        Intent external = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://shop", external.getAction() + " " + external.getData());
        // With the alert disabled, close finishes at once.
        client.shouldOverrideUrlLoading(page, "dvx://close");
        assertTrue(ad.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("videoCompletePlay") && heard.contains("videoDidClosed"));
        // After destroy, the completion and close callbacks are expected, and the cached page file
        // is gone.
        assertFalse(IndependentVideoManager.adFile(activity, "page.html").exists());
    }

    @Test
    public void closeWithTheExitAlertWaitsForTheDialogsButton() throws Exception {
        DvxVideoActivity ad = present(false).get();
        WebView page = page(ad);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dvx://close");
        // With the alert enabled, close only opens the dialog, and the dialog's second child is
        // the button that finishes the activity.
        assertFalse(ad.isFinishing());
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        dialog.getChildAt(1).performClick();
        assertTrue(ad.isFinishing());
    }
}
