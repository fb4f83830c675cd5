// Stand-in for Play Core's Tasks: makes finished tasks for the review stand-in.
package com.google.android.play.core.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }
}
