/*
 * Stand-in for the SDK's server folder, written from its uses in this repository: a folder on the
 * server, read from the listing that the server gives for it, {"url":..,"folders":[{"name":..}],
 * "files":[{"name":..}]} (url first). A subfolder's listing is read when it is opened; findFile looks through
 * the subfolders, and download copies the whole folder into a local one, which getPath() then names.
 */
package com.esri.core.map;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ServerFolder {

	private final String name;
	private final UserCredentials credentials;
	private String url;
	private Map<String, ServerFolder> folders;
	private Map<String, ServerFile> files;
	private String path;

	private ServerFolder(String name, String url, UserCredentials credentials) {
		this.name = name;
		this.url = url;
		this.credentials = credentials;
	}

	/** The folder whose listing the parser is at. */
	public static ServerFolder fromJson(JsonParser parser, String name, UserCredentials credentials) throws Exception {
		ServerFolder folder = new ServerFolder(name, null, credentials);
		folder.read(parser);
		return folder;
	}

	private void read(JsonParser parser) throws IOException {
		folders = new LinkedHashMap<String, ServerFolder>();
		files = new LinkedHashMap<String, ServerFile>();
		if (!JsonUtil.isObjectStart(parser)) {
			throw new IOException("No folder listing for " + name);
		}
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String field = parser.getCurrentName();
			parser.nextToken();
			if ("url".equals(field)) {
				url = parser.getText();
			} else if (("folders".equals(field) || "files".equals(field)) && parser.getCurrentToken() == JsonToken.START_ARRAY) {
				while (parser.nextToken() != JsonToken.END_ARRAY) {
					String child = (String) parser.readValueAs(Map.class).get("name");
					if ("folders".equals(field)) {
						folders.put(child, new ServerFolder(child, url + "/" + child, credentials));
					} else {
						ServerFile file = new ServerFile(url + "/" + child);
						file.setCredentials(credentials);
						file.parent = this;
						files.put(child, file);
					}
				}
			} else {
				parser.skipChildren();
			}
		}
	}

	/** Reads the listing, unless it is read already; recursive reads every subfolder's too. */
	public void open(boolean recursive) throws IOException {
		if (files == null) {
			try {
				JsonParser parser = RequestHandler.getParser(url, null, RequestHandlerFactory.create(url, credentials));
				read(parser);
				parser.close();
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
		if (recursive) {
			for (ServerFolder folder : folders.values()) {
				folder.open(true);
			}
		}
	}

	public boolean hasFiles() {
		return files != null && !files.isEmpty();
	}

	public List<ServerFile> getFiles() {
		return files == null ? new ArrayList<ServerFile>() : new ArrayList<ServerFile>(files.values());
	}

	/** The file of that name in this folder or, first found, in a subfolder; null if none. */
	public ServerFile findFile(String fileName) throws IOException {
		open(false);
		ServerFile file = files.get(fileName);
		for (ServerFolder folder : folders.values()) {
			if (file == null) {
				file = folder.findFile(fileName);
			}
		}
		return file;
	}

	/** Downloads this folder, its files and subfolders, as the folder of its name in localPath. */
	public void download(String localPath) throws IOException {
		open(false);
		File dir = new File(localPath, name);
		dir.mkdirs();
		for (ServerFile file : files.values()) {
			file.download(dir, true);
		}
		for (ServerFolder folder : folders.values()) {
			folder.download(dir.getPath());
		}
		path = dir.getPath();
	}

	/** The local path once downloaded, null before. */
	public String getPath() {
		return path;
	}
}
