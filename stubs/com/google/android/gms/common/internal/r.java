/* Stand-in for a Play-services internal class (not served by any registry): argument checks. */
package com.google.android.gms.common.internal;

public final class r {

    /** Null check: returns the reference, or throws NullPointerException with the message. */
    public static <T> T a(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /** State check: throws IllegalStateException with the message when the expression is false. */
    public static void b(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
