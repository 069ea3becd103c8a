/*
 * Stand-in for the SDK's table exception, written from its uses in this repository: an edit that
 * a table's schema refuses.
 */
package com.esri.core.table;

public class TableException extends Exception {

	private static final long serialVersionUID = 1L;

	public TableException(String message) {
		super(message);
	}
}
