/*
 * Holds pending listener calls and delivers them in order, with the draining flag letting only one
 * thread deliver at a time. The queue is created on the first enqueue.
 */
package app.tasks.impl;

import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.concurrent.GuardedBy;

final class ListenerQueue<TResult> {

    @GuardedBy("lock")
    private Queue<ListenerCall<TResult>> listeners;

    @GuardedBy("lock")
    private boolean draining;

    private final Object lock = new Object();


    public final void drain(Task<TResult> task) {
        ListenerCall<TResult> listenerCall;
        synchronized (lock) {
            if (listeners == null || draining) {
                return;
            }
            draining = true;
        }

        // Polling under the lock but notifying outside it lets listeners enqueue more calls
        // without deadlock. Calls added during this loop are run by this drainer before draining
        // is cleared.
        while (true) {
            synchronized (lock) {
                listenerCall = listeners.poll();
                if (listenerCall == null) {
                    draining = false;
                    return;
                }
            }
            listenerCall.notifyListener(task);
        }
    }

    public final void enqueue(ListenerCall<TResult> listenerCall) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listenerCall);
        }
    }

}
