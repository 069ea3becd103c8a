/*
 * Stand-in: CheckJobStatusTask under the short name that part of this repository calls.
 */
package com.esri.core.internal.tasks.a;

import com.esri.core.internal.tasks.gdb.CheckJobStatusTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo;

public class b extends CheckJobStatusTask {

	private static final long serialVersionUID = 1L;

	public b(String statusUrl, UserCredentials credentials) {
		super(statusUrl, credentials);
	}

	public GeodatabaseStatusInfo a() throws Exception {
		return execute();
	}
}
