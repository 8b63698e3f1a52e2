/* Stand-in for a Play-services internal class (not served by any registry): a call on a client. */
package com.google.android.gms.common.internal.w;


import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.f;

abstract class i {

    i(f apiClient) {
    }

    /** Makes the call on the connected client. */
    protected abstract void a(a_2.b_2 client);
}
