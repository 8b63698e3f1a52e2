/* Stand-in for androidx.work.NetworkType (see WorkManager). */
package androidx.work;

public enum NetworkType {
    NOT_REQUIRED, CONNECTED
}
