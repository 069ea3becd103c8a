/*
 * Stand-in: SubmitGenerateJobTask under the short name that part of this repository calls.
 */
package com.esri.core.internal.tasks.a;

import com.esri.core.internal.tasks.gdb.SubmitGenerateJobTask;
import com.esri.core.io.UserCredentials;
import com.esri.core.tasks.gdb.GenerateGeodatabaseParameters;

public class c extends SubmitGenerateJobTask {

	private static final long serialVersionUID = 1L;

	public c(GenerateGeodatabaseParameters params, String url, UserCredentials credentials) {
		super(params, url, credentials);
	}

	public String a() throws Exception {
		return execute();
	}
}
