/*
 * Stand-in for a Play-services internal class (not served by any registry): the callback binder
 * that the service answers a call on.
 */
package com.google.android.gms.common.internal.w;

import android.os.Binder;

final class g extends Binder {

    final i call;

    g(i call) {
        this.call = call;
    }
}
