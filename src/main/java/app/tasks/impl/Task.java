/*
 * Abstract outcome of one-shot work: listeners attach with an executor, while isSuccessful and
 * getException report how it ended.
 */
package app.tasks.impl;

import java.util.concurrent.Executor;

/**
 * The outcome of some work that completes once, with a result or an exception.
 */
public abstract class Task<TResult> {

    /** The listener is called on the executor once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Exception getException();

    public abstract boolean isSuccessful();
}
