/*
 * Lets a completed task notify each queued listener through one method.
 */
package app.tasks.impl;

/**
 * A queued listener, told of the task's outcome once it is complete.
 */
interface ListenerCall<TResult> {

    void notifyListener(Task<TResult> task);
}
