/* Stand-in for a Play-services API client class (not served by any registry). */
package com.google.android.gms.common.api;

public abstract class f {

    /** Connection callbacks. */
    public interface b_2 {
    }

    /** Connection failure listener. */
    public interface c {
    }
}
