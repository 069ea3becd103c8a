/*
 * Stand-in for the SDK's geoprocessing job resource, written from its uses in this repository: a
 * job's ID and status, read from the JSON that submitting a job or asking its status gives.
 */
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.internal.util.JsonUtil;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GPJobResource {

	public enum JobStatus {
		/**
		 * The SDK's enum also has waiting, timed-out and cancelled; fromString gives these null
		 * here.
		 */
		SUBMITTED("esriJobSubmitted"), EXECUTING("esriJobExecuting"), SUCCEEDED("esriJobSucceeded"), FAILED("esriJobFailed");

		private final String value;

		JobStatus(String value) {
			this.value = value;
		}

		/** The status of the server's name for it; null for a name not listed here. */
		public static JobStatus fromString(String value) {
			for (JobStatus status : values()) {
				if (status.value.equals(value)) {
					return status;
				}
			}
			return null;
		}
	}

	private String jobId;
	private JobStatus jobStatus;

	public String getJobID() {
		return jobId;
	}

	public JobStatus getJobStatus() {
		return jobStatus;
	}

	/** Reads {"jobId":..,"jobStatus":..}; other fields are skipped. Null when not at an object. */
	public static GPJobResource fromJson(JsonParser parser) throws Exception {
		if (!JsonUtil.isObjectStart(parser)) {
			return null;
		}
		GPJobResource job = new GPJobResource();
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("jobId".equals(name)) {
				job.jobId = parser.getText();
			} else if ("jobStatus".equals(name)) {
				job.jobStatus = JobStatus.fromString(parser.getText());
			} else {
				parser.skipChildren();
			}
		}
		return job;
	}
}
