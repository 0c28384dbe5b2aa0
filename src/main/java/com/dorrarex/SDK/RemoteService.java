/*
 * Defines the two calls, reportEvent and shareToService, that the ad activity makes on the SDK's
 * service through a binder. AdCallback is the service-side stub: it attaches itself under
 * DESCRIPTOR, so asInterface in the same process returns it directly and calls go straight to
 * onAdEvent and onShareSuccess. In another process asInterface wraps the binder in Proxy, which
 * writes the interface token and arguments into a Parcel; onTransact checks the token and reads
 * the arguments back in the same order.
 */
package com.dorrarex.SDK;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the ad activity calls on DorrarexService through its binder.
 */
public interface RemoteService extends IInterface {

    void reportEvent(int eventType, float value) throws RemoteException;

    void shareToService(String share) throws RemoteException;

    /**
     * The binder DorrarexService returns: a report reaches onAdEvent and a share onShareSuccess,
     * from this process or, through a Proxy and onTransact, from the ad's.
     */
    abstract class AdCallback extends Binder implements RemoteService {
        private static final String DESCRIPTOR = "com.dorrarex.SDK.RemoteService";
        /**
         * Proxy and onTransact must agree on these codes and on each call's argument order; codes
         * start at FIRST_CALL_TRANSACTION, below which Binder keeps its own.
         */
        private static final int TRANSACTION_reportEvent = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_shareToService = FIRST_CALL_TRANSACTION + 1;

        public AdCallback() {
            // Makes queryLocalInterface(DESCRIPTOR) return this stub, which is what lets
            // asInterface skip the Proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A null binder gives null, a binder whose local interface is found is used directly,
            // and any other binder gets a Proxy.
            return local instanceof RemoteService ? (RemoteService) local : new Proxy(binder);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_reportEvent:
                    // Throws SecurityException when the token Proxy wrote with writeInterfaceToken
                    // does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    reportEvent(data.readInt(), data.readFloat());
                    break;
                case TRANSACTION_shareToService:
                    data.enforceInterface(DESCRIPTOR);
                    shareToService(data.readString());
                    break;
                default:
                    // Unknown codes go to Binder's default handling, which answers the system's
                    // own transactions.
                    return super.onTransact(code, data, reply, flags);
            }
            // Only the two handled codes reach here; the empty exception header lets Proxy.send's
            // readException return normally.
            reply.writeNoException();
            return true;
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

        /**
         * adEventType is an AdEventType ordinal, which AdEventType.fromCode turns back into the
         * constant.
         */
        public abstract void onAdEvent(int adEventType, float value);

        private static final class Proxy implements RemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void reportEvent(int eventType, float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(eventType);
                data.writeFloat(value);
                send(TRANSACTION_reportEvent, data);
            }

            @Override
            public void shareToService(String share) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(share);
                send(TRANSACTION_shareToService, data);
            }

            private void send(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call wait for the reply, and readException rethrows an
                    // exception the other side wrote into it.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
