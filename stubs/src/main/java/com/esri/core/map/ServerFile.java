/*
 * Stand-in for the SDK's server file, written from its uses in this repository: a file on the
 * server, by URL, that downloads into a local folder under its own name; getPath() is then the
 * local file's path.
 */
package com.esri.core.map;

import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.io.UserCredentials;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerFile {

	private final String url;
	private UserCredentials credentials;
	private String path;
	ServerFolder parent;

	/** A malformed URL is refused here; a null one fails when downloaded. */
	public ServerFile(String url) throws MalformedURLException {
		if (url != null) {
			new URL(url);
		}
		this.url = url;
	}

	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}

	public ServerFolder getParent() {
		return parent;
	}

	/** The local path once downloaded, null before. */
	public String getPath() {
		return path;
	}

	public File download(File folder) throws IOException {
		return download(folder, true);
	}

	/** Downloads into folder; without overwrite an existing local file is kept as it is. */
	public File download(File folder, boolean overwrite) throws IOException {
		folder.mkdirs();
		File file = new File(folder, new File(new URL(url).getPath()).getName());
		if (overwrite || !file.exists()) {
			RequestHandler.download(url, RequestHandlerFactory.create(url, credentials), file);
		}
		path = file.getPath();
		return file;
	}
}
