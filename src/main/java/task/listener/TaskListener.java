/*
 * Callbacks for a task's start, success and failure, keyed by target id.
 */
package task.listener;

public interface TaskListener {
    void onStart(String targetId);

    void onSuccess(String targetId);

    void onFailure(String targetId);
}
