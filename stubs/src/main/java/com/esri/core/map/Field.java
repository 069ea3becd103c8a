/*
 * Stand-in for the SDK's field description, written from its uses in this repository: a local
 * table's fields, by name, and whether they can be edited.
 */
package com.esri.core.map;

public class Field {

	private final String name;
	private final boolean editable;

	public Field(String name, boolean editable) {
		this.name = name;
		this.editable = editable;
	}

	public String getName() {
		return name;
	}

	public boolean isEditable() {
		return editable;
	}
}
