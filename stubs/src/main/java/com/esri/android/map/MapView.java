/*
 * Stand-in for the map SDK's map view, for MapFragment. It renders nothing: it keeps the extent and
 * spatial reference of the web map whose JSON it loads over HTTP from the URL it is given, reports
 * INITIALIZED or INITIALIZATION_FAILED, turns screen points into map points from its extent and
 * size, turns a drag into a pan and a touch without one into a tap, and holds its callout and
 * location service. It is not the SDK's class.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.net.URL;

public class MapView extends FrameLayout {

	private Envelope extent;
	private SpatialReference spatialReference;
	private OnStatusChangedListener statusListener;
	private OnSingleTapListener tapListener;
	private OnPanListener panListener;
	private final Callout callout = new Callout(this);
	private final LocationService locationService = new LocationService(this);
	private float downX, downY, lastX, lastY;
	private boolean panning;

	/** Loads the web map at url in the background; user and password are not used here. */
	public MapView(Context context, final String url, String user, String password) {
		super(context);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			JsonNode webmap = null;
			try (InputStream in = new URL(url).openStream()) {
				webmap = new ObjectMapper().readTree(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final JsonNode loaded = webmap;
			main.post(() -> initialize(loaded));
		}).start();
	}

	private void initialize(JsonNode webmap) {
		JsonNode e = webmap == null ? null : webmap.get("extent");
		boolean ok = e != null;
		if (ok) {
			spatialReference = SpatialReference.create(webmap.path("spatialReference").path("wkid").asInt(4326));
			extent = new Envelope(e.path("xmin").asDouble(), e.path("ymin").asDouble(), e.path("xmax").asDouble(),
					e.path("ymax").asDouble());
		}
		if (statusListener != null) {
			statusListener.onStatusChanged(this, ok ? OnStatusChangedListener.STATUS.INITIALIZED
					: OnStatusChangedListener.STATUS.INITIALIZATION_FAILED);
		}
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		statusListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		tapListener = listener;
	}

	public void setOnPanListener(OnPanListener listener) {
		panListener = listener;
	}

	/** The stand-in draws no logo. */
	public void setEsriLogoVisible(boolean visible) {
	}

	/** The stand-in renders nothing, so there is nothing to pause. */
	public void pause() {
	}

	public void unpause() {
	}

	public SpatialReference getSpatialReference() {
		return spatialReference;
	}

	/** The extent as a polygon: points 0 and 2 are the lower left and upper right corners. */
	public Polygon getExtent() {
		if (extent == null) {
			return null;
		}
		Polygon polygon = new Polygon();
		polygon.addEnvelope(extent, false);
		return polygon;
	}

	public void setExtent(Geometry geometry) {
		Envelope e = new Envelope();
		geometry.queryEnvelope(e);
		extent = e;
	}

	/**
	 * The animated flag is ignored and the extent moves at once, unlike the SDK, which animates
	 * the move when it is true.
	 */
	public void centerAt(Point point, boolean animated) {
		if (extent != null) {
			extent.centerAt(point);
		}
	}

	public Point toMapPoint(float x, float y) {
		return new Point(extent.getXMin() + x / getWidth() * extent.getWidth(),
				extent.getYMax() - y / getHeight() * extent.getHeight());
	}

	/** The screen point of a map point, for the callout. */
	float[] toScreenPoint(Point p) {
		if (extent == null) {
			return new float[2];
		}
		return new float[] { (float) ((p.getX() - extent.getXMin()) / extent.getWidth() * getWidth()),
				(float) ((extent.getYMax() - p.getY()) / extent.getHeight() * getHeight()) };
	}

	public Callout getCallout() {
		return callout;
	}

	public LocationService getLocationService() {
		return locationService;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			panning = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (extent == null || !panning && Math.hypot(x - downX, y - downY) < slop) {
				break;
			}
			panning = true;
			if (panListener != null) {
				panListener.prePointerMove(lastX, lastY, x, y);
			}
			extent.offset((lastX - x) / getWidth() * extent.getWidth(), (y - lastY) / getHeight() * extent.getHeight());
			if (panListener != null) {
				panListener.postPointerMove(lastX, lastY, x, y);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (panning && panListener != null) {
				panListener.prePointerUp(downX, downY, x, y);
				panListener.postPointerUp(downX, downY, x, y);
			} else if (!panning && extent != null && tapListener != null) {
				tapListener.onSingleTap(x, y);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
