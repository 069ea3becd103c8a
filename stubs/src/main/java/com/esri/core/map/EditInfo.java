/*
 * Stand-in for the SDK's edit information (who made or last edited a feature, and when), written
 * from its uses in this repository; nothing here reads it back, so it keeps nothing.
 */
package com.esri.core.map;

public class EditInfo {

	public enum ACTION_TYPE {
		CREATE, EDIT
	}

	public EditInfo(String user, long date, ACTION_TYPE action) {
	}
}
