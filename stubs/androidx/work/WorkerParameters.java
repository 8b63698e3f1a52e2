/* Stand-in for androidx.work.WorkerParameters (see WorkManager): carries nothing. */
package androidx.work;

public final class WorkerParameters {
}
