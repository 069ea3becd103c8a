/*
 * Sends an identify request to a map service and turns the JSON reply into an array of results.
 * The constructor rejects null parameters and calls validate on them before storing them. Execute
 * then sends them to the service's identify endpoint and walks the top-level object. It parses
 * each element of its "results" array, skips every other member, and always closes the parser.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.util.ArrayList;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class IdentifyTaskInternal extends ServiceTask<IdentifyResult[]> {
	private static final long serialVersionUID = 1L;

	public IdentifyTaskInternal(IdentifyTaskParametersInternal identifyInput,
			String mapServiceURL, UserCredentials userCredentials,
			TaskListener<IdentifyResult[]> taskListener) {
		super(identifyInput, mapServiceURL, userCredentials, taskListener);
		// This check has to come after super(), because Java requires that call first.
		if (identifyInput == null) {
			throw new EsriServiceException(
					"The identify task requires input parameters");
		}
		identifyInput.validate();
		setActionInput(identifyInput);
	}

	public IdentifyTaskInternal(IdentifyTaskParametersInternal identifyInput,
			String mapServiceURL, UserCredentials userCredentials) {
		this(identifyInput, mapServiceURL, userCredentials, null);
	}

	@Override
	public IdentifyResult[] execute() throws Exception {
		ArrayList<IdentifyResult> identifyResults = new ArrayList<IdentifyResult>();
		// Add relative URL for identify.
		final String identifyUrl = serviceURL + "/identify";

		JsonParser jp = RequestHandler.requestJson(identifyUrl,
				actionInput.generateRequestParams(), getServiceCredentials());

		try {
			if (JsonUtil.isObjectStart(jp)) {
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					final String currentName = jp.getCurrentName();
					// Moves from the field name to its value, so that the array loop or
					// skipChildren starts on the value.
					jp.nextToken(); // Value token.
					if ("results".equals(currentName)) {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							// Each element's parse starts on its opening token, and an empty array
							// gives an empty result.
							identifyResults.add(new IdentifyResult().fromJson(jp));
						}
					} else
						jp.skipChildren();
				}
			} else {
				throw new EsriServiceException(
						"Unable to parse the Identify result Response.");
			}
		} finally {
			// Closing in finally releases the response even when parsing throws.
			jp.close();
		}

		return identifyResults.toArray(new IdentifyResult[0]);
	}
}
