/*
 * Stand-in: the name under which part of this repository extends TaskParameters.
 */
package com.esri.core.internal.tasks;

public abstract class f_2 extends TaskParameters {

	private static final long serialVersionUID = 1L;
}
