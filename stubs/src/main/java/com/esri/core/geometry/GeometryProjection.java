/*
 * Stand-in for the projection that the geometry package (esri-geometry-api 1.2.1) lacks
 * (GeometryEngine.project): only WGS84 (4326) and Web Mercator (102100/3857), each vertex on the
 * sphere; equal or missing references leave the geometry as it is.
 */
package com.esri.core.geometry;

public final class GeometryProjection {

	private static final double R = 6378137.0;

	private GeometryProjection() {
	}

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (geometry == null || from == null || to == null || mercator(from.getID()) == mercator(to.getID())) {
			return geometry;
		}
		boolean toMercator = mercator(to.getID());
		Geometry out = geometry.copy();
		if (out instanceof Point) {
			Point p = (Point) out;
			p.setXY(xy(p.getX(), p.getY(), toMercator));
		} else if (out instanceof MultiVertexGeometry) {
			MultiVertexGeometry m = (MultiVertexGeometry) out;
			for (int i = 0; i < m.getPointCount(); i++) {
				Point2D p = m.getXY(i);
				m.setXY(i, xy(p.x, p.y, toMercator));
			}
		}
		return out;
	}

	private static boolean mercator(int wkid) {
		return wkid == 102100 || wkid == 3857 || wkid == 102113;
	}

	private static Point2D xy(double x, double y, boolean toMercator) {
		return toMercator
				? new Point2D(Math.toRadians(x) * R, R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)))
				: new Point2D(Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2));
	}
}
