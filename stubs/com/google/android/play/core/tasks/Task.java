// Stand-in for Play Core's Task: always finished; listeners run as soon as they are added.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ResultT getResult() {
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }
}
