/*
 * Stand-in for the map SDK's unit class, which the geometry package (esri-geometry-api) lacks: only
 * the linear units that the network analysis parameters name, by the names the service takes.
 */
package com.esri.core.geometry;

public abstract class Unit {

	public enum EsriUnit {
		METERS("esriMeters"), KILOMETERS("esriKilometers"), FEET("esriFeet"), MILES("esriMiles");

		private final String value;

		private EsriUnit(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		public static EsriUnit fromString(String value) {
			for (EsriUnit unit : values()) {
				if (unit.value.equals(value))
					return unit;
			}
			return null;
		}
	}
}
