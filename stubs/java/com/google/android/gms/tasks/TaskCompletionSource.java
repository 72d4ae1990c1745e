// Stand-in for Play services TaskCompletionSource (library not served): sets the result of its Task once.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<TResult>() {};

    public Task<TResult> getTask() { return task; }

    public void setResult(TResult result) { if (!trySetResult(result)) throw new IllegalStateException("Task is already complete"); }

    public boolean trySetResult(TResult result) { return task.finish(result, null); }

    public void setException(Exception e) { if (!trySetException(e)) throw new IllegalStateException("Task is already complete"); }

    public boolean trySetException(Exception e) { return task.finish(null, e); }
}
