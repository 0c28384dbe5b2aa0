/*
 * Connects the Zalbevo SDK to the TGSDK ad interface for reward video, plain video and
 * interstitial (CP and pop) ads, using placements read from the SGPROMO settings. The first
 * preload calls initSDK, which saves the activity and initializes video. When an interstitial
 * placement is configured, initSDK also initializes interstitials and, once that succeeds,
 * requests an interstitial ad on the UI thread. couldShow asks the SDK whether the placement for
 * the requested type is ready, show plays it with this object as listener, and the award callbacks
 * set couldReward for the close callback to report.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.zalbevo.video.DianViewInterstitial;
import com.zalbevo.video.DianViewListener;
import com.zalbevo.video.DianViewVideo;
import com.zalbevo.video.DianViewVideoPlayListener;
import com.zalbevo.video.InterstitialAdListener;
import com.zalbevo.video.InterstitialInitListener;
import com.zalbevo.video.InterstitialListener;
import com.zalbevo.video.ScreenOrientationTpye;
import com.zalbevo.video.VideoCommon;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

/**
 * Adapter for Zalbevo video and interstitial ads. Video play and interstitial results are
 * forwarded to the TGSDK listeners.
 */
public class TGSDKADZalbevo extends TGSDKADZalbevoVersion implements
		DianViewVideoPlayListener, InterstitialAdListener, InterstitialListener {
	/**
	 * Saved by initSDK and used by couldShow for its readiness checks, so it is null until preload
	 * or reloadAd has run.
	 */
	private Activity activity;

	private ITGPreloadListener preloadListener = null;
	private ITGADListener adListener = null;
	private ITGRewardVideoADListener rewardListener = null;
	private ITGADMonitorListener monitorListener = null;

	/**
	 * Placement IDs are read in initSDK, and interstitialPlacement stays null when no interstitial
	 * placement is configured, which couldShow treats as not ready.
	 */
	private String videoPlacement = null;
	private String rewardPlacement = null;
	private String interstitialPlacement = null;

	/**
	 * Set by the award callbacks of the current play and read when that play closes.
	 */
	private boolean couldReward = false;

	/**
	 * Keeps preload from running initSDK more than once; reloadAd does not check it.
	 */
	private boolean hasInited = false;

	@Override
	public void init(TGSDKAD sdkAD) {
		// Does nothing, because SDK setup happens in initSDK, which needs an Activity that this
		// method does not receive.
		return;
	}

	private void initSDK(final Activity activity, TGSDKAD sdkAD) {
		this.activity = activity;

		// init Video ad
		videoPlacement = sdkAD.getFromSGPROMO("ZalbeVoVideoPlacement");
		rewardPlacement = sdkAD.getFromSGPROMO("ZalbeVoRewardPlacement");

		// The results of video init are only logged; readiness is checked later for each placement
		// by canShowBuffer.
		DianViewVideo.init(activity, sdkAD.getFromSGPROMO("ZalbeVoAppID"),
				TGSDK.getInstance().appID, new DianViewListener<VideoCommon>() {
					@Override
					public void onComplete(VideoCommon obj) {
						TGSDKUtil.debug("Zalbevo Video init onComplete");
						// do nothing
					}

					@Override
					public void onVideoError(VideoCommon obj) {
						TGSDKUtil.warning("Zalbevo Video init onVideoError");
						// do nothing
					}
				});

		// init Interstitial ad
		interstitialPlacement = sdkAD
				.getFromSGPROMO("ZalbeVoInterstitialPlacement");
		// A missing or empty placement skips interstitial init and is set to null below, so
		// couldShow reports interstitials as unavailable.
		if (interstitialPlacement != null && interstitialPlacement.length() > 0) {
			DianViewInterstitial.init(activity,
					sdkAD.getFromSGPROMO("ZalbeVoAppID"),
					new InterstitialInitListener() {
						@Override
						public void onFailed(String error) {
							TGSDKUtil
									.warning("Zalbevo Interstitial init onFailed : "
											+ error);
							// do nothing
						}

						@Override
						public void onSuccess() {
							TGSDKUtil
									.debug("Zalbevo Interstitial init onSuccess");
							// do preload
							TGSDK.getInstance().runAtUIThread(new Runnable() {
								@Override
								public void run() {
									DianViewInterstitial.getInterstitialAds(
											activity, interstitialPlacement,
											TGSDKADZalbevo.this);
								}
							});
						}
					});
		} else {
			this.interstitialPlacement = null;
		}
	}

	@Override
	public boolean checkParams(TGSDKAD sdkAD) {
		// The app ID, both video placements and the SDK activity must all pass the factory checks,
		// while the interstitial placement is optional.
		return TGSDKADSDKFactory.checkADSDKParams(this.name(),
				"ZalbeVoAppID")
				&& TGSDKADSDKFactory.checkADSDKParams(this.name(),
						"ZalbeVoVideoPlacement")
				&& TGSDKADSDKFactory.checkADSDKParams(this.name(),
						"ZalbeVoRewardPlacement")
				&& TGSDKADSDKFactory.checkADSDKActivity(this.name(),
						"com.zalbevo.video.DianViewActivity");
	}

	@Override
	public String name() {
		return "zalbevo";
	}

	@Override
	public String platformId() {
		return "11";
	}

	@Override
	public void preload(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config,
			ITGPreloadListener listener) {
		if (listener != null) {
			this.preloadListener = listener;
		}
		if (!hasInited) {
			// Set before initSDK runs, so only the first preload initializes and later calls only
			// update the listener.
			hasInited = true;
			initSDK(activity, sdkAD);
		}
	}

	@Override
	public void reloadAd(Activity activity, TGSDKAD sdkAD) {
		// Unlike preload, this runs initSDK every time, re-reading the placements and initializing
		// both ad kinds again.
		initSDK(activity, sdkAD);
	}

	@Override
	public boolean couldShow(TGSDKADConfig config) {
		boolean result = false;

		// Each type checks its own placement; for example, a TGAdType3rdAward request asks
		// canShowBuffer about rewardPlacement, and an unsupported type logs a warning and returns
		// false.
		switch (config.type) {
		// RV
		case TGAdType3rdAward:
			result = DianViewVideo.canShowBuffer(activity, rewardPlacement);
			break;

		// video
		case TGAdType3rdVideo:
			result = DianViewVideo.canShowBuffer(activity, videoPlacement);
			break;

		// sceneAD
		case TGAdType3rdCP:
		case TGAdType3rdPop:
			if (interstitialPlacement != null) {
				result = DianViewInterstitial.canShow(this.activity,
						interstitialPlacement, ScreenOrientationTpye.AUTO);
			} else {
				result = false;
			}
			break;
		// else
		default:
			TGSDKUtil.warning(this.name() + " not support ["
					+ config.scene + "] AD type");
			break;
		}
		return result;
	}

	@Override
	public void setADListener(ITGADListener adlistener) {
		if (adlistener != null) {
			this.adListener = adlistener;
		}
	}

	@Override
	public void setRewardVideoADListener(
			ITGRewardVideoADListener rewardvideolistener) {
		if (rewardvideolistener != null) {
			this.rewardListener = rewardvideolistener;
		}
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener adMonitorListener) {
		if (adMonitorListener != null) {
			this.monitorListener = adMonitorListener;
		}
	}

	@Override
	public void show(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config) {
		// Cleared before each show so that an award from an earlier play is not reported for this
		// one.
		couldReward = false;

		if (couldShow(config)) {
			// This switch mirrors the one in couldShow, so only a type that couldShow just
			// approved is played; the interstitial show call takes no placement.
			switch (config.type) {
			// RV
			case TGAdType3rdAward:
				DianViewVideo.playBuffer(activity, rewardPlacement,
						ScreenOrientationTpye.AUTO, this);
				break;

			// video
			case TGAdType3rdVideo:
				DianViewVideo.playBuffer(activity, videoPlacement,
						ScreenOrientationTpye.AUTO, this);
				break;

			// sceneAD
			case TGAdType3rdCP:
			case TGAdType3rdPop:
				DianViewInterstitial.show(activity,
						ScreenOrientationTpye.AUTO, this);
				break;
			default:
				break;
			}
		} else {
			if (this.adListener != null) {
				this.adListener.onShowFailed(this.name(),
						"Zalbevo couldShow return false");
			}
		}
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void back(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	}

	@Override
	public void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {

	}

	// DianViewVideoPlayListener
	@Override
	public void onVideoPlaySuccess() {
		TGSDKUtil.debug("Zalbevo onVideoPlaySuccess");
		if (this.adListener != null) {
			this.adListener.onShowSuccess(this.name());
		}
	}

	@Override
	public void onVideoPlaySkip() {
		TGSDKUtil.debug("Zalbevo onVideoPlaySkip");
		if (this.monitorListener != null) {
			this.monitorListener.onADSkip(this.name());
		}
	}

	@Override
	public void onVideoPlayFail() {
		TGSDKUtil.debug("Zalbevo onVideoPlayFail");
		if (this.adListener != null) {
			this.adListener.onShowFailed(this.name(),
					"Zalbevo onVideoPlayFail");
		}
	}

	@Override
	public void onVideoPlayAwardSuccess() {
		TGSDKUtil.debug("Zalbevo onVideoPlayAwardSuccess");
		// Only records the outcome; the listeners hear about it when the video closes.
		couldReward = true;
	}

	@Override
	public void onVideoPlayAwardFail() {
		TGSDKUtil.debug("Zalbevo onVideoPlayAwardFail");
		couldReward = false;
	}

	@Override
	public void onVideoPlayClose() {
		// The reward result goes out first, then onADComplete only when the award succeeded, then
		// onADClose; for example, a play that ended with onVideoPlayAwardFail gives
		// onADAwardFailed and onADClose but no onADComplete.
		if (this.rewardListener != null) {
			if (couldReward) {
				this.rewardListener.onADAwardSuccess(this.name());
			} else {
				this.rewardListener.onADAwardFailed(this.name(),
						"Zalbevo couldReward is false");
			}
		}

		if (this.adListener != null) {
			if (couldReward) {
				this.adListener.onADComplete(this.name());
			}
			this.adListener.onADClose(this.name());
		}
	}

	// InterstitialAdListener
	@Override
	public void onShowSuccess() {
		TGSDKUtil.debug("Zalbevo Interstitial onShowSuccess");
		if (this.adListener != null) {
			this.adListener.onShowSuccess(this.name());
		}
	}

	@Override
	public void onShowFailed(String error) {
		TGSDKUtil.warning("Zalbevo Interstitial onShowFailed: " + error);
		if (this.adListener != null) {
			this.adListener.onShowFailed(this.name(), error);
		}
	}

	@Override
	public void onAdClicked() {
		TGSDKUtil.debug("Zalbevo Interstitial onAdClicked");
		if (this.adListener != null) {
			this.adListener.onADClick(this.name());
		}

	}

	@Override
	public void onAdClosed() {
		TGSDKUtil.debug("Zalbevo Interstitial onAdClosed");
		if (this.adListener != null) {
			this.adListener.onADClose(this.name());
		}
	}

	// InterstitialListener
	@Override
	public void onSuccess() {
		TGSDKUtil.debug("Zalbevo Interstitial onSuccess");
		// The loaded notice is posted to the UI thread, and only when a preload listener has been
		// set.
		if (preloadListener != null) {
			TGSDK.getInstance().runAtUIThread(new Runnable() {
				@Override
				public void run() {
					TGSDKADZalbevo.this.preloadListener
							.onCPADLoaded(TGSDKADZalbevo.this.name());
				}
			});
		}
	}

	@Override
	public void onFailed(final String error) {
		final String msg = "Zalbevo Interstitial onFailed: " + error;
		TGSDKUtil.debug(msg);
		if (monitorListener != null) {
			// Fetch failures go to the monitor listener on the UI thread, with the SDK error
			// included in the message.
			TGSDK.getInstance().runAtUIThread(new Runnable() {
				@Override
				public void run() {
					TGSDKADZalbevo.this.monitorListener.onADFetchFailed(
							TGSDKADZalbevo.this.name(), msg);
				}
			});
		}
	}
}
