/*
 * Stand-in for the SDK's request layer, written from its uses in this
 * repository: it sends a request's parameters with f=json and, where the credentials give one, a
 * token, by HTTP POST, and hands back the JSON answer as a Jackson 1.x parser. A server's error
 * object is raised as EsriServiceException. It also downloads files by HTTP GET.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.ServerError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class RequestHandler {

	public static JsonParser requestJson(String url, Map<String, String> params, UserCredentials credentials)
			throws Exception {
		return getParser(url, params, RequestHandlerFactory.create(url, credentials));
	}

	/** Posts params with f=json and the token (when not null) to url and parses the answer. */
	public static JsonParser getParser(String url, Map<String, String> params, String token) throws Exception {
		Map<String, String> all = new LinkedHashMap<String, String>();
		if (params != null) {
			all.putAll(params);
		}
		all.put("f", "json");
		if (token != null) {
			all.put("token", token);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(encode(all).getBytes(StandardCharsets.UTF_8));
		out.close();
		int code = connection.getResponseCode();
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		byte[] body = in == null ? new byte[0] : readAll(in);
		connection.disconnect();
		throwServerError(body);
		if (code >= 400) {
			throw new EsriServiceException(code, "HTTP " + code + " from " + url);
		}
		return JsonUtil.createParser(body);
	}

	/**
	 * Downloads url (with the token, when not null) into the file; a failed request raises
	 * EsriServiceException and leaves no file.
	 */
	public static File download(String url, String token, File file) throws IOException {
		String full = token == null ? url
				: url + (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(token, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
		int code = connection.getResponseCode();
		if (code >= 400) {
			InputStream err = connection.getErrorStream();
			if (err != null) {
				throwServerError(readAll(err));
			}
			throw new EsriServiceException(code, "HTTP " + code + " from " + url);
		}
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** Throws the server's {"error":{"code":..,"message":..,"details":[..]}} answer, if it is one. */
	private static void throwServerError(byte[] body) throws IOException {
		if (body.length == 0) {
			return;
		}
		JsonParser parser = JsonUtil.createParser(body);
		try {
			if (!JsonUtil.isObjectStart(parser)) {
				return;
			}
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.getCurrentName();
				parser.nextToken();
				if ("error".equals(name) && parser.getCurrentToken() == JsonToken.START_OBJECT) {
					throw (EsriServiceException) ServerError.fromJson(parser).getThrowable();
				}
				parser.skipChildren();
			}
		} catch (JsonParseException notJson) {
			// Not JSON: the caller's parser reports it.
		} finally {
			parser.close();
		}
	}
}
