/*
 * Adapts a Task to the Callback interface, so running the callback executes that task.
 */
package tasks;

import callbacks.Callback;

public final class TaskRunner implements Callback {
    public final Task task;

    public TaskRunner (Task task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.execute();
    }
}
