/* Stand-in for androidx.work.Constraints (see WorkManager). */
package androidx.work;

/**
 * Keeps only network type and battery-not-low; androidx.work's Constraints also covers charging,
 * idle and storage.
 */
public final class Constraints {

    private final NetworkType requiredNetworkType;
    private final boolean requiresBatteryNotLow;

    private Constraints(Builder builder) {
        requiredNetworkType = builder.requiredNetworkType;
        requiresBatteryNotLow = builder.requiresBatteryNotLow;
    }

    public NetworkType getRequiredNetworkType() {
        return requiredNetworkType;
    }

    public boolean requiresBatteryNotLow() {
        return requiresBatteryNotLow;
    }

    public static final class Builder {
        private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        private boolean requiresBatteryNotLow = false;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            requiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
            this.requiresBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
