/*
 * Stand-in for the SDK's upload result, written from its uses in this repository: the id that the
 * service gave the uploaded item.
 */
package com.esri.core.internal.tasks.ags;

public class UploadResult {

	private final String uploadId;

	UploadResult(String uploadId) {
		this.uploadId = uploadId;
	}

	public String getUploadId() {
		return uploadId;
	}
}
