/*
 * Hands clients one callback object from onBind and turns each incoming call into a call on the
 * Dorrarex singleton or an update of the stored config. The service stops itself when the app's
 * task is removed.
 */
package com.dorrarex.SDK.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorrarex.SDK.AdEventType;
import com.dorrarex.SDK.Dorrarex;
import com.dorrarex.SDK.Logger;
import com.dorrarex.SDK.RemoteService;
import com.dorrarex.SDK.ServiceConfig;
import com.dorrarex.SDK.ShareUtil;

/**
 * Bound service that hands the SDK's AdCallback binder to clients and forwards their share, config
 * and ad-event calls into the Dorrarex singleton.
 */
public class DorrarexService extends Service {

	/**
	 * Set only by onConfigUpdated, and null until the first such call.
	 */
	private ServiceConfig sdkConfig;

	private RemoteService.AdCallback binder = new RemoteService.AdCallback() {

		@Override
		public void onShareSuccess(String uid) {
			// The uid text goes through ShareUtil.parse before the singleton is notified.
			Dorrarex.sharedInstance().notifyShareSuccess(ShareUtil.parse(uid));
		}

		@Override
		public void onConfigUpdated(ServiceConfig config) {
			DorrarexService.this.sdkConfig = config;
		}

		@Override
		public void onAdEvent(int adEventType, float value) {
			// The raw int is mapped through AdEventType.fromCode, and value is passed on
			// unchanged.
			Dorrarex.sharedInstance().adEventReport(AdEventType.fromCode(adEventType), value);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Logger.info("Dorrarex", "binder start.");
		return binder;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Logger.info("Dorrarex", "stop service.");
		stopSelf();
	}
}
