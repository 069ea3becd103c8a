/*
 * Keeps the progress of a geodatabase sync in a JSON file so that the steps already done survive a
 * restart. The constructor reads the file if it exists. Each set method changes the in-memory
 * flags and then rewrites the whole file through updateFile and toJson, and fromJson is the
 * matching reader. Nothing enforces an order between the set methods. cleanupRecoveryInfo deletes
 * the file's parent folder and its contents.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.internal.util.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class SyncProcessRecoveryInfo {

	/**
	 * JSON keys for the persisted state; fromJson and toJson share them, so renaming one makes
	 * files written earlier lose that value on read.
	 */
	private static final String SYNC_STATUS_URL_FIELD = "syncStatusUrl";
	private static final String SYNC_COMPLETE_FIELD = "syncComplete";
	private static final String ACKNOWLEDGED_UPLOAD_FIELD = "acknowledgedUpload";
	private static final String UPLOADED_CLIENT_DELTA_FIELD = "uploadedClientDelta";
	private static final String CREATED_CLIENT_DELTA_FIELD = "createdClientDelta";

	private static final String CLIENT_DELTA_PATH_FIELD = "clientDeltaPath";
	private static final String UPLOAD_ID_FIELD = "uploadId";

	private String _uploadId;
	private String _clientDeltaPath;
	private boolean _createdClientDelta;
	private boolean _uploadedClientDelta;
	private boolean _acknowledgedUpload;
	private boolean _syncComplete;
	private String _syncStatusUrl;
	
	private File _recoveredStatusFile;

	public SyncProcessRecoveryInfo(File recoveryStatusFile) throws Exception{
		
		_recoveredStatusFile = recoveryStatusFile;
		
		if (_recoveredStatusFile != null) {
			if (_recoveredStatusFile.exists()) {
				FileInputStream fis = new FileInputStream(_recoveredStatusFile);
				try {
					// The stream is closed in finally even when parsing throws, and the exception
					// then propagates out of the constructor.
					fromJson(JsonUtil.readStream(fis));
				} finally {
					fis.close();
				}
			}
			else {
				// A missing file is not created here; only its folder is made, so the first
				// updateFile can open the file for writing.
				File recoverParentFolder = _recoveredStatusFile.getParentFile();
				if (!recoverParentFolder.exists()){
					recoverParentFolder.mkdirs();
				}
			}
		}
	}
	
	public void setUploadClientDeltaDone(String uploadId){
		_uploadId = uploadId;
		// Uploading implies the delta exists, so both flags are set even if setCreatedClientDelta
		// was never called; _clientDeltaPath keeps its old value.
		_createdClientDelta = true;
		_uploadedClientDelta = true;
		
		updateFile();
	}

	public boolean createdClientDelta(){
		return _createdClientDelta;
	}
	
	public void setCreatedClientDelta(String clientDeltaPath){
		_clientDeltaPath = clientDeltaPath;
		_createdClientDelta = true;
		
		updateFile();
	}
	
	public String getClientDeltaPath(){
		return _clientDeltaPath;
	}

	public boolean uploadClientDeltaDone(){
		return _uploadedClientDelta;
	}
	
	public String getUploadId(){
		return _uploadId;
	}

	public boolean acknowledgedUpload(){
		return _acknowledgedUpload;
	}
	
	public void setAcknowledgedUpload(){
		_acknowledgedUpload = true;
		
		updateFile();
	}
	
	public boolean syncComplete(){
		return _syncComplete;
	}
	
	public void setSyncComplete(String syncStatusUrl){
		_syncComplete = true;
		_syncStatusUrl = syncStatusUrl;
		
		updateFile();
	}
	
	public String getSyncStatusUrl(){
		return _syncStatusUrl;
	}

	public void cleanupRecoveryInfo(){
		
		File recoverParentFolder = _recoveredStatusFile.getParentFile();
		if (recoverParentFolder != null){
			if (recoverParentFolder.exists()){
				// An interrupted thread skips deletion entirely, leaving the folder and status
				// file in place.
				if (!Thread.currentThread().isInterrupted()){
					// Every file in the folder is deleted, not only the status file; subfolders
					// are not emptied, and the folder delete then fails if any remain.
					File[] filesToDelete = recoverParentFolder.listFiles();
					if (filesToDelete != null)
						for (File fileToDelete : filesToDelete){
							fileToDelete.delete();
						}
					recoverParentFolder.delete();
				}
			}
		}
	}
	
	/**
	 * Rewrites the file from scratch with the full current state, since PrintStream truncates it
	 * on open. Errors are printed and swallowed, so callers cannot tell whether the state was
	 * saved.
	 */
	private void updateFile(){
		
		PrintStream ps = null;
		try
		{
		    ps = new PrintStream(_recoveredStatusFile);
		    ps.print(toJson());
		    
		}
		catch(FileNotFoundException e)
		{
		    e.printStackTrace();
		}
		catch(IOException e)
		{
		    e.printStackTrace();
		}
		finally
		{
		    if(ps != null)
		        ps.close();
		}
	}
	
    /**
     * Absent keys keep their current values and unknown keys are skipped with their children. For
     * example, {"syncComplete":true,"syncStatusUrl":null} sets only _syncComplete and leaves
     * _syncStatusUrl null. Input not starting with an object reads nothing.
     */
    private void fromJson(JsonParser parser) throws Exception {
        if (JsonUtil.isObjectStart(parser)) {
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String fieldname = parser.getCurrentName();
                parser.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                if (fieldname.equals(UPLOAD_ID_FIELD)) {
                    // JSON null is checked first because getText on a null token returns the text
                    // "null" rather than Java null.
                    _uploadId = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
                }
                else if (fieldname.equals(CLIENT_DELTA_PATH_FIELD)) {
                    _clientDeltaPath = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
                }
                else if (fieldname.equals(CREATED_CLIENT_DELTA_FIELD)){
                	_createdClientDelta = parser.getBooleanValue();
                }
                else if (fieldname.equals(UPLOADED_CLIENT_DELTA_FIELD)){
                	_uploadedClientDelta = parser.getBooleanValue();
                }
                else if (fieldname.equals(ACKNOWLEDGED_UPLOAD_FIELD)){
                	_acknowledgedUpload = parser.getBooleanValue();
                }
                else if (fieldname.equals(SYNC_COMPLETE_FIELD)){
                	_syncComplete = parser.getBooleanValue();
                }
                else if (fieldname.equals(SYNC_STATUS_URL_FIELD)){
                	_syncStatusUrl = parser.getCurrentToken() == JsonToken.VALUE_NULL ? null : parser.getText();
                }
                else {
                    parser.skipChildren();
                }
            }
        }
    }
    
    /**
     * All seven fields are written every time, so the file always holds a complete snapshot.
     */
    private String toJson() throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator jsonGen = JsonUtil.createGenerator(writer);
        
        jsonGen.writeStartObject();
        // Null strings are written as JSON null, which the reader reads back as null.
        jsonGen.writeStringField(UPLOAD_ID_FIELD, _uploadId);
        jsonGen.writeStringField(CLIENT_DELTA_PATH_FIELD, _clientDeltaPath);
        jsonGen.writeBooleanField(CREATED_CLIENT_DELTA_FIELD, _createdClientDelta);
        jsonGen.writeBooleanField(UPLOADED_CLIENT_DELTA_FIELD, _uploadedClientDelta);
        jsonGen.writeBooleanField(ACKNOWLEDGED_UPLOAD_FIELD, _acknowledgedUpload);
        jsonGen.writeBooleanField(SYNC_COMPLETE_FIELD, _syncComplete);
        jsonGen.writeStringField(SYNC_STATUS_URL_FIELD, _syncStatusUrl);
        jsonGen.writeEndObject();
        jsonGen.close();

        return writer.toString();
    }
}
