/*
 * Stand-in for a Play-services internal class (not served by any registry): the common service's
 * proxy over a remote binder.
 */
package com.google.android.gms.common.internal.w;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class n implements m {

    private final IBinder remote;

    n(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void a(g callback) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.common.internal.service.ICommonService");
            data.writeStrongBinder(callback);
            remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
        }
    }
}
