/*
 * Requests a map service's legend as JSON from the service URL plus "/legend", decodes each
 * entry's image bytes into a bitmap, and attaches the resulting legend lists to the supplied layer
 * infos, matched by layer id. execute simply runs fetchLegend, whose Boolean result reports
 * success. Layers in the response with no matching info are parsed and then discarded.
 */
package com.esri.core.internal.legend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.Legend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class LegendTask extends ServiceTask {

	private static final long serialVersionUID = 1L;
	private ArcGISLayerInfo[] layerInfos;

	@Override
	public Object execute() throws Exception {
		return fetchLegend();
	}

	public LegendTask(ArcGISLayerInfo[] info, String url, UserCredentials credentials,
			TaskListener<Boolean> taskListener) {
		super(null, url, credentials, taskListener);
		this.layerInfos = info;
	}

	public LegendTask(ArcGISLayerInfo[] info, String url, UserCredentials credentials) {
		this(info, url, credentials, null);
	}

	/**
	 * Fetches the legend from the service and assigns it to the layer infos.
	 */
	public Boolean fetchLegend() throws Exception {
		// With no layer infos there is nothing to fill, so this counts as success and no request
		// is sent.
		if (this.layerInfos == null || layerInfos.length == 0) {
			return Boolean.TRUE;
		}
		
		// Null entries are skipped; if two infos share an id, the later one replaces the earlier
		// in the map.
		Map<Integer, ArcGISLayerInfo> layersMap = new HashMap<Integer, ArcGISLayerInfo>();
		for (ArcGISLayerInfo info : layerInfos) {
			if (info != null) {
				layersMap.put(info.getId(), info);
			}
		}
		
		final JsonParser parser = RequestHandler.requestJson(serviceURL + "/legend",
				null,
				this.getServiceCredentials());

		// FALSE is returned only when the response does not begin with a JSON object; any later
		// parse error is thrown instead.
		if (!JsonUtil.isObjectStart(parser)) {
			return Boolean.FALSE;
		}

		// used to load image data
		BitmapFactory.Options options  = new BitmapFactory.Options();
		options.inPurgeable = true;
		
		// Stays -1 until a "layerId" is read, and is reset after each legend array, so a "legend"
		// listed before "layerId" in a layer object is assigned to no layer.
		int currentLayerId = -1;

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();			
			parser.nextToken();
			if ("layers".equals(name) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						// A fresh list is created for each property of a layer object, so only the
						// list filled while reading "legend" is ever assigned.
						List<Legend> legendList = new ArrayList<Legend>();
						String subName = parser.getCurrentName();						
						parser.nextToken();
						if ("layerId".equals(subName)) {
							currentLayerId = parser.getIntValue();
						} else if ("legend".equals(subName)) {
							if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
								while (parser.nextToken() != JsonToken.END_ARRAY) {
									String label = null;
									byte[] imageData = null;										
										while (parser.nextToken() != JsonToken.END_OBJECT) {
											String itemName = parser.getCurrentName();
											parser.nextToken();
											if ("label".equals(itemName)) {
												label = parser.getText();
											} else if ("imageData".equals(itemName)) {													
												imageData = parser.getBinaryValue();
											} else {
												parser.skipChildren();
											}
										}
										// only add if we have both a label and image data
										if (label != null && imageData != null) {
											Bitmap img = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);												
											legendList.add(new Legend(img, label));	
										}								
									
								}
								// For {"layerId": 3, "legend": [...]}, id 3 is read first, then
								// the finished list replaces the legend of the info whose id is 3.
								if (currentLayerId >= 0 ) {
									ArcGISLayerInfo currentInfo = layersMap.get(currentLayerId);
									if (currentInfo != null) {									
										currentInfo.setLegend(legendList);					
									}
								}
								currentLayerId = -1;	
							} 
						} else {
							parser.skipChildren();
						}
					}
				}
			} else {
				parser.skipChildren();
			}
		}
		return Boolean.TRUE;
	}
}
