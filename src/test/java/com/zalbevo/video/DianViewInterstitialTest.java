/*
 * Exercises the static DianViewInterstitial API against StubAdServer: init fetches the config,
 * getInterstitialAds fetches an ad list and its images, and canShow reports on downloaded images
 * per orientation. It also covers the dialog that show opens and the DianViewAdBrowser it links
 * to. State lives in PrefsUtil values and in files under the "video_download" directory, and
 * onDestory resets it after each test. The constructor stores the app id directly, so calls work
 * without a prior init.
 */
package com.zalbevo.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.Await;
import adserver.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DianViewInterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StubAdServer server = StubAdServer.forApp(app);
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records each show callback, adding the reason to failures, so the tests can compare one
     * ordered list.
     */
    private final InterstitialListener listener = new InterstitialListener() {
        public void onShowSuccess() { heard.add("shown"); }
        public void onShowFailed(String reason) { heard.add("show failed " + reason); }
        public void onAdClosed() { heard.add("closed"); }
        public void onAdClicked() { heard.add("clicked"); }
    };

    /**
     * Config, ad lists and images are all registered before any test call. The "none" placement
     * answers with status 0 and a message instead of ads.
     */
    public DianViewInterstitialTest() throws Exception {
        PrefsUtil.putString(app, "interstitial_app_id", "app1");
        server.put("/interstitial/config/app1", "{\"status\":1,\"request_interval\":60}");
        server.put("/interstitial/ads/app1/p1", "{\"status\":1,\"ads\":[" + ad(1) + "," + ad(2) + "]}");
        server.put("/interstitial/ads/app1/none", "{\"status\":0,\"message\":\"no fill\"}");
    }

    private String ad(int n) {
        for (String side : new String[] {"l", "p"}) {
            server.put("/c/" + side + n + ".png", "png" + n);
        }
        return "{\"landscape\":\"" + server.url("/c/l" + n + ".png") + "\",\"portrait\":\"" + server.url("/c/p" + n + ".png") + "\",\"link\":\"http://ad/" + n + "\"}";
    }

    @After
    public void stop() {
        DianViewInterstitial.onDestory(app);
        server.close();
    }

    private InterstitialInitListener initListener() {
        return new InterstitialInitListener() {
            public void onSuccess() { heard.add("init ok"); }
            public void onFailed(String reason) { heard.add("init failed " + reason); }
        };
    }

    /**
     * Waits for exactly one new entry, whether success or failure, so the next call does not
     * overlap with this one.
     */
    private void getAds(String placement) throws Exception {
        int before = heard.size();
        DianViewInterstitial.getInterstitialAds(app, placement, new InterstitialAdListener() {
            public void onSuccess() { heard.add("ads ok"); }
            public void onFailed(String reason) { heard.add("ads failed " + reason); }
        });
        Await.until(() -> heard.size() > before);
    }

    @Test
    public void initFetchesTheConfigOnceInThirtySeconds() throws Exception {
        // An empty app id fails at once without any request; the server log below shows only the
        // app1 config fetch.
        DianViewInterstitial.init(app, "", initListener());
        DianViewInterstitial.init(app, "app1", initListener());
        Await.until(() -> heard.size() == 2);
        // A repeat right after a successful init is refused with a different reason and makes no
        // second request.
        DianViewInterstitial.init(app, "app1", initListener());
        assertEquals("[init failed app_id不能为空, init ok, init failed 方法调用太过频繁]", heard.toString());
        assertEquals("[/interstitial/config/app1]", server.requests().toString());
        // The config's request_interval of 60 is saved as the string "60".
        assertEquals("60", PrefsUtil.getString(app, "interstitial_request_interval", ""));
        assertEquals(DianViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void adsAreFetchedWithTheirCreativesAndCanShowFollowsTheOrientation() throws Exception {
        // No images exist yet, so this is false. Nothing else in this test fetches, so the
        // download awaited next follows from this call.
        assertFalse(DianViewInterstitial.canShow(app, "p1", ScreenOrientationTpye.LANDSCAPE));
        // Images are saved under the last segment of their URL, so /c/p2.png becomes p2.png in the
        // download directory.
        Await.until(() -> new File(PrefsUtil.getValue(app, "video_download") + "p2.png").exists());
        assertTrue(DianViewInterstitial.canShow(app, "p1", ScreenOrientationTpye.PORTRAIT));
        getAds("");
        getAds("p1");
        getAds("p1");
        assertEquals("[ads failed placementId不能为空, ads ok, ads failed 方法调用太过频繁]", heard.toString());

        // Deleting only the portrait images turns portrait false while landscape stays true, which
        // shows canShow checks the files of the requested orientation.
        for (String name : new String[] {"p1.png", "p2.png"}) {
            new File(PrefsUtil.getValue(app, "video_download") + name).delete();
        }
        assertFalse(DianViewInterstitial.canShow(app, "p1", ScreenOrientationTpye.PORTRAIT));
        assertTrue(DianViewInterstitial.canShow(app, "p1", ScreenOrientationTpye.LANDSCAPE));
        DianViewInterstitial.onDestory(app);
        DianViewInterstitial.init(app, "app1", initListener());
        // Four canShow calls were made above, matching the can_show_count of 4 reported after
        // re-init.
        Await.until(() -> server.requests().contains("/interstitial/report/app1?can_show_count=4"));

        // init also started DianViewService, and running its command downloads the deleted p2.png
        // again.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DianViewService.class, service).startCommand(0, 1);
        Await.until(() -> new File(PrefsUtil.getValue(app, "video_download") + "p2.png").exists());
    }

    @Test
    public void showClickAndClose() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        getAds("p1");
        // The dialog is shown only after the main looper idles. Its layout holds the pager as
        // child 0 and the close control as child 2.
        DianViewInterstitial.show(activity, ScreenOrientationTpye.LANDSCAPE, true, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // Clicking the first page opens DianViewAdBrowser with that ad's link in the "url" extra
        // and records "clicked".
        pager.getChildAt(0).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(DianViewAdBrowser.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://ad/1", browser.getStringExtra("url"));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        assertFalse(dialog.isShowing());

        // This show passes no listener, so it adds nothing to heard. onDestory then dismisses the
        // dialog it opened.
        DianViewInterstitial.show(activity, ScreenOrientationTpye.PORTRAIT, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        DianViewInterstitial.onDestory(app);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[ads ok, shown, clicked, closed]", heard.toString());
    }

    @Test
    public void anotherStatusFailsWithTheServersMessage() throws Exception {
        // With status 0, the server's message becomes the failure reason for both the fetch and
        // the show that follows.
        getAds("none");
        DianViewInterstitial.show(Robolectric.setupActivity(Activity.class), null, listener);
        assertEquals("[ads failed no fill, show failed no fill]", heard.toString());
    }

    @Test
    public void browserShowsTheErrorPanelReloadsAndGoesBack() {
        DianViewAdBrowser browser = Robolectric.buildActivity(DianViewAdBrowser.class,
                new Intent(app, DianViewAdBrowser.class).putExtra("url", "http://ad/1")).setup().get();
        assertEquals("http://ad/1", shadowOf(browser.webView).getLastLoadedUrl());
        AdWebViewClient client = (AdWebViewClient) shadowOf(browser.webView).getWebViewClient();
        client.onPageStarted(browser.webView, "http://ad/1", null);
        assertEquals(View.VISIBLE, browser.loadingBar.getVisibility());
        // The error arrives before the page finishes, and after both the loading bar is hidden and
        // the error panel shown.
        client.onReceivedError(browser.webView, -2, "offline", "http://ad/1");
        client.onPageFinished(browser.webView, "http://ad/1");
        assertEquals(View.GONE, browser.loadingBar.getVisibility());
        assertEquals(View.VISIBLE, browser.errorLayout.getVisibility());
        assertNotNull(((ImageView) browser.errorLayout.getChildAt(0)).getDrawable());
        assertNotNull(((ImageView) browser.errorLayout.getChildAt(1)).getDrawable());
        // Clicking the panel hides it and reloads once.
        browser.errorLayout.performClick();
        assertEquals(View.GONE, browser.errorLayout.getVisibility());
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());
        // View exposes no getter for its key listener, so it is read by reflection from
        // mListenerInfo.
        View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(browser.webView, "mListenerInfo"), "mOnKeyListener");
        back.onKey(browser.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }
}
