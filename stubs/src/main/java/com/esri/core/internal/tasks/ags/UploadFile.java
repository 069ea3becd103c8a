/*
 * Stand-in for the SDK's upload file, written from its uses in this repository: a local file and
 * its content type.
 */
package com.esri.core.internal.tasks.ags;

import java.io.File;

public class UploadFile {

	final File file;
	final String contentType;

	public UploadFile(File file, String contentType) {
		this.file = file;
		this.contentType = contentType;
	}
}
