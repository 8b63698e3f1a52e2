/*
 * Callback handed the finished task, to read its outcome or exception.
 */
package app.tasks.impl;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
