package app.config.core.task;

/** A transfer task as the file log names it. */
public interface TaskInfo {
    String getTaskId();
}
