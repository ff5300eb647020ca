/*
 * Binder interface, under the descriptor string shown, with one call: it takes three wrapped
 * objects and an int and returns an IBinder. The nested class a holds the client proxy a_2 and the
 * onTransact dispatch for code 1, and both use the same argument order. a.a(IBinder) returns the
 * local implementation when the binder lives in this process, otherwise a proxy.
 */
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface dj extends IInterface {
    /**
     * The result comes back as a raw IBinder, not as a typed interface.
     */
    IBinder a(com.google.android.gms.a.c nativeAdView, com.google.android.gms.a.c onClickListener, com.google.android.gms.a.c displayView, int adType) throws RemoteException;

    abstract class a extends Binder implements dj {

        private static class a_2 implements dj {
            private IBinder a;

            a_2(IBinder remote) {
                this.a = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.a;
            }

            @Override
            public IBinder a(com.google.android.gms.a.c nativeAdView, com.google.android.gms.a.c onClickListener, com.google.android.gms.a.c displayView, int adType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
                    // A null argument is sent as a null binder. The three binders and then the int
                    // must stay in the order onTransact reads them.
                    _data.writeStrongBinder(nativeAdView != null ? nativeAdView.asBinder() : null);
                    _data.writeStrongBinder(onClickListener != null ? onClickListener.asBinder() : null);
                    _data.writeStrongBinder(displayView != null ? displayView.asBinder() : null);
                    _data.writeInt(adType);
                    this.a.transact(1, _data, _reply, 0);
                    _reply.readException();
                    IBinder _result = _reply.readStrongBinder();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder, the local dj when queryLocalInterface finds one, and a
         * proxy otherwise.
         */
        public static dj a(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
            if (iin == null || !(iin instanceof dj)) {
                return new a_2(obj);
            }
            return (dj) iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
                    // Java evaluates arguments left to right, so the three readStrongBinder calls
                    // and readInt consume the parcel in the order the proxy wrote them.
                    IBinder _result = a(com.google.android.gms.a.c.a.a(data.readStrongBinder()), com.google.android.gms.a.c.a.a(data.readStrongBinder()), com.google.android.gms.a.c.a.a(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                case 1598968902: // interface descriptor request
                    reply.writeString("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
