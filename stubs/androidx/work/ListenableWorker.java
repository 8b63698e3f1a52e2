/* Stand-in for androidx.work.ListenableWorker and its Result (see WorkManager). */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context appContext;

    /**
     * Ignores workerParams, which the library keeps for the worker's id, input data and tags.
     */
    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext.getApplicationContext();
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public void onStopped() {
    }

    public abstract static class Result {
        private static final Result SUCCESS = new Result() { };
        private static final Result RETRY = new Result() { };

        public static Result success() {
            return SUCCESS;
        }

        public static Result retry() {
            return RETRY;
        }
    }
}
