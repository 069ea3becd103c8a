/*
 * Stand-in for the projection that the geometry package (1.2.1) lacks (GeometryEngine.project):
 * WGS84 (4326) to and from Web Mercator (102100/3857), vertex by vertex; equal references pass.
 */
package com.esri.core.geometry;

public final class Projection {
	private static final double R = 6378137.0;

	private Projection() {
	}

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (geometry == null || from == null || to == null || from.getID() == to.getID()
				|| (mercator(from) && mercator(to))) {
			return geometry;
		}
		boolean toMercator;
		if (from.getID() == 4326 && mercator(to)) {
			toMercator = true;
		} else if (mercator(from) && to.getID() == 4326) {
			toMercator = false;
		} else {
			// Any other pair of references throws here, unlike the SDK's GeometryEngine.project,
			// which handles general coordinate systems.
			throw new IllegalArgumentException("No projection from " + from.getID() + " to " + to.getID());
		}
		Geometry g = geometry.copy();
		if (g instanceof Point) {
			Point p = (Point) g;
			Point2D xy = project(p.getX(), p.getY(), toMercator);
			p.setXY(xy.x, xy.y);
		} else if (g instanceof Envelope) {
			Envelope e = (Envelope) g;
			Point2D min = project(e.getXMin(), e.getYMin(), toMercator);
			Point2D max = project(e.getXMax(), e.getYMax(), toMercator);
			e.setCoords(min.x, min.y, max.x, max.y);
		} else if (g instanceof MultiVertexGeometry) {
			MultiVertexGeometry m = (MultiVertexGeometry) g;
			for (int i = 0; i < m.getPointCount(); i++) {
				Point2D xy = m.getXY(i);
				m.setXY(i, project(xy.x, xy.y, toMercator));
			}
		}
		return g;
	}

	private static boolean mercator(SpatialReference sr) {
		int id = sr.getID();
		return id == 102100 || id == 3857 || id == 102113 || id == 900913;
	}

	private static Point2D project(double x, double y, boolean toMercator) {
		if (toMercator) {
			return new Point2D(Math.toRadians(x) * R,
					Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2)) * R);
		}
		return new Point2D(Math.toDegrees(x / R),
				Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2));
	}
}
