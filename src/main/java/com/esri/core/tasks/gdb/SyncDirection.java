/*
 * Names the three sync directions and maps each to the text used in requests and JSON. toString
 * returns that same text.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;

/**
 * Describes the direction of a sync. 
 *
 */
@Beta
public enum SyncDirection {
	DOWNLOAD("download"), 
	UPLOAD("upload"),
	BIDIRECTIONAL("bidirectional");

	private String _value;

	private SyncDirection(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * Prints a warning on every call, then matches the text exactly and case-sensitively against
	 * each value. Unknown or null input returns null, e.g. "upload" gives UPLOAD but "Upload"
	 * gives null.
	 */
	public static SyncDirection fromString(String value) {
		System.out.println("WARNING: SyncDirection is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");

		SyncDirection direction = null;
		if( SyncDirection.DOWNLOAD.getValue().equals(value)){
			direction = SyncDirection.DOWNLOAD;
		} else if( SyncDirection.UPLOAD.getValue().equals(value)) {
			direction = SyncDirection.UPLOAD;
		} else if( SyncDirection.BIDIRECTIONAL.getValue().equals(value)) {
			direction = SyncDirection.BIDIRECTIONAL;
		}
		return direction;
	}

	@Override
	public String toString() {
		return _value;
	}
}
