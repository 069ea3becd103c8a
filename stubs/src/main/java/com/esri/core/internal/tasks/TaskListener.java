/*
 * Stand-in for the SDK's internal task listener, written from its uses in this repository: a task
 * reports its result with a completion code (non-zero when it completed) or its error.
 */
package com.esri.core.internal.tasks;

public interface TaskListener<T> {

	void onCompletion(short completionCode, T result);

	void onError(Throwable e);
}
