/*
 * Stand-in for androidx.work.WorkManager (Android Jetpack, not served by Maven Central): keeps
 * the enqueued unique periodic work by name and cancels work by tag. It schedules nothing; the
 * work runs when its worker's doWork is called.
 */
package androidx.work;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WorkManager {

    private static final WorkManager INSTANCE = new WorkManager();

    private final Map<String, PeriodicWorkRequest> uniqueWork = new LinkedHashMap<>();

    public static WorkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName,
            ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && uniqueWork.containsKey(uniqueWorkName)) {
            return;
        }
        uniqueWork.put(uniqueWorkName, request);
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        for (Iterator<PeriodicWorkRequest> it = uniqueWork.values().iterator(); it.hasNext(); ) {
            if (it.next().getTags().contains(tag)) {
                // The request is simply dropped from the map, whereas the library marks the work
                // cancelled and returns an Operation.
                it.remove();
            }
        }
    }

    /** The stand-in's view of its queue: the unique work enqueued under this name, or null. */
    public synchronized PeriodicWorkRequest getUniqueWork(String uniqueWorkName) {
        return uniqueWork.get(uniqueWorkName);
    }
}
