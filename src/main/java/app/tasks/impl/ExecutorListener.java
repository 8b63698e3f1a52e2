/*
 * Adapts an OnCompleteListener to ListenerCall by handing each notification to the executor as a
 * Runnable. onComplete then runs on whatever thread the executor picks, not on the thread that
 * called notifyListener.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

/**
 * Runs the listener on its executor.
 */
final class ExecutorListener<TResult> implements ListenerCall<TResult> {

    private final Executor executor;
    private final OnCompleteListener<TResult> listener;

    ExecutorListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void notifyListener(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(task);
            }
        });
    }
}
