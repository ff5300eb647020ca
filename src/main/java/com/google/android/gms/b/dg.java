/*
 * Binder interface, under the descriptor string shown, with three calls: a wrapped object, a Uri
 * and a double. The nested abstract class a is the receiving stub. Its onTransact maps transaction
 * codes 1, 2 and 3 to a(), b() and c() and writes their results into the reply. a_2 is the
 * calling-side proxy: it writes the interface token, transacts with the same code, rethrows any
 * remote exception via readException, and decodes the reply. a.a(IBinder) picks between the two.
 */
package com.google.android.gms.b;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface dg extends IInterface {

    com.google.android.gms.a.c a() throws RemoteException;

    Uri b() throws RemoteException;

    double c() throws RemoteException;

    /**
     * The proxy and onTransact share the numbers 1 to 3 and the reply layouts, so a change to one
     * side must be matched on the other.
     */
    abstract class a extends Binder implements dg {

        /**
         * Proxy for a binder in another process. Each call obtains two parcels and recycles both
         * in finally, even when transact or readException throws.
         */
        private static class a_2 implements dg {

            private IBinder a_4;

            a_2(IBinder remote) {
                this.a_4 = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.a_4;
            }

            @Override
            public com.google.android.gms.a.c a() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    this.a_4.transact(1, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote, before the
                    // result is read.
                    _reply.readException();
                    com.google.android.gms.a.c _result = com.google.android.gms.a.c.a.a(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Uri b() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    this.a_4.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // A leading int marks presence: 0 means a null Uri, any other value means the
                    // Uri follows. This matches the writer in case 2 of onTransact.
                    Uri _result = _reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(_reply) : null;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public double c() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    this.a_4.transact(3, _data, _reply, 0);
                    _reply.readException();
                    double _result = _reply.readDouble();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public a() {
            // Registering this object under the descriptor lets queryLocalInterface find it for
            // callers in the same process.
            attachInterface(this, "com.google.android.gms.ads.internal.formats.client.INativeAdImage");
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and implements dg,
         * it returns that local object. Otherwise it wraps the binder in a proxy.
         */
        public static dg a(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
            if (iin == null || !(iin instanceof dg)) {
                return new a_2(obj);
            }
            return (dg) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    com.google.android.gms.a.c _result = a();
                    reply.writeNoException();
                    // A null result is written as a null binder.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                case 2:
                    data.enforceInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    Uri _result2 = b();
                    reply.writeNoException();
                    if (_result2 != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the Uri
                        // as a return value.
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:
                    data.enforceInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    double _result3 = c();
                    reply.writeNoException();
                    reply.writeDouble(_result3);
                    return true;
                case 1598968902: // interface descriptor request
                    reply.writeString("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    return true;
                default:
                    // Any other code goes to Binder's own onTransact handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
