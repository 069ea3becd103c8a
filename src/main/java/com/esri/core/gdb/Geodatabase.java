package com.esri.core.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.internal.util.LibraryLoader;
import com.esri.core.tasks.gdb.GenerateGeodatabaseParameters;
import com.esri.core.tasks.gdb.SyncGeodatabaseInfo;
import com.esri.core.tasks.gdb.SyncGeodatabaseParameters;
import com.esri.core.tasks.gdb.SyncModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to a file geodatabase container and it's tablesets.
 */
@Beta
public class Geodatabase {
	/**
	 * Zero means no open handle. releaseHandle resets it to zero.
	 */
	private long handle = 0;	
	private SyncGeodatabaseParameters syncParameters = null;
	private String syncJson;
	private String path;
	
	static {
		// Loads the native library before any native method of this class can run.
		LibraryLoader.getInstance().initialize();
	}
	
	public Geodatabase(String gdbPath) {
		// The absolute path is used only for equals, hashCode and toString. nativeOpen receives
		// the path as given. Two relative spellings of the same file therefore compare equal.
		this.path = new File(gdbPath).getAbsolutePath();
		this.handle = nativeOpen(gdbPath);				
	}
	
	/**
	 * Get handle
	 */
	public long getHandle(){
		return this.handle;
	}
	
	/** 
     * Gets all published GDB tables. 
     * 
     * @return : A list of all tables. 
     */ 
    public List<GdbFeatureTable> getGdbTables() {  
        List<GdbFeatureTable> tableList = new ArrayList<GdbFeatureTable>(); 
        int[] tableIds = nativeGetLayerIds(this.handle);  
        for (int id: tableIds) {  
        	System.out.println(id);
        	// Tables listed here get -1 as the first argument, while getGdbFeatureTableByLayerId
        	// passes the layer id for both.
        	tableList.add(new GdbFeatureTable(-1, id, this));
        }  
        return tableList;  
    }
        
	/** 
     * Opens a feature table by layer id. 
     * 
     * @param layerId : The id that identifies the table. 
     * @return A GdbTable Object 
     * @throws RuntimeException if the table does not exist 
     */  
    public GdbFeatureTable getGdbFeatureTableByLayerId(int layerId) {  
    	// The native check runs first, so an unknown layer id raises a RuntimeException instead of
    	// producing a table object.
    	if (!nativeCheckTableValid(this.handle, layerId)) {
    		throw new RuntimeException("Table for layer " + layerId + " does not exist in the geodatabase.");
    	}
        return new GdbFeatureTable(layerId, layerId, this);  
    }
    
    /**
	 * Check if there are any local edits using a quick check
	 */
	public boolean hasLocalEdits() {
		return this.nativeHasChanges(this.handle);
	}
	
	/**
	 * Gets the Sync {@link SyncModel}.
	 * 
	 * Retrieves the sync model from this geodatabase.
	 * 
	 * @return com.esri.core.tasks.gdb.SyncModel
	 */
	public SyncModel getSyncModel() throws Exception {
		// REPLICA is the default when no sync parameters are available. Any exception from reading
		// them propagates.
		SyncModel syncModel = SyncModel.REPLICA;

		// attempt to get sync model from sync parameters
		SyncGeodatabaseParameters sParams = getSyncParameters();

		if (sParams != null) {
			syncModel = sParams.getSyncModel();
		}

		return syncModel;
	}
	
	public boolean isSyncEnabled() {
		return nativeIsSyncEnabled(this.getHandle());
	}
	
	/**
	 * Returns a string presentation of the object.
	 *
	 * @return A string presentation of the object.
	 */
	@Override
	public String toString() {
		return "Geodatabase [gdbPath=" + path + "]";
	}

	/**
	 * Returns a hash code value for the object.
	 *
	 * @return A hash code value for this object.
	 */
	@Override
	public int hashCode() {
		// Depends only on path, matching equals. A null path hashes to 31.
		return 31 + ((path == null) ? 0 : path.hashCode());
	}

	/**
	 * Determines whether this object is equal to another object.
	 *
	 * @param obj
	 * @return True if this object is equal to another object, otherwise false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Geodatabase other = (Geodatabase) obj;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
	
	/**
	 * Free resources and release internal connection handle.
	 */
	@Override
	protected void finalize() {
		// finalize and dispose share releaseHandle. After the first release the handle is 0, so a
		// later call passes 0 to nativeRelease.
		releaseHandle();
	}

	/**
	 * Frees the native handle. Once released user
	 * should throw away the reference.
	 */
	public void dispose() {
		releaseHandle();
	}

	private void releaseHandle() {
		nativeRelease(getHandle());
		this.handle = 0;		
	}
	
	public String getPath() {
		return this.path;
	}
		
	/**
	 * Gets parameters used to import a geodatabase.
	 * 
	 * Gets the parameters used to register a geodatabase as a service by using
	 * Generate Service.
	 * 
	 * @return The parameters used to register the geodatabase (Generate
	 *         Service).
	 */
	public GenerateGeodatabaseParameters getRegisterParameters()
			throws IOException, Exception {					
		// Re-read from the native layer on every call. Unlike getSyncParameters, nothing is cached
		// here.
		String json = this.nativeGetSyncParameters(this.handle);
		SyncGeodatabaseInfo syncGdbInfo = SyncGeodatabaseInfo.fromJson(
				JsonUtil.createParser(json));
		
		// return generate parameters
		return new GenerateGeodatabaseParameters(syncGdbInfo);
	}
			
	/**
	 * Gets parameters used to sync a geodatabase with a service.
	 * 
	 * Gets the parameters used to sync a geodatabase with a feature service.
	 * 
	 * @return Parameters used to sync with the service.
	 */
	public SyncGeodatabaseParameters getSyncParameters() throws Exception {		
		// Built anew whenever the stored sync info has changed since the last call; until then the
		// caller's object (and its changes) is kept.
		String json = this.nativeGetSyncParameters(this.handle);
		if (!json.equals(syncJson)) {
			syncJson = json;
			SyncGeodatabaseInfo syncGdbInfo = SyncGeodatabaseInfo.fromJson(
					 JsonUtil.createParser(json));
			
			syncParameters = new SyncGeodatabaseParameters(syncGdbInfo);
		}
		return syncParameters;
	}

	/**
	 * Creates a geodatabase to upload changes since last sync to a service.
	 * 
	 * @param deltaPath
	 */
	public void createClientDelta(String deltaPath) {
		// Writes the local changes since the last sync to deltaPath. acknowledgeUpload is meant to
		// follow once the service has applied them.
		this.nativeCreateDeltaDatabase(this.handle, deltaPath);				
	}
	
	/**
	 * Sets parameters used to sync a geodatabase with a feature service.
	 * 
	 * @param parameters
	 * @throws IOException 
	 */
	public void setSyncParameters(SyncGeodatabaseInfo parameters) throws IOException {
		// Set sync parameters.		
		String json = parameters.toJson();
		this.nativeSetSyncParameters(this.handle, json);	
	}
	
	/**
	 * Acknowledges that uploaded database from createClientDelta() was
	 * successfully uploaded to and applied by the service.
	 */
	public void acknowledgeUpload() {
		this.nativeAcknowledgeUpload(this.handle);
	}
	
	/**
	 * 
	 *  Updates the geodatabase based on the delta database from server.
	 *  
	 * @param deltaPath
	 */
	public void syncServerDelta(String deltaPath) {
		this.nativeSyncServerDeltaDatabase(this.handle,deltaPath);
	}
	
	/**
	 * Set a folder to hold temporary files.
	 * The folder must be an existing, writable directory.
	 */
	public static void setTempFolder(String folderPath) {
		
		boolean isValid = false;
		// The folder must be non-empty, an existing directory and writable. Anything else,
		// including null, throws before the native call.
		if (folderPath != null && folderPath.length() > 0) {
			File folder = new File(folderPath);
			if (folder.isDirectory() && folder.canWrite()) {
				isValid = true;
			} 
		}
		
		if (!isValid) {
			throw new RuntimeException("The GDB temporary folder " + folderPath + " is not set.");
		} else {
			nativeSetTempDir(folderPath);
		}	
	}
	
	///////////////////////////////////////////////////////////////////////////
	// native methods 
	///////////////////////////////////////////////////////////////////////////	
	native long nativeOpen(String path);
	native void nativeRelease(long handle);	
	native boolean nativeHasChanges(long handle);
	native String [] nativeGetLayerNames(long handle);
	native int[] nativeGetLayerIds(long handle);
	native boolean nativeCheckTableValid(long handle, int layerId);
	native String nativeGetSyncParameters(long handle);
	native void nativeSetSyncParameters(long handle, String params);
	native void nativeCreateDeltaDatabase(final long handle, String deltaPath);	
	native void nativeSyncServerDeltaDatabase(final long handle, String deltaPath);
	native void nativeAcknowledgeUpload(long handle);
	native boolean nativeIsSyncEnabled(long handle);
	static native void nativeSetTempDir(String tempFolder);
}
