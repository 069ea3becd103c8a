/*
 * Stand-in for the map SDK's callout, for MapFragment's search result: show() puts the content view
 * on the map view at the screen point of its coordinates, with the background colour that the style
 * resource (an XML file with a calloutStyle element) names. It is not the SDK's class.
 */
package com.esri.android.map;

import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

import org.xmlpull.v1.XmlPullParser;

public class Callout {

	private final MapView map;
	private View content;
	private View shown;
	private Point coordinates;
	private Integer background;

	Callout(MapView map) {
		this.map = map;
	}

	public void setContent(View view) {
		content = view;
	}

	public void setCoordinates(Point point) {
		coordinates = point;
	}

	/** The stand-in lets the content take the width it needs. */
	public void setMaxWidth(int width) {
	}

	public void setStyle(int resourceId) {
		try (XmlResourceParser xml = map.getResources().getXml(resourceId)) {
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e == XmlPullParser.START_TAG && "calloutStyle".equals(xml.getName())) {
					background = Color.parseColor(xml.getAttributeValue(null, "backgroundColor"));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("callout style " + resourceId, e);
		}
	}

	public void show() {
		if (shown != null && shown != content) {
			map.removeView(shown);
		}
		shown = content;
		if (content.getParent() != map) {
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			map.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		if (background != null) {
			content.setBackgroundColor(background);
		}
		float[] at = map.toScreenPoint(coordinates);
		content.setTranslationX(at[0]);
		content.setTranslationY(at[1]);
		content.setVisibility(View.VISIBLE);
	}
}
