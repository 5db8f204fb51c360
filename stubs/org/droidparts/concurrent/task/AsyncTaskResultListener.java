// Stand-in for DroidParts' AsyncTaskResultListener: the result or failure of a background task.
package org.droidparts.concurrent.task;

public interface AsyncTaskResultListener<Result> {
    void onAsyncTaskSuccess(Result result);

    void onAsyncTaskFailure(Exception e);
}
