/*
 * Stand-in for the SDK's upload task, written from its uses in this repository: it posts a file to
 * the service's uploads/upload operation and reads the item id of the answer.
 */
package com.esri.core.internal.tasks.ags;

import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ServiceTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

public class UploadTask extends ServiceTask<UploadResult> {

	private static final long serialVersionUID = 1L;

	private final transient UploadFile upload;

	public UploadTask(UploadFile upload, String url, UserCredentials credentials, TaskListener<UploadResult> listener) {
		super(null, url, credentials, listener);
		this.upload = upload;
	}

	@Override
	public UploadResult execute() throws Exception {
		String token = RequestHandlerFactory.create(getServiceURL(), getCredentials());
		URL url = new URL(getServiceURL() + "/uploads/upload?f=json&filename=" + URLEncoder.encode(upload.file.getName(), "UTF-8")
				+ (token == null ? "" : "&token=" + URLEncoder.encode(token, "UTF-8")));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", upload.contentType);
		OutputStream out = connection.getOutputStream();
		Files.copy(upload.file.toPath(), out);
		out.close();
		InputStream in = connection.getInputStream();
		JsonParser parser = JsonUtil.readStream(in);
		JsonNode answer = parser.readValueAsTree();
		in.close();
		if (answer.has("error")) {
			throw new EsriServiceException(answer.path("error").path("code").getIntValue(), answer.path("error").path("message").getTextValue());
		}
		return new UploadResult(answer.path("item").path("itemID").getTextValue());
	}
}
