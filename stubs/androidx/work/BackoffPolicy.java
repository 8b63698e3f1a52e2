/* Stand-in for androidx.work.BackoffPolicy (see WorkManager). */
package androidx.work;

public enum BackoffPolicy {
    EXPONENTIAL, LINEAR
}
