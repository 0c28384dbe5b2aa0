/*
 * Drives several ad SDKs inside Robolectric by playing the Android side each one expects: it
 * registers listeners that print every callback, starts the SDK, waits for network answers with
 * settle, then finds the views the SDK built and fires their prepared, completion, click or URL
 * callbacks by hand. Four of the five tests open the server from adServer in try-with-resources,
 * so it closes when the test ends. Order inside a test matters: init comes before loading, loading
 * before show, and show before the helper that drives the activity the SDK started.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.evtatro.android_independent_video_sdk.view.DvxVideoActivity;
import com.dorrarex.SDK.Dorrarex;
import com.ixderia.sgsdk.adsdk.TGSDKADDomob;
import com.ixderia.sgsdk.adsdk.TGSDKADSDKFactory;
import com.ixderia.sgsdk.adsdk.TGSDKADZalbevo;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.dorrarex.SDK.EventListener;
import com.dorrarex.SDK.InterstitialFADActivity;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.service.DorrarexService;
import com.zalbevo.video.DianViewActivity;
import com.zalbevo.video.DianViewInterstitial;
import com.zalbevo.video.DianViewListener;
import com.zalbevo.video.DianViewVideo;
import com.zalbevo.video.DianViewVideoPlayListener;
import com.zalbevo.video.InterstitialAdListener;
import com.zalbevo.video.InterstitialInitListener;
import com.zalbevo.video.InterstitialListener;
import com.zalbevo.video.ScreenOrientationTpye;
import com.zalbevo.video.VideoCommon;

import adserver.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The example: does Android's part (and the app's) for each start of the project, and prints what
 * the app's listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The Robolectric application shared by every test method; its files directory holds the video
     * and zip that interstitialVideoAd writes, and adServer passes it to StubAdServer.forApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fixed prefix lets the printed callbacks be picked out of the runner's other output.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Runs the main looper's tasks that are due now, such as handler messages and UI callbacks the
     * SDKs posted; tasks posted with a delay later than the current clock stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the SDKs' requests to the stand-in ad server finish and their answers arrive. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give background threads about one second of real time, and idling
        // after each sleep delivers any answer they posted to the main thread without waiting for
        // the whole second.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The stand-in ad server with the ads that the example's parts ask for. */
    private StubAdServer adServer() throws Exception {
        // put maps a request path to the body served for it, and url gives that path's absolute
        // address, so one body can point at another file the server also serves.
        StubAdServer server = StubAdServer.forApp(app);
        server.put("/interstitial/config/zalbevo-app", "{\"status\":1,\"request_interval\":60}");
        StringBuilder ads = new StringBuilder();
        // Builds the two ad entries: for n = 1 it appends an object with the l1 and p1 creative
        // URLs and no comma, and for n = 2 it prepends a comma, giving two objects ready to sit
        // inside a JSON array.
        for (int n = 1; n <= 2; n++) {
            server.put("/creative/l" + n + ".png", "landscape creative " + n);
            server.put("/creative/p" + n + ".png", "portrait creative " + n);
            ads.append(n > 1 ? "," : "").append("{\"landscape\":\"").append(server.url("/creative/l" + n + ".png"))
                    .append("\",\"portrait\":\"").append(server.url("/creative/p" + n + ".png"))
                    .append("\",\"link\":\"https://example.com/ad/").append(n).append("\"}");
        }
        // Wraps the two entries in the list served for placement inter-place of app zalbevo-app,
        // the ids interstitialAds passes.
        server.put("/interstitial/ads/zalbevo-app/inter-place", "{\"status\":1,\"ads\":[" + ads + "]}");
        // The path ends in the publisher id that independentVideo and tgsdkPlugins pass, and the
        // body holds absolute URLs for the video and page served below.
        server.put("/independent/domob-publisher", "{\"video\":\"" + server.url("/independent/video.mp4") + "\",\"page\":\"" + server.url("/independent/page.html") + "\"}");
        server.put("/independent/video.mp4", "independent video");
        // The page's two dvx links are not clicked; playPageAndClose hands them straight to the
        // page's WebViewClient.
        server.put("/independent/page.html", "<video src='video.mp4' autoplay></video><a href='dvx://complete'>Done</a><a href='dvx://close'>Close</a>");
        // The reward and plain video placements are short text bodies; the shadowed VideoView
        // never decodes them, because playback is driven by hand.
        server.put("/video/zalbevo-app/reward-place", "reward video");
        server.put("/video/zalbevo-app/video-place", "plain video");
        return server;
    }

    @Test
    public void interstitialVideoAd() throws Exception {
        print("== com.dorrarex.SDK: the interstitial video ad ==");
        // An empty file is enough: the VideoView is shadowed and never decodes it, so only its
        // path travels in the intent.
        File video = new File(app.getFilesDir(), "ad.mp4");
        new FileOutputStream(video).close();
        File zip = new File(app.getFilesDir(), "endcard.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<a href='endcard://close'>Close</a>".getBytes());
        }
        // Only lines containing share or ad event are printed, which covers the ad event lines
        // adEventReport logs and the share success line; the level is the android.util.Log
        // constant.
        Logger.setLogProcListener((line, level) -> {
            if (line.contains("share") || line.contains("ad event")) {
                print("log " + level + ": " + line);
            }
        });
        // The listener is stored with placement inter-1, which adEventReport hands back; onAdEnd
        // reports whether Finished and Skip arrived since the last Play.
        Dorrarex.sharedInstance().setEventListener("inter-1", new EventListener() {
            public void onAdPlayableChanged(boolean playable) { }
            public void onAdStart(String placementId) { print("EventListener.onAdStart(" + placementId + ")"); }
            public void onAdEnd(String placementId, boolean completed, boolean skipped) {
                print("EventListener.onAdEnd(" + placementId + ", completed=" + completed + ", skipped=" + skipped + ")");
            }
            public void onAdUnavailable(String s) { }
        });
        // Robolectric does not run a real service on bindService, so the service is created
        // directly and its onBind binder is registered for this intent; the activity's bind is
        // then answered with that binder.
        Intent service = new Intent(app, DorrarexService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, new ComponentName(app, DorrarexService.class),
                Robolectric.buildService(DorrarexService.class).create().get().onBind(service));
        // The extra names must match what the activity reads: the video path, the end card folder
        // and its zip, an orientation type of 1 and a close_show_time of 5.
        Intent intent = new Intent(app, InterstitialFADActivity.class).putExtra("path", video.getPath())
                .putExtra("endcard", new File(app.getFilesDir(), "endcard").getPath()).putExtra("iecZipPath", zip.getPath())
                .putExtra("iecOrientionType", 1).putExtra("close_show_time", 5);
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // fragments are attached; idle then lets anything they posted run.
        Activity activity = Robolectric.buildActivity(InterstitialFADActivity.class, intent).setup().get();
        idle();
        // The first fragment is taken as the video fragment, whose root FrameLayout has the
        // VideoView as child 0, as VideoFragment.onCreateView builds it.
        ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) activity.getFragmentManager().getFragments().get(0).getView()).getChildAt(0));
        print("playing " + player.getVideoURIString());
        // Firing prepared and then completion by hand takes VideoFragment through start, where it
        // posts the skip button's delay, and through finish, where it calls onAdFinished and
        // onPlayerFinished.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        player.getOnCompletionListener().onCompletion(null);
        idle();
        // After completion the fragment tagged ad is expected to be ADFragment, whose view is the
        // WebView that loaded index.html from the end card folder.
        WebView endCard = (WebView) activity.getFragmentManager().findFragmentByTag("ad").getView();
        print("end card shown: " + shadowOf(endCard).getLastLoadedUrl());
        // Calls the client directly with the close link, as a click in the page would.
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "endcard://close");
        // The logger callback is a static slot, so it is cleared here to keep it from printing
        // during later tests.
        Logger.setLogProcListener(null);
    }

    @Test
    public void interstitialAds() throws Exception {
        print("== com.zalbevo.video: interstitial ads ==");
        try (StubAdServer server = adServer()) {
            // A bare Activity is enough as host; the SDK starts its dialogs and activities from
            // it.
            Activity activity = Robolectric.setupActivity(Activity.class);
            // The app id matches the config path adServer serves, and settle gives that answer
            // time to arrive before any ads are requested.
            DianViewInterstitial.init(activity, "zalbevo-app", new InterstitialInitListener() {
                public void onSuccess() { print("InterstitialInitListener.onSuccess()"); }
                public void onFailed(String reason) { print("InterstitialInitListener.onFailed(" + reason + ")"); }
            });
            settle();
            // Loads the two inter-place entries adServer built, each with a landscape and a
            // portrait creative.
            DianViewInterstitial.getInterstitialAds(activity, "inter-place", new InterstitialAdListener() {
                public void onSuccess() { print("InterstitialAdListener.onSuccess()"); }
                public void onFailed(String reason) { print("InterstitialAdListener.onFailed(" + reason + ")"); }
            });
            settle();
            // Printed before show, so the output records whether the loaded ads can be shown in
            // landscape.
            print("canShow(LANDSCAPE) = " + DianViewInterstitial.canShow(activity, "inter-place", ScreenOrientationTpye.LANDSCAPE));
            DianViewInterstitial.show(activity, ScreenOrientationTpye.LANDSCAPE, true, new InterstitialListener() {
                public void onShowSuccess() { print("InterstitialListener.onShowSuccess()"); }
                public void onShowFailed(String reason) { print("InterstitialListener.onShowFailed(" + reason + ")"); }
                public void onAdClosed() { print("InterstitialListener.onAdClosed()"); }
                public void onAdClicked() { print("InterstitialListener.onAdClicked()"); }
            });
            // Runs whatever show posted, so the dialog exists before it is searched.
            idle();
            // The dialog content's first child is the ad layout, and its first child's first child
            // is clicked; the url extra of the activity started next is printed.
            ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) dialog.getChildAt(0)).getChildAt(0).performClick();
            print("browser opened on " + shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            // Child 2 of the same layout is clicked next; these indices follow the SDK's own
            // layout order.
            dialog.getChildAt(2).performClick();
            // Lists the paths the server received, showing which requests the SDK made during
            // init, loading and show.
            print("requests: " + server.requests());
            DianViewInterstitial.onDestory(activity);
        }
    }

    /** Plays the video in the DianViewActivity that the code started, to its end, and closes it. */
    private static void playToTheEndAndClose(Activity activity) {
        // Robolectric records startActivity without launching anything, so the intent the SDK sent
        // is taken from the host's shadow and built here as a real activity.
        DianViewActivity player = Robolectric.buildActivity(DianViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) player.findViewById(android.R.id.content);
        // The content root's first child holds the VideoView at index 0 and the control clicked at
        // the end at index 1.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0));
        print("DianViewActivity playing " + video.getVideoPath());
        // Prepared followed by completion plays the video to its end without real decoding.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        video.getOnCompletionListener().onCompletion(null);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void videoAds() throws Exception {
        print("== com.zalbevo.video: video ads ==");
        try (StubAdServer server = adServer()) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // Both ids must match paths adServer serves; the listener prints the completion and
            // error callbacks for the whole SDK.
            DianViewVideo.init(activity, "zalbevo-app", "tg-app", new DianViewListener<VideoCommon>() {
                public void onComplete(VideoCommon obj) { print("DianViewListener.onComplete()"); }
                public void onVideoError(VideoCommon obj) { print("DianViewListener.onVideoError()"); }
            });
            // Loops until the reward placement is buffered, settling about a second per round; if
            // the video never buffers, this loop never ends.
            while (!DianViewVideo.canShowBuffer(activity, "reward-place")) {
                settle();
            }
            print("canShowBuffer(reward-place) = true");
            // playBuffer starts a DianViewActivity from the host, which playToTheEndAndClose then
            // finds and drives.
            DianViewVideo.playBuffer(activity, "reward-place", ScreenOrientationTpye.AUTO, new DianViewVideoPlayListener() {
                public void onVideoPlaySuccess() { print("DianViewVideoPlayListener.onVideoPlaySuccess()"); }
                public void onVideoPlaySkip() { print("DianViewVideoPlayListener.onVideoPlaySkip()"); }
                public void onVideoPlayFail() { print("DianViewVideoPlayListener.onVideoPlayFail()"); }
                public void onVideoPlayAwardSuccess() { print("DianViewVideoPlayListener.onVideoPlayAwardSuccess()"); }
                public void onVideoPlayAwardFail() { print("DianViewVideoPlayListener.onVideoPlayAwardFail()"); }
                public void onVideoPlayClose() { print("DianViewVideoPlayListener.onVideoPlayClose()"); }
            });
            playToTheEndAndClose(activity);
        }
    }

    /** Plays the page of the DvxVideoActivity that the code started: its video completes, then it is closed. */
    private static void playPageAndClose(Activity activity) {
        // The controller is kept so the activity can be taken through pause, stop and destroy at
        // the end.
        ActivityController<DvxVideoActivity> controller = Robolectric.buildActivity(DvxVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        DvxVideoActivity ad = controller.get();
        idle();
        View view = ad.findViewById(android.R.id.content);
        // Follows first children from the content view down to the first WebView; a tree with none
        // ends in an exception.
        while (!(view instanceof WebView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        WebView page = (WebView) view;
        // The page was loaded with loadDataWithBaseURL, so its HTML is read from that record
        // rather than from a URL.
        print("DvxVideoActivity page: " + shadowOf(page).getLastLoadDataWithBaseURL().data);
        // complete is sent first and idled so its effects run, then close, in the order the page
        // lists its links.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dvx://complete");
        idle();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dvx://close");
        print("DvxVideoActivity finishing: " + ad.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void independentVideo() throws Exception {
        print("== com.evtatro.android_independent_video_sdk: the independent video ==");
        try (StubAdServer server = adServer()) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // The order below matters: init with the publisher id, then the alert setting and
            // listener, then the availability check whose results the listener prints.
            IndependentVideoManager manager = IndependentVideoManager.newInstance();
            IndependentVideoListener listener = new IndependentVideoListener() {
                public void videoDidStartLoad() { print("IndependentVideoListener.videoDidStartLoad()"); }
                public void videoDidFinishLoad(boolean available) { print("IndependentVideoListener.videoDidFinishLoad(" + available + ")"); }
                public void videoDidLoadError(String code) { print("IndependentVideoListener.videoDidLoadError(" + code + ")"); }
                public void videoVailable(IndependentVideoAvailableState state) { print("IndependentVideoListener.videoVailable(" + state + ")"); }
                public void videoWillPresent() { print("IndependentVideoListener.videoWillPresent()"); }
                public void videoCompletePlay() { print("IndependentVideoListener.videoCompletePlay()"); }
                public void videoPlayError(String code) { print("IndependentVideoListener.videoPlayError(" + code + ")"); }
                public void videoDidClosed() { print("IndependentVideoListener.videoDidClosed()"); }
            };
            manager.init(activity, "domob-publisher");
            manager.disableShowAlert(activity, true);
            manager.addIndependentVideoListener(listener);
            // The publisher id passed to init matches the path adServer serves the video config
            // on; settle lets the load callbacks arrive before present.
            manager.checkVideoAvailable(activity);
            settle();
            // Present starts a DvxVideoActivity from the host, which playPageAndClose then drives.
            manager.presentIndependentVideo(activity);
            playPageAndClose(activity);
            // The listener is removed before exit, so nothing prints after the test's own steps
            // end.
            manager.removeIndependentVideoListener(listener);
            manager.exit(activity);
        }
    }

    /** The TGSDK host's part: the plug-in gets the host's listeners, each of whose calls is printed. */
    private static Object hostListener(ITGSDKAD plugin) {
        // One dynamic proxy implements all four listener interfaces: every call prints its
        // interface, method and arguments, with Arrays.toString giving null when there are none,
        // and returns null.
        Object listener = Proxy.newProxyInstance(Example.class.getClassLoader(), new Class<?>[] {ITGADListener.class,
                ITGPreloadListener.class, ITGRewardVideoADListener.class, ITGADMonitorListener.class},
                (p, m, a) -> { print("TGSDK " + m.getDeclaringClass().getSimpleName() + "." + m.getName() + Arrays.toString(a)); return null; });
        // Only three listeners have setters; the preload listener is passed into preload instead,
        // which is why the proxy is returned.
        plugin.setADListener((ITGADListener) listener);
        plugin.setRewardVideoADListener((ITGRewardVideoADListener) listener);
        plugin.setADMonitorListener((ITGADMonitorListener) listener);
        return listener;
    }

    /**
     * Every config uses the same scene name, so only the ad type changes between calls.
     */
    private static TGSDKADConfig ad(TGSDKADConfig.TGAdType type) {
        return new TGSDKADConfig(type, "example-scene");
    }

    @Test
    public void tgsdkPlugins() throws Exception {
        try (StubAdServer server = adServer()) {
            Activity activity = Robolectric.setupActivity(Activity.class);
            // The host SDK is initialised once, and both plug-ins below run under it.
            TGSDK.initialize(activity, "tg-app", "tg-user");

            print("== TGSDKADDomob ==");
            TGSDKADDomob domob = new TGSDKADDomob();
            // The factory builds the ad from the plug-in name and a parameter map; checkParams
            // then prints whether the map satisfies the plug-in.
            TGSDKAD domobAD = TGSDKADSDKFactory.load(domob.name(), Map.of("DomobPublisherId", "domob-publisher", "DomobDisableShowAlert", "no"));
            print("checkParams = " + domob.checkParams(domobAD));
            Object domobListener = hostListener(domob);
            // Preloads the award type, with the proxy also taking the preload callbacks.
            domob.preload(activity, domobAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdAward), (ITGPreloadListener) domobListener);
            settle();
            // Every ad type is asked once, after preload has settled.
            for (TGSDKADConfig.TGAdType type : TGSDKADConfig.TGAdType.values()) {
                print("couldShow(" + type + ") = " + domob.couldShow(ad(type)));
            }
            domob.show(activity, domobAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdAward));
            playPageAndClose(activity);
            domob.onDestroy(activity);

            print("== TGSDKADZalbevo ==");
            TGSDKADZalbevo zalbevo = new TGSDKADZalbevo();
            TGSDKAD zalbevoAD = TGSDKADSDKFactory.load(zalbevo.name(), Map.of("ZalbeVoAppID", "zalbevo-app", "ZalbeVoVideoPlacement", "video-place",
                    "ZalbeVoRewardPlacement", "reward-place", "ZalbeVoInterstitialPlacement", "inter-place"));
            print("checkParams = " + zalbevo.checkParams(zalbevoAD));
            Object zalbevoListener = hostListener(zalbevo);
            zalbevo.preload(activity, zalbevoAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdAward), (ITGPreloadListener) zalbevoListener);
            settle();
            // The first answer is discarded; settle runs between it and the printed second call,
            // so anything the first call set off can finish first.
            for (TGSDKADConfig.TGAdType type : TGSDKADConfig.TGAdType.values()) {
                zalbevo.couldShow(ad(type));
                settle();
                print("couldShow(" + type + ") = " + zalbevo.couldShow(ad(type)));
            }
            // The award and video types each play through a DianViewActivity; the CP type below
            // opens a dialog instead.
            zalbevo.show(activity, zalbevoAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdAward));
            playToTheEndAndClose(activity);
            zalbevo.show(activity, zalbevoAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdVideo));
            playToTheEndAndClose(activity);
            zalbevo.show(activity, zalbevoAD, ad(TGSDKADConfig.TGAdType.TGAdType3rdCP));
            idle();
            // In this dialog child 0 opens the browser and child 1 is clicked next, a different
            // layout from the one interstitialAds uses.
            ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            dialog.getChildAt(0).performClick();
            print("browser opened on " + shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
            dialog.getChildAt(1).performClick();
            // The plug-in's interstitial is released through the same static call interstitialAds
            // uses.
            DianViewInterstitial.onDestory(activity);
        }
    }
}
