/*
 * Stand-in for the SDK's job polling helper, written from its uses in this repository: it asks a
 * job's status URL again and again, reporting each status, until the status is complete.
 */
package com.esri.core.internal.tasks;

import com.esri.core.io.UserCredentials;

public class PollingHelper<T, S> {

	/** Told each status object that polling reads. */
	public interface PollingStatusCallback<T> {
		void statusUpdated(T status);
	}

	/** Reads a status object from a URL and says what its status is and whether that is final. */
	public interface StatusCallback<T, S> {
		S getStatus(T statusObj);

		boolean isComplete(S status);

		T getStatusObject(String url, UserCredentials userCredentials) throws Exception;
	}

	private PollingStatusCallback<T> statusCallback;

	public void setStatusCallback(PollingStatusCallback<T> callback) {
		statusCallback = callback;
	}

	/**
	 * Polls url, starting from the status initial, every intervalMillis until the status object's
	 * status is complete, and returns the last status object. An interrupt ends the polling with
	 * the last object read.
	 */
	public T poll(long intervalMillis, String url, UserCredentials credentials, S initial, StatusCallback<T, S> helper)
			throws Exception {
		T statusObj = null;
		S status = initial;
		while (!helper.isComplete(status)) {
			if (statusObj != null) {
				try {
					Thread.sleep(intervalMillis);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			statusObj = helper.getStatusObject(url, credentials);
			status = helper.getStatus(statusObj);
			if (statusCallback != null) {
				statusCallback.statusUpdated(statusObj);
			}
		}
		return statusObj;
	}
}
