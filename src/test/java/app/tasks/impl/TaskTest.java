/*
 * Checks that TaskImpl completes only once, with a result or an exception. It also checks that
 * completion listeners are handed to their own executor and not run inline. QueueExecutor holds
 * the handed-over runnables until runAll, so the test controls when listeners fire.
 */
package app.tasks.impl;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** A task completes once, and its listeners hear of it on their executors. */
public class TaskTest {

    /** Queues what it is given, and runs it when told. */
    static class QueueExecutor implements Executor {
        final List<Runnable> queued = new ArrayList<>();

        @Override
        public void execute(Runnable command) {
            queued.add(command);
        }

        void runAll() {
            // Iterates over a copy, so runnables that queue more work do not disturb the loop.
            for (Runnable r : new ArrayList<>(queued)) {
                r.run();
            }
            queued.clear();
        }
    }

    @Test
    public void listenersHearTheOutcomeOnTheirExecutor() {
        TaskImpl<String> task = new TaskImpl<>();
        QueueExecutor executor = new QueueExecutor();
        List<Boolean> heard = new ArrayList<>();
        // A listener added before completion is not queued yet.
        task.addOnCompleteListener(executor, t -> heard.add(t.isSuccessful()));
        assertTrue(executor.queued.isEmpty());
        // Completing queues the listener on its executor but does not run it, so heard stays empty
        // until runAll.
        task.setResult("done");
        assertTrue(heard.isEmpty());
        executor.runAll();
        assertEquals(List.of(true), heard);

        // A listener added after completion is queued at once with the existing outcome.
        task.addOnCompleteListener(executor, t -> heard.add(t.isSuccessful()));
        executor.runAll();
        assertEquals(List.of(true, true), heard);
    }

    @Test
    public void aTaskCompletesOnlyOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        Exception failure = new Exception("failed");
        task.setException(failure);
        assertFalse(task.isSuccessful());
        assertSame(failure, task.getException());
        // The try variants report that the task is already complete by returning false, and they
        // leave the first failure in place.
        assertFalse(task.trySetResult("late"));
        assertFalse(task.trySetException(new Exception("late")));
        try {
            // The plain setters throw IllegalStateException instead, and they still keep the first
            // failure.
            task.setResult("late");
            fail("completed twice");
        } catch (IllegalStateException expected) {
            assertSame(failure, task.getException());
        }
        try {
            task.setException(new Exception("late"));
            fail("completed twice");
        } catch (IllegalStateException expected) {
            assertSame(failure, task.getException());
        }
    }

    @Test
    public void trySetCompletesAnOpenTask() {
        TaskImpl<String> task = new TaskImpl<>();
        // A null result is a valid success.
        assertTrue(task.trySetResult(null));
        assertTrue(task.isSuccessful());
        assertNull(task.getException());
        try {
            // The null check comes before the completion check: the task is already complete, yet
            // the call throws NullPointerException, not IllegalStateException.
            task.setException(null);
            fail("null accepted");
        } catch (NullPointerException expected) {
            assertTrue(task.isSuccessful());
        }
    }
}
