package com.dorrarex.SDK;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the ad activity calls on DorrarexService through its binder.
 */
public interface RemoteService extends IInterface {

    void reportEvent(int eventType, float value) throws RemoteException;

    void shareToService(String share) throws RemoteException;

    /**
     * The binder DorrarexService returns: a report reaches onAdEvent and a share onShareSuccess.
     */
    abstract class AdCallback extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.dorrarex.SDK.RemoteService";

        public AdCallback() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder binder) {
            return binder == null ? null : (RemoteService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void reportEvent(int eventType, float value) {
            onAdEvent(eventType, value);
        }

        @Override
        public void shareToService(String share) {
            onShareSuccess(share);
        }

        public abstract void onShareSuccess(String uid);

        public abstract void onConfigUpdated(ServiceConfig config);

        public abstract void onAdEvent(int adEventType, float value);
    }
}
