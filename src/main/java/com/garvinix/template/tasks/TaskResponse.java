package com.garvinix.template.tasks;

/**
 * Result callback of the tasks, called on the main thread: ok with the result, or ko on failure.
 */
public interface TaskResponse {

    void ok(Object response);

    void ko();
}
