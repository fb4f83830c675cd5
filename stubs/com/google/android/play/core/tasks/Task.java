// Stand-in for Play Core's Task: always finished with its result; listeners run as soon as they are added.
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    Task(ResultT result) {
        this.result = result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }
}
