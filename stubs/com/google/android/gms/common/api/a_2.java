/* Stand-in for a Play-services API class (not served by any registry). */
package com.google.android.gms.common.api;

public final class a_2 {

    /** A client of an API. */
    public interface b_2 {
    }
}
