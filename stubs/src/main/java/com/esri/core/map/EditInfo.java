/*
 * Stand-in for the SDK's edit information, written from its uses in this repository: who made or
 * last edited a feature, and when.
 */
package com.esri.core.map;

public class EditInfo {

	public enum ACTION_TYPE {
		CREATE, EDIT
	}

	private final String user;
	private final long date;
	private final ACTION_TYPE action;

	public EditInfo(String user, long date, ACTION_TYPE action) {
		this.user = user;
		this.date = date;
		this.action = action;
	}
}
