/*
 * Stand-in for the SDK's geoprocessing job result request, written from its uses in this
 * repository: it reads one result parameter of a job, {"paramName":..,"value":..}, from
 * URL/jobs/ID/results/NAME, or from URL/results/NAME when the URL already names the job.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPGetJobResultTask {

	private final GPGetJobResultParameters params;
	private final String url;
	private final UserCredentials credentials;

	public GPGetJobResultTask(GPGetJobResultParameters params, String url, UserCredentials credentials) {
		this.params = params;
		this.url = url;
		this.credentials = credentials;
	}

	public GPString execute() throws Exception {
		String job = "/jobs/" + params.getJobResource().getJobID();
		String jobUrl = (url + "/").contains(job + "/") ? url : url + job;
		JsonParser parser = RequestHandler.getParser(jobUrl + "/results/" + params.getParamName(), null,
				RequestHandlerFactory.create(url, credentials));
		String value = null;
		if (JsonUtil.isObjectStart(parser)) {
			while (parser.nextToken() != JsonToken.END_OBJECT) {
				String name = parser.getCurrentName();
				parser.nextToken();
				if ("value".equals(name)) {
					value = parser.getText();
				} else {
					parser.skipChildren();
				}
			}
		}
		parser.close();
		return new GPString(value);
	}
}
