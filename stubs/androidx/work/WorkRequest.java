/* Stand-in for androidx.work.WorkRequest (see WorkManager). */
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {

    private final Set<String> tags;
    private final Constraints constraints;
    private final BackoffPolicy backoffPolicy;
    private final long backoffDelayMillis;

    protected WorkRequest(Builder<?, ?> builder) {
        tags = builder.tags;
        constraints = builder.constraints;
        backoffPolicy = builder.backoffPolicy;
        backoffDelayMillis = builder.backoffDelayMillis;
    }

    public Set<String> getTags() {
        return tags;
    }

    public Constraints getConstraints() {
        return constraints;
    }

    public BackoffPolicy getBackoffPolicy() {
        return backoffPolicy;
    }

    public long getBackoffDelayMillis() {
        return backoffDelayMillis;
    }

    public abstract static class Builder<B extends Builder<?, ?>, W extends WorkRequest> {
        /**
         * Starts empty here, whereas the library's builder adds the worker class's name as a tag
         * from the start.
         */
        final Set<String> tags = new HashSet<>();
        Constraints constraints = new Constraints.Builder().build();
        BackoffPolicy backoffPolicy = BackoffPolicy.EXPONENTIAL;
        long backoffDelayMillis = 30000;

        abstract B getThis();

        public abstract W build();

        public final B addTag(String tag) {
            tags.add(tag);
            return getThis();
        }

        public final B setConstraints(Constraints constraints) {
            this.constraints = constraints;
            return getThis();
        }

        public final B setBackoffCriteria(BackoffPolicy policy, long delay, TimeUnit unit) {
            backoffPolicy = policy;
            // The delay is taken as given, whereas the library keeps it between ten seconds and
            // five hours.
            backoffDelayMillis = unit.toMillis(delay);
            return getThis();
        }
    }
}
