/*
 * Stand-in: the name under which part of this repository extends ServiceTask.
 */
package com.esri.core.internal.tasks;

import com.esri.core.io.UserCredentials;

public abstract class d_2<V> extends ServiceTask<V> {

	private static final long serialVersionUID = 1L;

	public d_2(TaskParameters input, String url, UserCredentials credentials) {
		super(input, url, credentials);
	}

	public d_2(TaskParameters input, String url, UserCredentials credentials, TaskListener<V> listener) {
		super(input, url, credentials, listener);
	}
}
