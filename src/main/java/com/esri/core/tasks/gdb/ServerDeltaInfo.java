/*
 * Records a file path and whether a file existed there when the object was built. The no-argument
 * form has no name and reports unavailable.
 */
package com.esri.core.tasks.gdb;

import java.io.File;

class ServerDeltaInfo {

	private boolean _serverDeltaAvailable = false;
	
	private String  _serverDeltaFilename;
	
	public ServerDeltaInfo() {}
	
	public ServerDeltaInfo(String filename) {
		_serverDeltaFilename = filename;
		_serverDeltaAvailable = (new File(filename)).exists();
	}

	public String getServerDeltaFilename() {
		return _serverDeltaFilename;
	}
	
	public boolean isServerDeltaAvailable() {
		return _serverDeltaAvailable;
	}
}
