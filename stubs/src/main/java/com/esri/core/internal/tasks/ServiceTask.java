/*
 * Stand-in for the SDK's service task base, written from its uses in this
 * repository: a task holds its input, the service URL, the credentials and a listener; execute()
 * does the work and call() runs it for an executor, telling the listener the outcome.
 */
package com.esri.core.internal.tasks;

import com.esri.core.io.UserCredentials;

import java.io.Serializable;
import java.util.concurrent.Callable;

public abstract class ServiceTask<V> implements Callable<V>, Serializable {

	private static final long serialVersionUID = 1L;

	protected TaskParameters actionInput;
	protected String serviceURL;
	protected UserCredentials credentials;
	protected transient TaskListener<V> listener;

	public ServiceTask(TaskParameters input, String url, UserCredentials credentials) {
		this(input, url, credentials, null);
	}

	public ServiceTask(TaskParameters input, String url, UserCredentials credentials, TaskListener<V> listener) {
		this.actionInput = input;
		this.serviceURL = url;
		this.credentials = credentials;
		this.listener = listener;
	}

	public abstract V execute() throws Exception;

	/**
	 * Runs execute(). With a listener, the result goes to onCompletion (code 1) and an error to
	 * onError, and null is returned; without one, the error is thrown on.
	 */
	@Override
	public V call() {
		V result;
		try {
			result = execute();
		} catch (Exception e) {
			if (listener == null) {
				throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
			}
			listener.onError(e);
			return null;
		}
		if (listener != null) {
			listener.onCompletion((short) 1, result);
		}
		return result;
	}

	public TaskParameters getActionInput() {
		return actionInput;
	}

	public void setActionInput(TaskParameters input) {
		this.actionInput = input;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public UserCredentials getCredentials() {
		return credentials;
	}

	public UserCredentials getServiceCredentials() {
		return credentials;
	}
}
