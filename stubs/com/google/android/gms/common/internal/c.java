/* Stand-in for a Play-services internal class (not served by any registry): client settings. */
package com.google.android.gms.common.internal;

public class c {
}
