/*
 * Stand-in for the SDK's edit fields information, written from its uses in this repository: the
 * fields of a layer that hold who made or edited a feature, and when.
 */
package com.esri.core.map;

public class EditFieldsInfo {

	private final String creationDateField;
	private final String creatorField;
	private final String editDateField;
	private final String editorField;

	public EditFieldsInfo(String creationDateField, String creatorField, String editDateField, String editorField) {
		this.creationDateField = creationDateField;
		this.creatorField = creatorField;
		this.editDateField = editDateField;
		this.editorField = editorField;
	}

	public String getCreationDateField() {
		return creationDateField;
	}

	public String getCreatorField() {
		return creatorField;
	}

	public String getEditDateField() {
		return editDateField;
	}

	public String getEditorField() {
		return editorField;
	}
}
