package com.esri.core.tasks.tilecache;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The status of a tile cache generation job.
 * 
 * 
 */
@Beta
public class TileCacheStatus {

	private static final String JOB_ID_FIELD = "jobID";
	private static final String SERVICE_URL_FIELD = "serviceUrl";

	private GPJobResource _jobResource;
	private String _serviceUrl;

	private String _jobId;

	/**
	 * Built from a known job ID when there is no job resource yet.
	 */
	TileCacheStatus(String serviceUrl, String jobId) {
		System.out
				.println("WARNING: TileCacheStatus is marked as Beta functionality at the "
						+ "10.2 release. Please send us your feedback on this functionality through the public forums. "
						+ "Please see license information.");
		_serviceUrl = serviceUrl;
		_jobId = jobId;
	}

	TileCacheStatus(GPJobResource jobResource, String serviceUrl) {
		System.out
				.println("WARNING: TileCacheStatus is marked as Beta functionality at the "
						+ "10.2 release. Please send us your feedback on this functionality through the public forums. "
						+ "Please see license information.");
		_jobResource = jobResource;
		_serviceUrl = serviceUrl;
	}

	// Serialization.
	protected TileCacheStatus() {
		System.out
				.println("WARNING: TileCacheStatus is marked as Beta functionality at the "
						+ "10.2 release. Please send us your feedback on this functionality through the public forums. "
						+ "Please see license information.");
	}

	/**
	 * Get the status of a tile cache generation job.
	 * 
	 * @return Status represented by an instance of the enum.
	 */
	public GPJobResource.JobStatus getStatus() {
		// Reads SUBMITTED until a job resource is attached. This includes instances read by
		// fromJson.
		GPJobResource.JobStatus status = GPJobResource.JobStatus.SUBMITTED;
		if (_jobResource != null) {
			status = _jobResource.getJobStatus();
		}
		return status;
	}

	/**
	 * Get the Job Id.
	 * 
	 * @return The job ID for this instance.
	 */
	public String getJobID() {
		// A job resource, if present, takes priority over the stored job ID.
		String jobID = _jobId;
		if (_jobResource != null) {
			jobID = _jobResource.getJobID();
		}
		return jobID;
	}

	/**
	 * Get the service URL used to obtain the status of the job.
	 * 
	 * @return Service URL.
	 */
	public String getUrl() {
		return _serviceUrl;
	}

	/**
	 * Returns the underlying job resource containing status information and
	 * parameters and results.
	 * 
	 * @return An instance of the job resource.
	 */
	public GPJobResource getJobResource() {
		return _jobResource;
	}

	public static TileCacheStatus fromJson(JsonParser jp) throws Exception {
		TileCacheStatus status = null;
		if (JsonUtil.isObjectStart(jp)) {
			status = new TileCacheStatus();

			// Only serviceUrl and jobID are read. The job resource is never restored from JSON.
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String name = jp.getCurrentName();
				jp.nextToken();
				if (name.equals(SERVICE_URL_FIELD)) {
					status._serviceUrl = jp.getText();
				} else if (name.equals(JOB_ID_FIELD)) {
					status._jobId = jp.getText();
				} else {
					jp.skipChildren();
				}
			}
		}
		return status;
	}

	public String toJson() throws IOException {
		StringWriter sw = new StringWriter();

		JsonGenerator jg = JsonUtil.createGenerator(sw);

		jg.writeStartObject();
		jg.writeStringField(SERVICE_URL_FIELD, _serviceUrl);
		// Uses getJobID, so an ID held only by the job resource is still written out and can be
		// read back.
		jg.writeStringField(JOB_ID_FIELD, getJobID());
		jg.writeEndObject();
		jg.close();

		return sw.toString();
	}
}
