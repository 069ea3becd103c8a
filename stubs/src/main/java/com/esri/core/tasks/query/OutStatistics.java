/*
 * Stand-in for the SDK's statistic definition of a query, written from its uses in this
 * repository: a statistic over a field, named in the result by its out field name.
 */
package com.esri.core.tasks.query;

public class OutStatistics {

	public enum Type {
		COUNT, SUM, MIN, MAX, AVG
	}

	final Type type;
	final String onStatisticField;
	final String outStatisticFieldName;

	public OutStatistics(Type type, String onStatisticField, String outStatisticFieldName) {
		this.type = type;
		this.onStatisticField = onStatisticField;
		this.outStatisticFieldName = outStatisticFieldName;
	}
}
