package com.esri.core.tasks.ags.na;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * A modifier that defines the value to use for a specified attribute for an
 * input record.
 */
@Deprecated
public class AttributeParameterValue {
	/**
	 * All three fields may be null. equals and hashCode treat two nulls in the same field as
	 * equal.
	 */
	private String attributeName;
	private String parameterName;
	private String value;

	/**
	 * Default Constructor.
	 */
	public AttributeParameterValue() {
	}

	/**
	 * Parameterized Constructor.
	 *
	 * @param attributeName
	 *            The attribute that is related to the parameter.
	 * @param parameterName
	 *            The name of the parameter that is related to the attribute.
	 * @param value
	 *            The value of the attribute/parameter combination of the
	 *            attribute.
	 */
	public AttributeParameterValue(String attributeName, String parameterName,
			String value) {
		this.attributeName = attributeName;
		this.parameterName = parameterName;
		this.value = value;
	}

	/**
	 * Get the Attribute name.
	 *
	 * @return The attribute that is related to the parameter.
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Set the Attribute name.
	 *
	 * @param attributeName
	 *            The attribute that is related to the parameter.
	 */
	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * Get the parameter name.
	 *
	 * @return The name of the parameter that is related to the attribute.
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Set the parameter name.
	 *
	 * @param parameterName
	 *            The name of the parameter that is related to the attribute.
	 */
	public void setParamterName(String parameterName) {
		// The method name differs from the getter's spelling, so callers must use setParamterName
		// to set this field.
		this.parameterName = parameterName;

	}

	/**
	 * Get the value.
	 *
	 * @return The value of the attribute/parameter combination of the
	 *         attribute.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the value.
	 *
	 * @param value
	 *            The value of the attribute/parameter combination of the
	 *            attribute.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Parse a Json block contained by the Json Parser.
	 *
	 * @param jp
	 *            The Json parser that should be positioned on a token sequence
	 *            of "Named Values" that is to be parsed to populate the object.
	 * @return The Attribute Parameter Value object with field's that have been
	 *         set through parsing, or null if the parser is not positioned on
	 *         an object.
	 * @throws Exception
	 *             - A Json parsing error has occurred.
	 */
	public static AttributeParameterValue fromJson(JsonParser jp)
			throws Exception {
		AttributeParameterValue apv;
		// Null is returned rather than an exception when the parser is not on an object, so
		// callers must handle a null result.
		if (!JsonUtil.isObjectStart(jp)) {
			apv = null;
		} else {
			apv = new AttributeParameterValue();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				final String currentName = jp.getCurrentName();
				// Moves onto the value. For an unknown field that value may be an object or an
				// array, which skipChildren() below passes over whole.
				jp.nextToken(); // move to value, or START_OBJECT.
				if ("attributeName".equals(currentName)) {
					// getText() returns the token's text for any scalar, so a number or boolean
					// value is stored here as its string form.
					apv.attributeName = jp.getText();
				} else if ("parameterName".equals(currentName)) {
					apv.parameterName = jp.getText();
				} else if ("value".equals(currentName)) {
					apv.value = jp.getText();
				} else {
					// Unknown fields are ignored, so extra server fields do not break parsing. A
					// repeated known field keeps the last value read.
					jp.skipChildren();
				}
			}
		}
		return apv;
	}

	/**
	 * The hash uses the same three fields as equals, so it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributeName == null) ? 0 : attributeName.hashCode());
		result = prime * result
				+ ((parameterName == null) ? 0 : parameterName.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AttributeParameterValue other = (AttributeParameterValue) obj;
		if (attributeName == null) {
			if (other.attributeName != null)
				return false;
		} else if (!attributeName.equals(other.attributeName))
			return false;
		if (parameterName == null) {
			if (other.parameterName != null)
				return false;
		} else if (!parameterName.equals(other.parameterName))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

}
