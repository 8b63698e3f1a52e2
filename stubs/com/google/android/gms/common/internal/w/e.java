/* Stand-in for a Play-services internal class (not served by any registry): the owner of a call. */
package com.google.android.gms.common.internal.w;

public class e {
}
