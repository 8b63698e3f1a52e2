/*
 * Stand-in for a Play-services internal class (not served by any registry): the base of a client
 * bound to a Play-services service. It binds to nothing: the binder of the service arrives
 * through onServiceConnected.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;

public abstract class g implements a_2.b_2 {

    private IInterface service;

    protected g(Context context, Looper looper, int serviceId, c clientSettings,
            f.b_2 connectionCallbacks, f.c connectionFailedListener) {
    }

    /** Turns the service's binder into its interface. */
    protected abstract IInterface a(IBinder binder);

    /** The action that starts the service. */
    public abstract String j();

    /** The service's interface descriptor. */
    protected abstract String n();

    public void onServiceConnected(IBinder binder) {
        service = a(binder);
    }

    /** The service interface; throws while not connected. */
    public final IInterface y() {
        if (service == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return service;
    }
}
