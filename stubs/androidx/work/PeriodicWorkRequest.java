/* Stand-in for androidx.work.PeriodicWorkRequest (see WorkManager). */
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {

    private final Class<? extends ListenableWorker> workerClass;
    private final long intervalMillis;
    private final long flexMillis;

    private PeriodicWorkRequest(Builder builder) {
        super(builder);
        workerClass = builder.workerClass;
        intervalMillis = builder.intervalMillis;
        flexMillis = builder.flexMillis;
    }

    public Class<? extends ListenableWorker> getWorkerClass() {
        return workerClass;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getFlexMillis() {
        return flexMillis;
    }

    public static final class Builder extends WorkRequest.Builder<Builder, PeriodicWorkRequest> {
        private final Class<? extends ListenableWorker> workerClass;
        private final long intervalMillis;
        private final long flexMillis;

        public Builder(Class<? extends ListenableWorker> workerClass, long repeatInterval,
                TimeUnit repeatIntervalUnit, long flexInterval, TimeUnit flexIntervalUnit) {
            this.workerClass = workerClass;
            // Intervals are taken as given, whereas the library raises an interval below fifteen
            // minutes and keeps the flex between five minutes and the interval.
            intervalMillis = repeatIntervalUnit.toMillis(repeatInterval);
            flexMillis = flexIntervalUnit.toMillis(flexInterval);
        }

        @Override
        Builder getThis() {
            return this;
        }

        @Override
        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
