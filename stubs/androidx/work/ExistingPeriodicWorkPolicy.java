/* Stand-in for androidx.work.ExistingPeriodicWorkPolicy (see WorkManager). */
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    REPLACE, KEEP
}
