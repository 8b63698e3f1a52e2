/* Stand-in for a Play-services internal interface (not served by any registry): the common service. */
package com.google.android.gms.common.internal.w;

import android.os.IInterface;

public interface m extends IInterface {

    void a(g callback);
}
