/*
 * Static entry points for interstitial video ads. init saves the app id, reports and clears the
 * stored can-show counter, and requests config. getInterstitialAds and canShow request the ad list
 * using the app id that init saved, which is an empty string before init. show builds a dialog
 * from ads whose video file for the chosen orientation already exists. The ad list, app id,
 * counter and interval settings live in preferences through PrefsUtil, while the dialog, placement
 * id and call timestamps are static fields shared by all callers, and onDestory resets only that
 * static state.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DianViewInterstitial {

    /**
     * This is the dialog last created by show; while it is showing, show reports success instead
     * of opening another.
     */
    static InterstitialDialog currentDialog;
    static long lastInitTime = 0L;
    /**
     * Written by canShow before it considers a network request; a canShow within 30 s of it
     * returns false without requesting.
     */
    static long lastRequestTime = 0L;
    static long lastAdsTime = 0L;
    /**
     * Holds the last id passed to canShow or getInterstitialAds.
     */
    static String placementId = "";

    private static ScreenOrientationTpye getScreenOrientation(Context context) {
        // Any orientation other than landscape, including undefined, resolves to PORTRAIT.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenOrientationTpye.LANDSCAPE : ScreenOrientationTpye.PORTRAIT;
    }

    private static void startAdService(Context context) {
        Intent serviceIntent = new Intent(context, DianViewService.class);
        context.startService(serviceIntent);
    }

    /**
     * 判断是否有插屏广告
     * @return whether can show
     */
    public static boolean canShow(Context context, String placementId, ScreenOrientationTpye orientation) {
        if (context == null) {
            Log.e("dianview", "Context不能为空");
            return false;
        }
        if (TextUtils.isEmpty(placementId)) {
            Log.e("dianview", "placementId不能为空");
            return false;
        }
        DianViewInterstitial.placementId = placementId;
        
        if (orientation == null) {
            orientation = ScreenOrientationTpye.AUTO;
        }

        // Each canShow call that passes the argument checks increments this stored counter,
        // whether or not an ad is ready; init reports it and sets it back to "0". Stored text that
        // is not numeric makes Integer.valueOf throw.
        int canShowCount = Integer.valueOf(PrefsUtil.getString(context, "interstitial_can_show_count", "0"));
        PrefsUtil.putString(context, "interstitial_can_show_count", String.valueOf(++canShowCount));
        String adStr = PrefsUtil.getString(context, "interstitial_list", "");
        AdList adList = AdListParser.parse(adStr);

        // Status 1 marks a usable list. The method returns true on the first ad whose video for
        // the resolved orientation exists under the download prefix, for example prefix +
        // item.landscapeFileName in landscape.
        if (adList.getStatus() == 1) {
            List<AdItem> ads = adList.getAds();
            if (ads != null && !ads.isEmpty()) {
                if (orientation == ScreenOrientationTpye.AUTO) {
                    orientation = getScreenOrientation(context);
                }
                String downloadPrefix = PrefsUtil.getValue(context, "video_download");
                for (AdItem item : ads) {
                    if (PrefsUtil.fileExists(downloadPrefix + (orientation == ScreenOrientationTpye.LANDSCAPE ? item.landscapeFileName : item.portraitFileName))) {
                        return true;
                    }
                }
            }
        }

        // Reached only when no ready video was found. Within 30000 ms of the previous pass the
        // call returns false; otherwise the timestamp is updated even when no request follows.
        long now = System.currentTimeMillis();
        if (now - lastRequestTime < 30000L) {
            Log.e("dianview", "方法调用太过频繁");
            return false;
        }
        lastRequestTime = now;

        // The stored interval is in seconds and is scaled to ms. For example, "60" gives 60000, so
        // a request goes out only if the stored last request time is more than a minute old, and
        // the default "0" lets almost any call through.
        int requestInterval = Integer.parseInt(PrefsUtil.getString(context, "interstitial_request_interval", "0"))*1000;
        // 距离上次请求的间隔时间
        long lastTime = Long.parseLong(PrefsUtil.getString(context, "interstitial_request_time", "0"));
        
        long nowTime = System.currentTimeMillis();
        if(nowTime - lastTime > requestInterval){
        	// CanShowCallback receives the result, but this call still returns false, so a later
        	// canShow is needed to see the new ads.
        	AdRequester.requestAds(context, PrefsUtil.getString(context, "interstitial_app_id", ""), placementId, new CanShowCallback());
        }
        return false;
    }

    /**
     * 获取广告，获取广告后才有可能真正展示广告
     */
    public static void getInterstitialAds(Context context, String placementId, InterstitialAdListener adListener) {
        if (context == null) {
            if (adListener != null) {
                adListener.onFailed("Context不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(placementId)) {
            if (adListener != null) {
                adListener.onFailed("placementId不能为空");
            }
            return;
        }
        if (System.currentTimeMillis() - lastAdsTime < 30000L) {
            if (adListener != null) {
                adListener.onFailed("方法调用太过频繁");
            }
            return;
        }
        DianViewInterstitial.placementId = placementId;
        // The outcome reaches adListener through AdsCallback.
        AdRequester.requestAds(context, PrefsUtil.getString(context, "interstitial_app_id", ""), placementId, new AdsCallback(adListener));
        startAdService(context);
    }

    /**
     * 初始化插屏广告, 提前获取配置信息
     */
    public static synchronized void init(Context context, String appId, InterstitialInitListener initListener) {
        if (context == null) {
            if (initListener != null) {
                initListener.onFailed("Context不能为空");
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            if (initListener != null) {
                initListener.onFailed("app_id不能为空");
            }
            return;
        }
        if (System.currentTimeMillis() - lastInitTime < 30000L) {
          initListener.onFailed("方法调用太过频繁");
          return;
        }

        startAdService(context);

        PrefsUtil.putString(context, "interstitial_app_id", appId);

        // The counter is reported once per init that passes the checks and is reset straight after
        // the report call returns, so the same count is not sent twice.
        int canShowCount = Integer.valueOf(PrefsUtil.getString(context, "interstitial_can_show_count", "0"));
        if (canShowCount > 0) {
            AdRequester.reportShowCount(context, appId, canShowCount);

            PrefsUtil.putString(context, "interstitial_can_show_count", "0");
        }

        // Success or failure of init reaches initListener through InitCallback.
        AdRequester.requestConfig(context, appId, new InitCallback(initListener));
    }

    /**
     * 只是清理资源，不管多次调用多少次都没事
     */
    public static void onDestory(Context context) {
        // Stored preferences, such as the ad list and the counter, are left untouched here.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        placementId = "";
        lastAdsTime = 0;
        lastRequestTime = 0;
        lastInitTime = 0;
    }

    /**
     * 展示插屏广告
     * @param activity 展示广告的activity
     * @param orientation 展示时屏幕方向
     * @param listener 插屏广告回调
     */
    public static void show(Activity activity, ScreenOrientationTpye orientation, InterstitialListener listener) {
        show(activity, orientation, false, listener);
    }

    /**
     * 展示插屏广告列表
     * @param activity 展示广告的activity
	 * @param orientation 展示时屏幕方向
	 * @param isPlural 是否允许同时展示多个广告
	 * @param listener 插屏广告回调
     */
    public static void show(Activity activity, ScreenOrientationTpye orientation, boolean isPlural, InterstitialListener listener) {
        // A null listener becomes a no-op, so the code below needs no null checks.
        if (listener == null) {
            listener = new NoopInterstitialListener();
        }

        if (activity == null) {
            listener.onShowFailed("Activity不能为空");
            return;
        }
        if (orientation == null) {
            orientation = ScreenOrientationTpye.AUTO;
        }

        String adStr = PrefsUtil.getString(activity, "interstitial_list", "");
        if (TextUtils.isEmpty(adStr)) {
            listener.onShowFailed("没有可展示的广告");
            return;
        }
        // A dialog already on screen counts as success and no second one opens; because this check
        // comes after the empty-list check, an empty stored list still fails while a dialog shows.
        if (currentDialog != null && currentDialog.isShowing()) {
            listener.onShowSuccess();
            return;
        }
        AdList adList = AdListParser.parse(adStr);
        if (adList.getStatus() == 1) {
            List<AdItem> ads = adList.getAds();
            if (ads == null || ads.isEmpty()) {
                listener.onShowFailed("没有可展示的广告");
            } else {
                if (orientation == ScreenOrientationTpye.AUTO) {
                    orientation = getScreenOrientation(activity);
                }
    		    List<AdItem> listShow = new ArrayList<AdItem>();
                String downloadPrefix = PrefsUtil.getValue(activity, "video_download");
                for (AdItem item : ads) {
                    if (!PrefsUtil.fileExists(downloadPrefix + (orientation == ScreenOrientationTpye.LANDSCAPE ? item.landscapeFileName : item.portraitFileName))) {
					    continue;
                    }
				    // The size is checked before adding, so at most four ads are kept: the sizes
				    // run 0, 1, 2, 3, the fourth add makes 4, and the next ready ad breaks out of
				    // the loop.
				    if (listShow.size() > 3) {
					    break;
				    }
				    listShow.add(item);
                }
                if (listShow.isEmpty()) {
                    listener.onShowFailed("没有可展示的广告");
                } else {
			        currentDialog = new InterstitialDialog(activity);
			        // Several ads go to the dialog only when more than one is ready and isPlural
			        // is true; otherwise only the first ready ad is shown.
			        if (listShow.size() > 1 && isPlural) {
				        currentDialog.show(listShow, orientation, listener);
			        } else {
				        AdItem first = listShow.get(0);
				        List<AdItem> single = new ArrayList<AdItem>();
				        if (first != null) {
					        single.add(first);
				        }
				        currentDialog.show(single, orientation, listener);
			        }
                }
            }
        } else {
            // Any status other than 1 fails with the list's own message.
            listener.onShowFailed(adList.getMessage());
        }
        // The service starts on every path that reaches parsing, whether it succeeds or fails, but
        // not on the early returns above.
        startAdService(activity);
    }
}
