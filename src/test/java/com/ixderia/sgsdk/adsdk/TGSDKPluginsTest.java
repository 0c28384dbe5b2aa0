/*
 * Runs the two ad plug-ins, TGSDKADDomob and TGSDKADZalbevo, against StubAdServer under
 * Robolectric, with the host TGSDK initialized and the server's answers registered in the
 * constructor. One dynamic proxy stands in for all four host listener interfaces and records the
 * name of every callback in heard. Each test drives a plug-in through checkParams, preload and
 * show, plays the started player or dialog by hand, and then compares the whole ordered callback
 * list.
 */
package com.ixderia.sgsdk.adsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;
import com.zalbevo.video.DianViewActivity;
import com.zalbevo.video.DianViewInterstitial;

import adserver.Await;
import adserver.StubAdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TGSDKPluginsTest {
    /**
     * StubAdServer.forApp reads the server port from this app's "ad_server" meta-data, so the
     * server must be created after the activity exists.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final StubAdServer server = StubAdServer.forApp(activity);
    /**
     * A thread-safe list, so callbacks added on other threads can be read while the test thread
     * polls it in Await.until.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * The field initializers, including the proxy declared further down, all run before this body.
     * TGSDK.initialize stores the application context, which the factory stub later uses for its
     * activity checks.
     */
    public TGSDKPluginsTest() throws Exception {
        TGSDK.initialize(activity, "tg-app", "user-1");
        server.put("/independent/pub", "{\"video\":\"" + server.url("/v.mp4") + "\",\"page\":\"" + server.url("/page.html") + "\"}");
        server.put("/v.mp4", "mp4");
        server.put("/page.html", "<a href='dvx://complete'>done</a>");
        server.put("/video/zapp/award-rv", "mp4");
        server.put("/interstitial/config/zapp", "{\"status\":1}");
        // The ad list for placement "cp" holds one ad, and both its orientations point at /l.png,
        // so the interstitial can be shown in either orientation.
        server.put("/interstitial/ads/zapp/cp", "{\"status\":1,\"ads\":[{\"landscape\":\"" + server.url("/l.png") + "\",\"portrait\":\"" + server.url("/l.png") + "\"}]}");
        server.put("/l.png", "png");
    }

    /**
     * The DianViewInterstitial calls are static, so its state is torn down after each test, before
     * the server stops.
     */
    @After
    public void stop() {
        DianViewInterstitial.onDestory(activity);
        server.close();
    }

    /**
     * The handler records the name of every method invoked on the proxy. That includes Object
     * methods such as toString, so the proxy should only be called through the listener
     * interfaces, or the asserted sequences would pick up extra entries.
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ITGADListener.class,
            ITGPreloadListener.class, ITGRewardVideoADListener.class, ITGADMonitorListener.class}, (p, m, a) -> heard.add(m.getName()));

    /**
     * Registers the same recorder for the three plug-in listeners. The preload listener is passed
     * separately to each preload call.
     */
    private <T extends ITGSDKAD> T listenTo(T plugin) {
        plugin.setADListener((ITGADListener) listener);
        plugin.setRewardVideoADListener((ITGRewardVideoADListener) listener);
        plugin.setADMonitorListener((ITGADMonitorListener) listener);
        return plugin;
    }

    private static TGSDKADConfig type(TGAdType type) {
        return new TGSDKADConfig(type, "scene");
    }

    private void playDomobAd(TGSDKADDomob domob, TGSDKAD ad, boolean complete) throws Exception {
        Await.until(() -> domob.couldShow(type(TGAdType.TGAdType3rdVideo)));
        domob.show(activity, ad, type(TGAdType.TGAdType3rdAward));
        var controller = Robolectric.buildActivity(DvxVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View page = controller.get().findViewById(android.R.id.content);
        // Follows the first child at each level, which assumes the WebView sits on that chain; any
        // other leaf view would fail the cast.
        while (!(page instanceof WebView)) {
            page = ((ViewGroup) page).getChildAt(0);
        }
        for (String link : complete ? new String[] {"dvx://complete", "dvx://close"} : new String[] {"dvx://close"}) {
            shadowOf((WebView) page).getWebViewClient().shouldOverrideUrlLoading((WebView) page, link);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Running the activity to destroy ends this play before the caller starts the next one.
        controller.pause().stop().destroy();
    }

    @Test
    public void domobPluginLoadsShowsAndRewards() throws Exception {
        TGSDKADDomob domob = listenTo(new TGSDKADDomob());
        // A config with no keys at all is rejected.
        assertFalse(domob.checkParams(TGSDKADSDKFactory.load("domob", Map.of())));
        TGSDKAD ad = TGSDKADSDKFactory.load("domob", Map.of("DomobPublisherId", "pub", "DomobDisableShowAlert", "no"));
        assertTrue(domob.checkParams(ad));
        // Nothing has been preloaded yet, so this show gives the leading onShowFailed.
        domob.show(activity, ad, type(TGAdType.TGAdType3rdAward));
        domob.preload(activity, ad, type(TGAdType.TGAdType3rdAward), (ITGPreloadListener) listener);
        Await.until(() -> heard.contains("onVideoADLoaded"));
        domob.preload(activity, ad, null, null);
        playDomobAd(domob, ad, false);
        Await.until(() -> domob.couldShow(type(TGAdType.TGAdType3rdVideo)));
        // The second ad was already showable before this point; stopping the server makes a later
        // fetch fail, which is the final onADFetchFailed.
        server.close();
        domob.onDestroy(activity);
        domob.preload(activity, ad, null, null);
        playDomobAd(domob, ad, true);
        Await.until(() -> heard.contains("onADFetchFailed"));
        // The first play closes without completing and gives onADAwardFailed; the second completes
        // first and gives onADComplete then onADAwardSuccess.
        assertEquals("[onShowFailed, onVideoADLoaded, onShowSuccess, onADAwardFailed, onADClose, onVideoADLoaded, "
                + "onShowSuccess, onADComplete, onADAwardSuccess, onADClose, onADFetchFailed]", heard.toString());
        domob.onDestroy(activity);
    }

    @Test
    public void zalbevoPluginShowsVideoAndInterstitialAds() throws Exception {
        TGSDKADZalbevo zalbevo = listenTo(new TGSDKADZalbevo());
        // A config with only the app id and reward placement is rejected; the full config below
        // adds the video and interstitial placements.
        assertFalse(zalbevo.checkParams(TGSDKADSDKFactory.load("zalbevo", Map.of("ZalbeVoAppID", "zapp", "ZalbeVoRewardPlacement", "award-rv"))));
        TGSDKAD ad = TGSDKADSDKFactory.load("zalbevo", Map.of("ZalbeVoAppID", "zapp", "ZalbeVoVideoPlacement", "video-vp",
                "ZalbeVoRewardPlacement", "award-rv", "ZalbeVoInterstitialPlacement", "cp"));
        assertTrue(zalbevo.checkParams(ad));
        zalbevo.preload(activity, ad, null, (ITGPreloadListener) listener);
        // A preload with a null config is awaited for both results: the interstitial load and a
        // showable reward video.
        Await.until(() -> heard.contains("onCPADLoaded") && zalbevo.couldShow(type(TGAdType.TGAdType3rdAward)));
        // The server holds no answer for placement video-vp; the expected sequence has
        // onShowFailed at this point.
        zalbevo.show(activity, ad, type(TGAdType.TGAdType3rdVideo));
        // The completed pass gives onADAwardSuccess before onADComplete, which is the reverse of
        // the Domob order. The early-closed pass gives onADSkip then onADAwardFailed.
        for (boolean complete : new boolean[] {true, false}) {
            zalbevo.show(activity, ad, type(TGAdType.TGAdType3rdAward));
            DianViewActivity player = Robolectric.buildActivity(DianViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // Inside the player's layout, child 0 is the VideoView and child 1 is the close
            // control clicked at the end of each pass.
            ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
            // Robolectric plays no media, so the prepared callback is invoked by hand to start the
            // ad.
            shadowOf((VideoView) root.getChildAt(0)).getOnPreparedListener().onPrepared(new MediaPlayer());
            if (complete) {
                shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
            }
            root.getChildAt(1).performClick();
        }
        zalbevo.show(activity, ad, type(TGAdType.TGAdType3rdCP));
        // The dialog appears only after the main looper runs its posted work.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The first child click gives onADClick and the second gives onADClose.
        dialog.getChildAt(0).performClick();
        dialog.getChildAt(1).performClick();
        assertEquals("[onCPADLoaded, onShowFailed, onShowSuccess, onADAwardSuccess, onADComplete, onADClose, onShowSuccess, onADSkip, "
                + "onADAwardFailed, onADClose, onShowSuccess, onADClick, onADClose]", heard.toString());

        // This plug-in is never given listeners, so it adds nothing to heard. Its config has no
        // interstitial placement, and neither the CP nor the Pop type can be shown.
        TGSDKADZalbevo noInterstitial = new TGSDKADZalbevo();
        noInterstitial.preload(activity, TGSDKADSDKFactory.load("zalbevo", Map.of("ZalbeVoAppID", "zapp")), null, null);
        assertFalse(noInterstitial.couldShow(type(TGAdType.TGAdType3rdCP)) || noInterstitial.couldShow(type(TGAdType.TGAdType3rdPop)));
        // Clears the interstitial state left by the earlier preloads. The listened-to plug-in then
        // preloads placement "none", which has no answer on the server, and the awaited
        // onADFetchFailed comes from it.
        DianViewInterstitial.onDestory(activity);
        listenTo(new TGSDKADZalbevo()).preload(activity, TGSDKADSDKFactory.load("zalbevo", Map.of("ZalbeVoAppID", "zapp",
                "ZalbeVoInterstitialPlacement", "none")), null, null);
        Await.until(() -> heard.contains("onADFetchFailed"));
    }
}
