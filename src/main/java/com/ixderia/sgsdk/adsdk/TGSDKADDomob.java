/*
 * Adapts the IndependentVideoManager video SDK to the TGSDK ad interface for reward and plain
 * video ads. preload does a one-time setup of logging, publisher ID, user ID, the alert setting
 * and listener registration, then asks the SDK to check for a video. The SDK answers through the
 * IndependentVideoListener callbacks, which keep hasLoaded and couldReward current. couldShow
 * reads hasLoaded, show presents the video, and the close, completion and error callbacks are
 * passed on to the TGSDK listeners. onDestroy unregisters and exits the SDK and clears hasInit, so
 * a later preload sets everything up again.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;

import com.evtatro.android_independent_video_sdk.IndependentVideoAvailableState;
import com.evtatro.android_independent_video_sdk.IndependentVideoListener;
import com.evtatro.android_independent_video_sdk.IndependentVideoManager;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;

public final class TGSDKADDomob extends TGSDKADDomobVersion implements
		IndependentVideoListener {
	private ITGADListener adListener = null;
	private ITGPreloadListener preloadListener = null;
	private ITGRewardVideoADListener rewardAdListener = null;
	private ITGADMonitorListener monitorListener = null;

	/**
	 * hasInit guards the one-time setup in preload, hasLoaded is true only while the SDK reports a
	 * cached video, and couldReward records whether the current play completed.
	 */
	private boolean hasInit = false;
	private boolean hasLoaded = false;
	private boolean couldReward = false;

	/**
	 * preload saves this value, and reloadAd and the close and play-error callbacks reuse it for
	 * their availability checks; it stays null until preload runs.
	 */
	private Activity _activity = null;

	@Override
	public void init(TGSDKAD sdkAD) {
	}

	@Override
	public boolean checkParams(TGSDKAD sdkAD) {
		// Both the publisher ID parameter and the SDK's video activity must pass the factory
		// checks, and the && skips the activity check when the parameter check fails.
		return TGSDKADSDKFactory.checkADSDKParams(this.name(),
				"DomobPublisherId")
				&& TGSDKADSDKFactory
						.checkADSDKActivity(
								this.name(),
								"com.evtatro.android_independent_video_sdk.view.DvxVideoActivity");
	}

	@Override
	public String name() {
		return "domob";
	}

	@Override
	public String platformId() {
		return "17";
	}

	@Override
	public void preload(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config,
			ITGPreloadListener listener) {
		if (listener != null) {
			this.preloadListener = listener;
		}

		_activity = activity;

		// Setup runs once per hasInit cycle, while the availability check below runs on every
		// preload.
		if (!hasInit) {
			IndependentVideoManager.newInstance().enableLog(
					TGSDK.getInstance().debugEnv);
			IndependentVideoManager.newInstance().init(_activity,
					sdkAD.getFromSGPROMO("DomobPublisherId"));

			// update user id
			String userID = TGSDK.getInstance().tgid;
			// The TGSDK user ID is passed on only when it is non-empty.
			if (userID != null && userID.length() > 0) {
				IndependentVideoManager.newInstance().updateUserID(_activity,
						userID);
			}

			// show alert
			String showAlert = sdkAD.getFromSGPROMO("DomobDisableShowAlert");
			// Only the value no, in any letter case, passes true to disableShowAlert; a missing
			// value or any other value passes false.
			if (showAlert != null && showAlert.equalsIgnoreCase("no")) {
				IndependentVideoManager.newInstance().disableShowAlert(
						activity, true);
			} else {
				IndependentVideoManager.newInstance().disableShowAlert(
						activity, false);
			}

			// Registering this object sends the SDK's load, play and availability events to the
			// callbacks below.
			IndependentVideoManager.newInstance()
					.addIndependentVideoListener(this);
			hasInit = true;
		}

		IndependentVideoManager.newInstance().checkVideoAvailable(_activity);
	}

	@Override
	public void reloadAd(Activity activity, TGSDKAD sdkAD) {
		IndependentVideoManager.newInstance().checkVideoAvailable(_activity);
	}

	@Override
	public boolean couldShow(TGSDKADConfig config) {
		boolean result = false;

		// Only the two video types can be shown; any other type logs a warning and returns false.
		switch (config.type) {
		// RV
		case TGAdType3rdAward:
			// video
		case TGAdType3rdVideo:
			result = this.hasLoaded;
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
		// The listener setters ignore null, so a null argument leaves the earlier listener in
		// place.
		if (adlistener != null) {
			this.adListener = adlistener;
		}
	}

	@Override
	public void setRewardVideoADListener(
			ITGRewardVideoADListener rewardvideolistener) {
		if (rewardvideolistener != null) {
			this.rewardAdListener = rewardvideolistener;
		}
	}

	@Override
	public void setADMonitorListener(ITGADMonitorListener adMonitorListener) {
		if (adMonitorListener != null) {
			monitorListener = adMonitorListener;
		}
	}

	@Override
	public void show(Activity activity, TGSDKAD sdkAD, TGSDKADConfig config) {
		// Cleared before each show so that a completion from an earlier play cannot grant a reward
		// for this one.
		couldReward = false;

		if (couldShow(config)) {
			IndependentVideoManager.newInstance().presentIndependentVideo(
					activity);
		} else {
			if (adListener != null) {
				adListener.onShowFailed(this.name(),
						"Domob hasLoaded is false");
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
		IndependentVideoManager.newInstance().removeIndependentVideoListener(
				this);
		IndependentVideoManager.newInstance().exit(activity);
		// Resetting hasInit lets the next preload initialize the SDK again and re-register the
		// listener after exit.
		hasInit = false;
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
		IndependentVideoManager.newInstance()
				.onRequestPermissionsResult(requestCode, permissions,
						grantResults);

	}

	// IndependentVideoListener
	@Override
	public void videoDidStartLoad() {
		TGSDKUtil.debug("Domob videoDidStartLoad");
		hasLoaded = false;
	}

	@Override
	public void videoDidFinishLoad(boolean isVideoAvailable) {
		// This callback only logs; readiness is taken from videoVailable and not from this flag.
		TGSDKUtil.debug("Domob videoDidFinishLoad: "
				+ String.valueOf(isVideoAvailable));
	}

	@Override
	public void videoDidLoadError(String errcode) {
		TGSDKUtil.debug("Domob videoDidLoadError");
		hasLoaded = false;
		if (monitorListener != null) {
			monitorListener.onADFetchFailed(this.name(), errcode);
		}
	}

	@Override
	public void videoDidClosed() {
		TGSDKUtil.debug("Domob videoDidClosed");
		hasLoaded = false;
		// The played video is used up, so hasLoaded is cleared and a new availability check
		// starts; its answer arrives in videoVailable.
		IndependentVideoManager.newInstance().checkVideoAvailable(_activity);

		if (rewardAdListener != null) {
			// couldReward is true only if videoCompletePlay fired during this play, and it is
			// cleared again below for the next show.
			if (couldReward) {
				rewardAdListener.onADAwardSuccess(this.name());
			} else {
				rewardAdListener.onADAwardFailed(this.name(),
						"Domob couldRewoard is false");
			}
		}

		if (adListener != null) {
			adListener.onADClose(this.name());
		}
		couldReward = false;
	}

	@Override
	public void videoCompletePlay() {
		TGSDKUtil.debug("Domob videoCompletePlay");
		couldReward = true;
		if (adListener != null) {
			adListener.onADComplete(this.name());
		}
	}

	@Override
	public void videoPlayError(String errcode) {
		TGSDKUtil.debug("Domob videoPlayError: " + errcode);
		hasLoaded = false;
		if (adListener != null) {
			adListener.onShowFailed(this.name(), errcode);
		}
		// After a play error, the adapter asks for a new video so that couldShow can become true
		// again.
		IndependentVideoManager.newInstance().checkVideoAvailable(_activity);
	}

	@Override
	public void videoWillPresent() {
		TGSDKUtil.debug("Domob videoWillPresent");
		if (adListener != null) {
			adListener.onShowSuccess(this.name());
		}
	}

	@Override
	public void videoVailable(IndependentVideoAvailableState state) {
		switch (state) {
		case VideoStateDownloading:
			TGSDKUtil.debug("Domob videoVailable : VideoStateDownloading");
			hasLoaded = false;
			break;
		case VideoStateFinishedCache:
			TGSDKUtil.debug("Domob videoVailable : VideoStateFinishedCache");
			// onVideoADLoaded fires only on a change from not loaded to cached; for example, after
			// videoDidClosed clears hasLoaded, the next VideoStateFinishedCache notifies again,
			// but a repeated one does not.
			if (!hasLoaded) {
				if (preloadListener != null) {
					preloadListener.onVideoADLoaded(this.name());
				}
			}
			hasLoaded = true;
			break;
		case VideoStateNoExist:
			TGSDKUtil.debug("Domob videoVailable : VideoStateNoExist");
			hasLoaded = false;
			break;
		// Any state not listed above counts as not loaded.
		default:
			TGSDKUtil.debug("Domob videoVailable : unknow");
			hasLoaded = false;
			break;
		}
	}

}
