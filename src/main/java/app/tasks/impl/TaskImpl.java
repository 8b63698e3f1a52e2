/*
 * Holds the outcome of a Task, a result or an exception, with completed, result and exception
 * guarded by one lock. Completion is recorded under the lock, and the listener queue is then
 * drained outside it, so callbacks never run while the lock is held. When the task is already
 * complete, the set methods pass that state to checkNotComplete, while the try variants return
 * false and change nothing.
 */
package app.tasks.impl;

import com.google.android.gms.common.internal.r;

import java.util.concurrent.Executor;

import javax.annotation.concurrent.GuardedBy;

final class TaskImpl<TResult> extends Task<TResult> {

    private final Object lock = new Object();
    private final ListenerQueue<TResult> listenerQueue = new ListenerQueue<>();

    @GuardedBy("lock")
    private boolean completed;
    private volatile boolean cancelled;

    @GuardedBy("lock")
    private TResult result;

    @GuardedBy("lock")
    private Exception exception;

    @GuardedBy("lock")
    private final void checkNotComplete() {
        r.b(!completed, "Task is already complete");
    }

    private final void notifyIfComplete() {
        synchronized (lock) {
            if (!completed) {
                return;
            }
        }
        listenerQueue.drain(this);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor,
                                                     OnCompleteListener<TResult> listener) {
        listenerQueue.enqueue(new ExecutorListener<TResult>(executor, listener));
        // Enqueueing before checking completion means no listener is lost. If the task finishes
        // after the enqueue, the setter's drain runs the listener; if it had already finished,
        // this drain does.
        notifyIfComplete();
        return this;
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public final void setException(Exception exception) {
        r.a(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.exception = exception;
        }
        listenerQueue.drain(this);
    }

    public final void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            completed = true;
            this.result = result;
        }
        listenerQueue.drain(this);
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // A completed task with a null exception counts as successful even when its result is
            // null.
            return completed && !cancelled && exception == null;
        }
    }

    public final boolean trySetException(Exception exception) {
        r.a(exception, "Exception must not be null");
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.exception = exception;
        }
        listenerQueue.drain(this);
        return true;
    }

    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (completed) {
                return false;
            }
            completed = true;
            this.result = result;
        }
        listenerQueue.drain(this);
        return true;
    }

}
