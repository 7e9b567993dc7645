// Stand-in for Play services' binder-proxy base (billing, location): a remote IBinder and its interface descriptor.
package com.google.android.gms.internal.play_billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class f_2 implements IInterface {
    public final IBinder f;
    public final String g;

    public f_2(IBinder f, String g) {
        this.f = f;
        this.g = g;
    }

    @Override
    public IBinder asBinder() {
        return f;
    }

    /** Sends data as transaction code, rethrows the service's exception, and recycles both parcels. */
    public void r(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            f.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
