package com.esri.core.tasks.gdb;

import com.esri.core.ags.FeatureServiceInfo;
import com.esri.core.annotations.Beta;
import com.esri.core.gdb.Geodatabase;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.internal.tasks.TaskExecutor;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.gdb.CheckJobStatusTask;
import com.esri.core.internal.tasks.gdb.SubmitSyncJobTask;
import com.esri.core.internal.tasks.gdb.UnregisterGeodatabaseTask;
import com.esri.core.internal.tasks.gdb.SubmitGenerateJobTask;
import com.esri.core.internal.tasks.ags.UploadResult;
import com.esri.core.internal.tasks.ags.UploadTask;
import com.esri.core.internal.tasks.ags.UploadFile;
import com.esri.core.internal.tasks.ags.FeatureServiceInfoTask;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.ResponseType;
import com.esri.core.tasks.gdb.GeodatabaseStatusInfo.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A local representation of a feature service that supports the 'createReplica'
 * and 'synchronizeReplica' operations. Use this class if you want to generate a
 * local geodatabase from a feature service and/or synchronize changes between
 * your local geodatabase and the feature service. Not recommended when the tiled
 * or dynamic caching workflows serve you better as an option to run out of process.
 * See the notes regarding the expected behavior of Geometry/Geography Validation 
 * while synching in the Geometry/Geography Validation section of this object model 
 * reference.
 * <p>
 *  The typical workflow is as follows:
 *  <ol>
 *  <li>Instantiate a GeodatabaseTask object, which introspects your service and
 *      stores a local representation of the service properties inside the object
 *      by calling <code>GeodatabaseTask.getFeatureServiceInfo()</code>.</li>
 *  <li>Use the object's methods to generate a local geodatabase and/or synchronize
 *      changes between the local and online datastores.
 *      <ul>
 *          <li><b>Generating a geodatabase:</b>
 *              <ol>
 *                  <li>Instantiate a GenerateGeodatabaseParameters object
 *                      using the <code>GeodatabaseTask.getFeatureServiceInfo()</code>
 *                      object then configure the class to suit your needs. See the
 *                      <code>GenerateGDBParams</code> instance method of
 *                      GeodatabaseFeatureServiceTable for example code.</li>
 *                  <li>Call <code>GeodatabaseTask.submitGenerateGeodatabaseJobAndDownload(GenerateGeodatabaseParameters params, String fileName,
 *                      GeodatabaseStatusCallback statusCallback, CallbackListener &lt;Geodatabase&gt; gdbResponseCallback)</code>
 *                      to submit a job to the online feature service and 
 *                      download the results as a File geodatabase via the
 *                      <code>CallbackListener</code>.</li>
 *              </ol></li>
 *          <li><b>Synchronizing edits between the local and online geodatabases:</b>
 *              <ol>
 *                  <li>If your application has opened the local .geodatabase file in
 *                      edit mode, call <code>Geodatabase.stopEditing()</code>. It is
 *                      not necessary to perform any logic to determine whether or not
 *                      there are edits or save them to the geodatabase. That logic is
 *                      performed automatically by the synchronization process as needed.</li>
 *                  <li>Call <code>GeodatabaseTask.submitSyncJobAndApplyResults(SyncGeodatabaseParameters params, Geodatabase geodatabase,
 *                      GeodatabaseStatusCallback statusCallback, CallbackListener&lt;Geodatabase&gt; syncResponseCallback)</code>
 *                      to submit a synchronization job. Results of the job will be
 *                      applied to the local geodatabase via the <code>CallbackListener</code>.</li>
 *              </ol></li>
 *      </ul></li>
 *   </ol>
 * </p>
 * <p>
 * Recovery Information: GdbMobile uses files to store the state of in-progress operations and allow recovering from interrupted operations.
 * When remote tasks such as {@link GeodatabaseTask#submitGenerateGeodatabaseJobAndDownload( GenerateGeodatabaseParameters, String, GeodatabaseStatusCallback, CallbackListener) Generate GeodatabaseView Job}
 * and {@link GeodatabaseTask#submitSyncJobAndApplyResults(SyncGeodatabaseParameters, Geodatabase, GeodatabaseStatusCallback, CallbackListener) Synchronize Job} start
 * they will store status  when started. This recovery information will not be removed until the response is fully processed and applied to the geodatabase.
 * Recovery information is stored in a folder tree structure under SyncGdbRequest and GenerateGdbRequest.
 * <p>
 * When a recoverable operation is started, an unique id is generated that will be used as a folder in the SyncGdbRequest or GenerateGdbRequest folder.
 * This folder also stores artifacts such as client deltas and status information returned from AGS.
 * </p>
 * <p>
 * For Geodatabase generation requests with the same {@link GenerateGeodatabaseParameters generate geodatabase parameters},
 * the same recovery area is used.
 * </p>
 * <p>
 * Synchronizing or workflows are linked to a geodatabase file. If multiple calls are done to synchronize the same geodatabase,
 * the same recovery area is used. If clients require separate recovery areas, they should copy the geodatabase to a different location and
 * use it to synchronize.
 * </p>
 * <p>
 * It is recommended to not have active replicas or sync request stored in the same geodatabase file. Requesting sync with the same geodatabase file
 * will reuse the same recovery area since it's linked to the geodatabase file.
 * </p>
 * <p>
 * Once an operation is fully applied, or its job failed, the recovery information is removed. Since a folder is used per operation,
 * all artifacts will be removed.
 * </p>
 * <p>
 * For a recoverable operation, recovery can happen immediate by starting a new operation with the same recovery requirements (see above).
 * Or if recovery needs to be performed when your application starts (for instance before carrying out new operations),
 * the methods {@link GeodatabaseTask#recoverAllRequestAndDownloadJobs(GeodatabaseStatusCallback, CallbackListener) Recover Replicas}
 * {@link GeodatabaseTask#recoverAllSyncAndDownloadJobs(GeodatabaseStatusCallback, CallbackListener) Recover Sync}can be used. These methods will attempt to recover
 * in-progress operations under the respective folders.
 * </p>
 * <p>
 * Recovery information is stored <b>NOT ENCRYPTED</b> and it will include geodatabase paths and operation parameters.
 * </p>
 * <p>
 * Recovery area can be configured by using {@link GeodatabaseTask#setRecoveryDir( String ) setRecoverDir}.
 * If not configured, recovery area will be in the same location where geodatabase file is located.
 * </p>
 */
@Beta
public class GeodatabaseTask 
{
	private String _serviceUrl;
	private UserCredentials _credentials;
    private FeatureServiceInfo _info;
    
	/**
	 * Null until setRecoveryDir or the first submit derives it from a file location.
	 */
	private String _recoveryDir;
    /**
     * The two operation-type folders under the recovery root. Each holds one subfolder per
     * operation.
     */
    public static final String GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR = "GenerateGdbRequest";
    public static final String SYNC_GDB_REQUEST_RECOVERY_INFO_DIR = "SyncGdbRequest";
    /**
     * Names of the files written inside each operation folder.
     */
    private static final String GEODATABASE_STATUS_RECOVERY_FILENAME = "GeodatabaseStatus";
    private static final String REQUEST_PARAMETERS_RECOVERY_FILENAME = "RequestParameters";
    private static final String SYNC_PARAMETERS_RECOVERY_FILENAME = "SyncParameters";
    private static final String GEODATABASE_PATH_RECOVERY_FILENAME = "GeodatbasePath";
    private static final String SYNC_PROCESS_RECOVERY_FILENAME = "SyncProcessRecoveryInfo";
    
    /**
     * Constructor.
     * @param serviceUrl The feature service's URL and layer ID. Ex. MapServer/layerId.
     * @param credentials (Optional) User credentials. Can be null.
     */
    public GeodatabaseTask(String serviceUrl, UserCredentials credentials)
    {
    	// This is printed on every construction.
    	System.out.println("WARNING: GeodatabaseTask is marked as Beta functionality at the 10.2 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
    	_serviceUrl = serviceUrl;
    	_credentials = credentials;
    }

    /**
     * Constructor.
     * @param serviceUrl The feature service's URL and layer ID. Ex. MapServer/layerId.
     * @param credentials (Optional) User credentials. Can be null.
     */
    public GeodatabaseTask(String serviceUrl, UserCredentials credentials, CallbackListener<FeatureServiceInfo> callback)
    {
    	this(serviceUrl, credentials);
    	// Loading starts at once. getFeatureServiceInfo blocks until it finishes if called before.
    	loadFeatureServiceInfo(callback);
    }
    
    /**
     * Sets a directory used to store recovery information. If not set, it will use the folder
     * contained in local copy/geodatabase as the location to store recovery information.
     * @param recoveryDir
     */
    public void setRecoveryDir(String recoveryDir)
    {
		_recoveryDir = recoveryDir;
	}
    
    /**
     * Initiates an asynchronous request for generating a geodatabase and returns a placeholder object that
     * will be asynchronously filled with the response from the server sometime in the future.
     * @param params The parameters that will control the geodatabase generation.
     * @return The server response to the submission of the request.
     */
    private Future<GeodatabaseStatusInfo> submitGenerateGeodatabaseJob(final GenerateGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> statusCallback)
    {
    	return TaskExecutor.executor.submit(new Callable<GeodatabaseStatusInfo>()
		{
			@Override
			public GeodatabaseStatusInfo call() throws Exception
			{
				return submitGenerateGeodatabaseJobInternal(params, statusCallback);
			}
		});		
    }
    
    /**
     * Initiates an asynchronous request and download job for generating a geodatabase and returns a placeholder object that
     * will be asynchronously filled with the requested information from the server sometime in the future.  The specified
     * callback will be invoked when the job completes, with either the resulting database or an error.  This method will take
     * care of polling completion of the job.
     * 
     * @return handle to the future that will contain the resulting database
     * @param params The parameters that will control the geodatabase generation.
     * @param fileName The name of the file that should store the resulting local CE database.
     * @param gdbResponseCallback The callback to execute upon completion of the download.  
     */
    public Future<Geodatabase> submitGenerateGeodatabaseJobAndDownload(GenerateGeodatabaseParameters params, String fileName, GeodatabaseStatusCallback statusCallback, CallbackListener<Geodatabase> gdbResponseCallback)
    {
    	// The recovery root is fixed by the first submit on this task. Later calls keep it, even
    	// for files in other folders, unless setRecoveryDir is called again.
    	if (_recoveryDir==null)
    		_recoveryDir = new File(fileName).getParent();
    	
    	return submitGenerateGeodatabaseJobAndDownload(params, fileName, statusCallback, gdbResponseCallback, generateRecoveryDirectoryName(params));
    }    
    
    private Future<Geodatabase> submitGenerateGeodatabaseJobAndDownload(final GenerateGeodatabaseParameters params, final String fileName, final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> gdbResponseCallback, final File recoveryInfoFilesDir)
    {
    	return TaskExecutor.executor.submit(new Callable<Geodatabase>() {

			@Override
			public Geodatabase call() throws Exception {

				File recoveryDir;

				// A null folder means the area is derived from the parameters, as for a fresh
				// request.
				if(recoveryInfoFilesDir == null)
				{
					recoveryDir = generateRecoveryDirectoryName(params);
				} else
					recoveryDir = recoveryInfoFilesDir;
		    	
				File statusFile = new File(recoveryDir,GEODATABASE_STATUS_RECOVERY_FILENAME);
				GeodatabaseStatusInfo statusInfo = null;
				
				// An existing status file means the job was already accepted by the server.
				// Polling resumes on that job instead of submitting a new one.
				if(statusFile != null && statusFile.exists())
				{
					InputStream statusIn = new FileInputStream(statusFile);
					try {
						statusInfo = GeodatabaseStatusInfo.fromJson(JsonUtil.readStream(statusIn));
					} finally {
						statusIn.close();
					}
				} else {
					// Recovery files are written only from onCallback, which the submit listener
					// fires only after a successful completion. A failed submit leaves no recovery
					// area behind.
					statusInfo = submitGenerateGeodatabaseJobInternal(params, new CallbackListener<GeodatabaseStatusInfo>(){

						@Override
						public void onCallback(GeodatabaseStatusInfo status) {
							generateGdbRequestRecoveryInfo(recoveryDir, params, status, fileName);
						}

						@Override
						public void onError(Throwable e) {
							if(gdbResponseCallback!= null)
							{
								gdbResponseCallback.onError(e);
							}
						}
						
					});
				}
				
				PollAndFetchGeodatabaseTask pollTask = new PollAndFetchGeodatabaseTask(statusInfo, _credentials);
				pollTask.setStatusCallback(statusCallback);
				
				// When interrupted, nothing is polled, no callback is invoked, and null is
				// returned. Recovery files stay in place.
				if(!Thread.currentThread().isInterrupted())
				{
					ServerFile serverFile = pollTask.call();
					statusInfo = pollTask.getStatus();
				
					if(statusInfo.succeeded())
					{
						Geodatabase geodatabase = downloadGeodatabase(fileName, gdbResponseCallback, serverFile);

						// Recovery information is removed after a successful download, and after a
						// failed job (below). On interruption or a failed download it stays, so a
						// later call or recovery run can resume.
						if(geodatabase != null)
							cleanupRecoveryInfo(recoveryDir);
						
						return geodatabase;
					}
					
					// On server-side failure the recovery information goes, the error goes to the
					// callback, and the future yields null.
					cleanupRecoveryInfo(recoveryDir);
					if(gdbResponseCallback != null)
					{
						gdbResponseCallback.onError(statusInfo.getError().getThrowable());
					}
				}
												
				return null;
			}
    		
    	});
    }
    
    /**
     * Saves information for restoring generate request pending in the server.
     * @param recoveryInfoFilesDir Local storage folder where recovery information will be saved.
     * @param requestParams The original arguments for generating the geodatabase
     * @param statusInfo Returned information from initial request submission.
     * @param geodatabasePath Path where the resulting geodatabase will be downloaded.
     */
    private void generateGdbRequestRecoveryInfo(File recoveryInfoFilesDir, final GenerateGeodatabaseParameters requestParams, GeodatabaseStatusInfo statusInfo, final String geodatabasePath)
    {
    	//Write-out status information
    	
    	try
    	{	
    		//Create folder
    		if(!recoveryInfoFilesDir.exists())
    			recoveryInfoFilesDir.mkdirs();
    		
    		// The status file is what makes a later generate call resume. The parameter and path
    		// files are what the recovery scan requires.
    		writeRecoveryFile(recoveryInfoFilesDir, statusInfo.toJson(), GEODATABASE_STATUS_RECOVERY_FILENAME);
    		writeRecoveryFile(recoveryInfoFilesDir, requestParams.toJson(), REQUEST_PARAMETERS_RECOVERY_FILENAME);
    		writeRecoveryFile(recoveryInfoFilesDir, geodatabasePath, GEODATABASE_PATH_RECOVERY_FILENAME);    		

    	} 
        catch (IOException e)
        {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
		}    	
    }

    /**
     * Overwrites the named file with the given text. A file that cannot be created is only
     * printed, and the stream is always closed.
     */
    private void writeRecoveryFile(File recoveryInfoFilesDir, String content, String filename) {

    	PrintStream ps = null;
    	
    	try{
	    	
    		try{
    			ps = new PrintStream(new File(recoveryInfoFilesDir, filename));
    			ps.print(content);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
    	} finally {
    		if(ps != null)
    			ps.close();
    	}
	}

	/**
     * Initiates an asynchronous request to check the status of the specified geodatabase job.  
     * This method returns a placeholder object that will be asynchronously filled with the 
     * requested information as soon as the server has processed it.
     */
    private Future<GeodatabaseStatusInfo> checkJobStatus(GeodatabaseStatusInfo currentStatus, final CallbackListener<GeodatabaseStatusInfo> statusCallback)
    {
    	// The update URL is required from this status, so null is rejected before submitting.
    	if(currentStatus == null)
    		throw new RuntimeException("currentStatus cannot be null.");
    	
    	final GeodatabaseStatusInfo toCheck = currentStatus;
    	
    	return TaskExecutor.executor.submit(new Callable<GeodatabaseStatusInfo>()
        {
            @Override
            public GeodatabaseStatusInfo call() throws Exception
            {
            	CheckJobStatusTask checkStatus = new CheckJobStatusTask(toCheck.getUpdateUrl(), _credentials, new TaskListener<GeodatabaseStatusInfo>(){

					private boolean _errored = false;
            		
					@Override
					public void onError(Throwable error)
					{
						_errored = true;
						error.printStackTrace();
						if(statusCallback != null)
							statusCallback.onError(error);
					}

					@Override
					public void onCompletion(short state, GeodatabaseStatusInfo value)
					{
						// _errored stops a completion after an error from also reporting success.
						// Only completion state 1 is forwarded.
						if(!_errored && state == 1 && statusCallback != null)
							statusCallback.onCallback(value);								
					}
            		
                });

                return checkStatus.call();
            }
        });
    }
    
    /**
     * Fetches the generated geodatabase from the server.
     * @param currentStatus The object containing the server response after a successful submission of a geodatabase generation job.
     * @param filePath The desired path for your downloaded geodatabase. The download task will fail with an exception
     * if the directory does not exist.
     */
    private Future<Geodatabase> downloadGeodatabaseJob(final GeodatabaseStatusInfo currentStatus, final String filePath, final CallbackListener<Geodatabase> downloadCallback)
    {
        return TaskExecutor.executor.submit(new Callable<Geodatabase>()
        {
            @Override
            public Geodatabase call() throws Exception
            {
                // A result URL is required to build the download.
                if (currentStatus == null || currentStatus.getResultUrl() == null)
                	throw new RuntimeException();
            	
                ServerFile serverFile = new ServerFile(currentStatus.getResultUrl());
                
                return downloadGeodatabase(filePath, downloadCallback,
						serverFile);	
            }
        });
    }
    
    private Future<String> submitUploadForSyncJob(final Geodatabase geodatabase, final CallbackListener<String> uploadIdCallback)
    {
    	return TaskExecutor.executor.submit(new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
            	return submitUploadForSyncJobInternal(geodatabase, uploadIdCallback, null);            	
            }
        });
    }

    /**
     * Initiates an asynchronous request for synchronizing a local GeoDatabase returns a placeholder object that
     * will be asynchronously filled with the requested information as soon as the server has processed it.
     * @param syncUploadJobId The upload id of the client delta sent to the server, or null.
     * @param params The parameters that will control the synchronization.
     */
    private Future<GeodatabaseStatusInfo> submitSyncJob(final String syncUploadJobId, final SyncGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> syncStatusCallback)
    {
    	return TaskExecutor.executor.submit(new Callable<GeodatabaseStatusInfo>()
        {
            @Override
            public GeodatabaseStatusInfo call() throws Exception
            {
            	// No recovery record is passed, so every call submits a new sync request.
            	return submitSyncJobInternal(syncUploadJobId, params, syncStatusCallback, null);
            }
        });
    }

    /**
     * Initiates an asynchronous request for synchronizing a local GeoDatabase returns a placeholder object that
     * will be asynchronously filled with the requested information as soon as the server has processed it.
     * @param params The parameters that will control the synchronization.
     */
    @SuppressWarnings("unused")
	private Future<GeodatabaseStatusInfo> submitSyncJob(final SyncGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> syncStatusCallback)
    {
    	return TaskExecutor.executor.submit(new Callable<GeodatabaseStatusInfo>()
        {
            @Override
            public GeodatabaseStatusInfo call() throws Exception
            {
            	return submitSyncJobInternal(null, params, syncStatusCallback, null);
            }
        });
    }

    /**
     * Initiates a request to synchronize this geodatabase with the server. All edits will be uploaded to the server, and
     * all geodatabase edits that have been performed on the server will be downloaded to the local system.
     * @param params The parameters that will control the synchronization operation.
     * @param geodatabase The geodatabase containing the local geodatabase edits. Must be open in edit mode.
     * @return The Future object that will be asynchronously filled with the server response.  Use the returned
     * reference to poll for job completion.  The <code>onCallback</code> event of the supplied callbacks
     * will be called if there are server-side errors so that your code may respond as needed.
     * @param statusCallback Callback used to report status changes.
     * @param syncResponseCallback Callback used to indicate completion of the method call, either with the modified
     * local geodatabase or alternatively with an exception that indicates the reason for the database downloading failing.
     */
    public Future<Geodatabase> submitSyncJobAndApplyResults(final SyncGeodatabaseParameters params, final Geodatabase geodatabase, final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> syncResponseCallback)
    {
    	// Same rule as for generate. The first sync on this task pins the recovery root to this
    	// geodatabase's folder.
    	if (_recoveryDir==null)
    		_recoveryDir = new File(geodatabase.getPath()).getParent();
    	
    	return submitSyncJobAndApplyResults(params, geodatabase, statusCallback, syncResponseCallback, generateRecoveryDirectoryName(params));
    }

    /* 
     * Main workflow method for cleanly separating recovery mode from standard flow.
     *  
     * Recovery information stored in the recovery directory determines which steps were
     * already completed and can be skipped. If recoveryInfoFilesDir is null, the recovery
     * directory is derived from the parameters.
     * 
     * Information will be written after a step is successfully completed.  
     */
    private Future<Geodatabase> submitSyncJobAndApplyResults(final SyncGeodatabaseParameters params, final Geodatabase geodatabase, final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> syncResponseCallback, final File recoveryInfoFilesDir)
    {
    	return TaskExecutor.executor.submit(new Callable<Geodatabase>()
        {
            @Override
            public Geodatabase call() throws Exception
            {       	
            	File recoveryDir = recoveryInfoFilesDir;
            	
            	if(recoveryInfoFilesDir == null)
            	{
            		recoveryDir = generateRecoveryDirectoryName(params);
            	}
            	
            	// The sync process file marks a resumed operation. Parameters and path are written
            	// only when it is absent, so a resume does not overwrite them.
            	File syncRecoveryFile = new File(recoveryDir, SYNC_PROCESS_RECOVERY_FILENAME);
            	
            	if(!syncRecoveryFile.exists())
            		generateGdbSyncRecoveryInfo(recoveryDir, params, geodatabase.getPath());
            	
            	SyncProcessRecoveryInfo syncRecovery = new SyncProcessRecoveryInfo(syncRecoveryFile);
            	
            	//Send client delta to server
            	String uploadId = null;
        		if(!Thread.currentThread().isInterrupted())
        		{
	            	// Download-only sync uploads nothing. The upload step is still marked done,
	            	// with a null id, so a resume skips it.
	            	if(params.getSyncDirection() != SyncDirection.DOWNLOAD)
	            	{
	            		uploadId = submitUploadForSyncJobInternal(geodatabase, new CallbackListener<String>(){
	
	            			@Override
							public void onCallback(String id) {				
							}
	
							@Override
							public void onError(Throwable e) {
								if(syncResponseCallback!= null)
								{
									syncResponseCallback.onError(e);
								}
							}
	        				
						}, syncRecovery);
	            	} else 
	            		syncRecovery.setUploadClientDeltaDone(null);
	            		
		    		if(!Thread.currentThread().isInterrupted())
	            	{
	            		GeodatabaseStatusInfo statusInfo = submitSyncJobInternal(uploadId, params, new CallbackListener<GeodatabaseStatusInfo>(){
	
							@Override
							public void onCallback(GeodatabaseStatusInfo syncStatus) {
							}
	
							@Override
							public void onError(Throwable e) {
								if(syncResponseCallback!= null)
								{
									syncResponseCallback.onError(e);
								}
							}
	            			
	            		}, syncRecovery);
	            		
		        		if(!Thread.currentThread().isInterrupted())
		            	{
		            		//Poll for job status completion
	            			PollingHelper<GeodatabaseStatusInfo, Status> poll = new PollingHelper<GeodatabaseStatusInfo, Status>();
			            	poll.setStatusCallback(statusCallback);
			    			// Polls the status URL, with interval argument 1000, while the job
			    			// stays PENDING. The returned status replaces the submit-time one.
			    			statusInfo = poll.poll(1000, statusInfo.getUpdateUrl(), _credentials, Status.PENDING, new GeodatabaseStatusPollHelper());
			    			
			    			if(!Thread.currentThread().isInterrupted())
			            	{
				        		if(!statusInfo.succeeded())
				    			{
				    				// A failed job cannot resume: its record goes.
				    				syncRecovery.cleanupRecoveryInfo();
				    				if(syncResponseCallback != null)
				    					syncResponseCallback.onError(statusInfo.getError().getThrowable());
				    			} else
				    			{
				    				//Download GDB (Original on is updated by delta)
				    				return fetchAndSyncServerDelta(statusInfo, statusCallback, new CallbackListener<Geodatabase>(){
	
		    							@Override
		    							public void onCallback(Geodatabase syncedGeodatabase) {
		    								
	
	    									// The client delta is deleted only after the server
	    									// delta has been applied, so an interrupted run can
	    									// still re-upload it from the recovery record.
	    									// A download-only sync made no client delta and has no path.
	    									File clientDeltaLocation = syncRecovery.getClientDeltaPath() == null ? null : new File(syncRecovery.getClientDeltaPath());
	    									
	    									if(clientDeltaLocation != null && clientDeltaLocation.exists())
	    										clientDeltaLocation.delete();
	    									
		    								syncRecovery.cleanupRecoveryInfo();
	    									if(syncResponseCallback != null)
		    									syncResponseCallback.onCallback(syncedGeodatabase);
		
		    							}
	
		    							@Override
		    							public void onError(Throwable e) {
			    							if(syncResponseCallback != null)
		    									syncResponseCallback.onError(e);
		    							}
		    						
		    						}, geodatabase, params.getSyncDirection(), syncRecovery);
				    			}
			            	}
		            	}
	            	}
        		}
            	
            	// Reached on interruption, which keeps the recovery area for a later resume, or on
            	// server failure.
            	return null;
            }
        });
    }

    /**
     * Initiates a request to synchronize this geodatabase with the server. All edits will be uploaded to the server, and
     * all geodatabase edits that have been performed on the server will be downloaded to the local system.
     * @param currentStatus The result of the job status request <b>after</b> server-side processing has finished.
     * This object is only used for downloading updated server data.
     * @param statusCallback Callback used to report status changes.
     * @param originatingGdb The geodatabase containing the local geodatabase edits. Must be open in edit mode.
     * @return The Future object that will be asynchronously filled with the downloaded database.  The <code>onCallback</code> event of the supplied callbacks
     * will be called if there are server-side errors so that your code may respond as needed.
     */
    private Future<Geodatabase> applySyncJobResults(final GeodatabaseStatusInfo currentStatus, final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> callback, final Geodatabase originatingGdb)
    {
    	return TaskExecutor.executor.submit(new Callable<Geodatabase>()
        {
            @Override
            public Geodatabase call() throws Exception
            {        	
            	// No recovery record is passed, so acknowledgement is attempted whenever the
            	// status and direction call for it.
            	return fetchAndSyncServerDelta(currentStatus, statusCallback, callback, originatingGdb, originatingGdb.getSyncParameters().getSyncDirection(), null);
            }
        });
    }
    
	/**
	 * Retrieves the feature service information from the server.  
	 * If you created this task without immediately knowing your layer information,
	 * you can query the layerInfo of the task and set your objects to use this layerInfo.
	 * @return GeodatabaseFeatureServiceInfo object. Null until completion event has been fired.
	 */
	public FeatureServiceInfo getFeatureServiceInfo()
	{
		// This blocks until the service information loads. After a failure _info stays null, and
		// the next call tries again.
		if(_info == null)
			try {
				_info = loadFeatureServiceInfo(null).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		
		return _info;
	}
	
	/**
	 * Returns true if this object has already loaded its service metadata, false otherwise.  If this
	 * method returns false, all methods that depend on the metadata have undefined behavior.
	 * @return True if the metadata has been loaded; false otherwise.
	 */
	public boolean isInitialized()
	{
		return _info != null;
	}
	
	/**
	 * Register an existing sync enabled geo database against the server.
	 * @param geodatabase
	 * @param statusCallback Callback used to report status changes.
	 * @param responseCallback Callback receiving the final status or the error.
	 * @throws IOException
	 * @throws Exception
	 */
	public Future<GeodatabaseStatusInfo> registerSyncEnabledGeodatabase(final Geodatabase geodatabase, final GeodatabaseStatusCallback statusCallback, final CallbackListener<GeodatabaseStatusInfo> responseCallback)
     throws IOException, Exception
	{
		return TaskExecutor.executor.submit(new Callable<GeodatabaseStatusInfo>(){

			@Override
			public GeodatabaseStatusInfo call() throws Exception
			{
				GeodatabaseStatusInfo toReturn = null;
				// Geodatabases that are not sync-enabled return null without any callback.
				if (!geodatabase.isSyncEnabled())
					return toReturn;
				
		    	// Registration runs as a generate job with the geodatabase's own register
		    	// parameters.
		    	GenerateGeodatabaseParameters params = geodatabase.getRegisterParameters();
		    	GeodatabaseStatusInfo statusInfo = submitGenerateGeodatabaseJobInternal(params, new CallbackListener<GeodatabaseStatusInfo>(){

					@Override
					public void onCallback(GeodatabaseStatusInfo status)
					{
						if(statusCallback != null)
							statusCallback.statusUpdated(status);
						
					}

					@Override
					public void onError(Throwable e) {
						if(responseCallback != null)
							responseCallback.onError(e);
					}
		    		
		    	});
		    	
                PollAndFetchGeodatabaseTask pollTask = new PollAndFetchGeodatabaseTask(statusInfo, _credentials);
                pollTask.setStatusCallback(statusCallback);
                
                pollTask.call();
                toReturn = pollTask.getStatus();
                
                // The final status goes to the response callback. Failure is reported through its
                // throwable.
                if(toReturn.succeeded())
                {
                	if(responseCallback != null)
	                	responseCallback.onCallback(toReturn);
                } else
                {
                	if(responseCallback != null)
                		responseCallback.onError(toReturn.getError().getThrowable());
                }
				return toReturn;
			}
			
		});
		
	}
	
	 /**
     * Unregisters the replica for the geodatabase on the server.
     * 
     * @param geodatabase The geodatabase on which the the replica is to be unregistered.
     * @return Unregistration task result that holds the unregistration result as well as any messages that
     * the server generated when unregistering.
     * @throws Exception Thrown when there is a problem unregistering the replica.
     */
    public Future<GeodatabaseTaskResult> unregisterSyncEnabledGeodatabase(Geodatabase geodatabase, final CallbackListener<GeodatabaseTaskResult> completedCallback) 
			throws Exception
    {
    	return unregisterSyncEnabledGeodatabase(geodatabase.getSyncParameters().getReplicaId(), completedCallback);
    }
    
    /**
     * Unregisters the replica with the given id on the server.
     */
	public Future<GeodatabaseTaskResult> unregisterSyncEnabledGeodatabase(final String replicaId, final CallbackListener<GeodatabaseTaskResult> completedCallback) 
    {
    	return TaskExecutor.executor.submit(new Callable<GeodatabaseTaskResult>(){

			@Override
			public GeodatabaseTaskResult call() throws Exception {
		        UnregisterGeodatabaseTask unregisterTask = new UnregisterGeodatabaseTask(new UnregisterGeodatabaseParams(replicaId), _serviceUrl, _credentials, new TaskListener<GeodatabaseTaskResult>(){

		        	@Override
					public void onCompletion(short state, GeodatabaseTaskResult value) {
						if(completedCallback != null)
							completedCallback.onCallback(value);
					}

					@Override
					public void onError(Throwable error) {
						if(completedCallback != null)
							completedCallback.onError(error);						}
		        });

		        return unregisterTask.call();
			}
    	});
    }

    /** 
     * Checks recovery folder for in-progress replicas and resume download operations.
     * @param statusCallback Callback used to report status changes.
     * @param downloadCallback Callback used to indicate completion of the method call, either with the 
     * downloaded geodatabase or alternatively with an exception that indicates the reason for the database 
     * downloading failing.
     */
    public void recoverAllRequestAndDownloadJobs(final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> downloadCallback) {

    	// With no recovery root set, File takes a null parent as absent, so this resolves to
    	// "GenerateGdbRequest" relative to the working directory.
    	File recoveryDirFile = new File(_recoveryDir, GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR);
    	// listFiles returns null when the folder is missing or not a directory. In that case there
    	// is nothing to recover.
    	File[] operations = recoveryDirFile.listFiles();
    	
    	if(operations != null)
	    	{
	    		
	    		for(File recoveryDir : operations)
	    		{
	    
	    			File recoveryParamsFile = new File(recoveryDir, REQUEST_PARAMETERS_RECOVERY_FILENAME);
	    			File recoveryPathFile = new File(recoveryDir, GEODATABASE_PATH_RECOVERY_FILENAME); 
	    			
	    			// Only areas holding both the parameters and the path are resumed. Others are
	    			// left untouched.
	    			if(recoveryParamsFile.exists() && recoveryPathFile.exists())
	    			{
	    				InputStream in = null;
	    				Scanner scanner = null;
	    				
	    				try
	    				{
	    					in = new FileInputStream(recoveryParamsFile);
	    					GenerateGeodatabaseParameters recoveryParams = GenerateGeodatabaseParameters.fromJson(JsonUtil.readStream(in));
	    					
	    					//Pattern used to read the entire contents of a file
	    					scanner = new java.util.Scanner(recoveryPathFile);
	    					// The "\A" delimiter makes next() return the whole file as one token.
	    					// An empty file throws, and that is reported through the Exception
	    					// branch.
	    					String gdbPath = scanner.useDelimiter("\\A").next();
	    					scanner.close();
	    					
	    					// This submit only queues the job, so the loop goes on without waiting
	    					// for it.
	    					submitGenerateGeodatabaseJobAndDownload(recoveryParams,
									gdbPath, statusCallback, downloadCallback, 
									recoveryDir
									);
	    					
	    					// File.delete removes a directory only if it is empty. A folder still
	    					// holding recovery files stays.
	    					if(recoveryDir.exists())
	    						recoveryDir.delete();
	    					
	    				}catch (FileNotFoundException e)
	    				{
	    					if(downloadCallback != null)
	    						downloadCallback.onError(e);
	    				} catch (IOException ioe) {
	    					if(downloadCallback != null)
	    						downloadCallback.onError(ioe);
	    				} catch (Exception e) {
	    					if(downloadCallback != null)
	    						downloadCallback.onError(e);
	    				} finally {
	    					
	    					if(scanner != null)
	    						scanner.close();
	    					
	    					if(in!=null)
	    						try {
	    							in.close();
	    						} catch (IOException e) {
	    							if(downloadCallback!=null)
	    								downloadCallback.onError(e);
	    						}
	    						
	    				}
	    			}
	    		}
	    	}        
    }

    /** 
     * Checks recovery folder for in-progress replicas and resume download operations.
     * @param statusCallback Callback used to report status changes.
     * @param downloadCallback Callback used to indicate completion of the method call, either with the 
     * downloaded geodatabase or alternatively with an exception that indicates the reason for the database 
     * downloading failing.
     */
    public void recoverAllSyncAndDownloadJobs(final GeodatabaseStatusCallback statusCallback, final CallbackListener<Geodatabase> downloadCallback) {

    	// Same root rule as for generate recovery: a null recovery root resolves to
    	// "SyncGdbRequest" relative to the working directory.
    	File recoveryDirFile = new File(_recoveryDir, SYNC_GDB_REQUEST_RECOVERY_INFO_DIR);
    	File[] operations = recoveryDirFile.listFiles();
    	
    	if(operations != null)
	    	{
	    		
	    		for(File recoveryDir : operations)
	    		{
	    
	    			File recoveryParamsFile = new File(recoveryDir, SYNC_PARAMETERS_RECOVERY_FILENAME);
	    			File recoveryPathFile = new File(recoveryDir, GEODATABASE_PATH_RECOVERY_FILENAME); 
	    			
	    			InputStream in = null;
    				Scanner scanner = null;
    				
	    			try
	    			{			
	    					in = new FileInputStream(recoveryParamsFile);
	    					SyncGeodatabaseParameters recoveryParams = SyncGeodatabaseParameters.fromJson(JsonUtil.readStream(in));
	    					
	    					//Pattern used to read the entire contents of a file
	    					scanner = new java.util.Scanner(recoveryPathFile);
	    					String gdbPath = scanner.useDelimiter("\\A").next();
	    					scanner.close();
	    					
	    					//Create a geodatabase to be repopulated by geodatabase sync task
	    					Geodatabase gdbToPopulate = new Geodatabase(gdbPath);
	    					submitSyncJobAndApplyResults(recoveryParams, gdbToPopulate, statusCallback, downloadCallback, recoveryDir);
	    					
	    					if(recoveryDir.exists())
	    						recoveryDir.delete();
	    					
	    					
    				} catch (FileNotFoundException e) {
    					if(downloadCallback != null)
    						downloadCallback.onError(e);
					} catch (IOException e) {
						if(downloadCallback != null)
							downloadCallback.onError(e);
					} catch (Exception e) {
						if(downloadCallback != null)
							downloadCallback.onError(e);
					} finally {
						//Close resources
						if(scanner != null)
    						scanner.close();
	    					
	    					if(in!=null)
	    						try {
	    							in.close();
	    						} catch (IOException e) {
	    							if(downloadCallback!=null)
	    								downloadCallback.onError(e);
	    						}
	    						
	    				}
	    			}
	    		}   
    }
  
    /**
     * Retrieves the feature service information from the server.
     */
    private Future<FeatureServiceInfo> loadFeatureServiceInfo(final CallbackListener<FeatureServiceInfo> callback)
    {
    	FeatureServiceInfoTask task = new FeatureServiceInfoTask(_serviceUrl, _credentials, new TaskListener<FeatureServiceInfo>(){

			@Override
			public void onError(Throwable error)
			{
				if(callback != null)
					callback.onError(error);
			}

			@Override
			public void onCompletion(short status, FeatureServiceInfo info) {
				// The listener stores the result, so isInitialized and getFeatureServiceInfo see
				// it after completion.
				_info = info;
				if(callback != null)
					callback.onCallback(info);
			}
    		
    	}); 
        
        return TaskExecutor.executor.submit(task);
    }
    
    /**
     * Initiates a request to generate a local geodatabase from the server for this service using
     * the specified parameters, call this method from a background thread.
     */
    private GeodatabaseStatusInfo submitGenerateGeodatabaseJobInternal(GenerateGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> statusUrlCallback)
    {
		 SubmitGenerateJobTask submitGDBTask = new SubmitGenerateJobTask(params, _serviceUrl, _credentials, new TaskListener<String>(){

			private boolean _errored = false;
    			
			@Override
			public void onError(Throwable error)
			{
				_errored = true;
				error.printStackTrace();
				if(statusUrlCallback != null)
					statusUrlCallback.onError(error);
			}

			@Override
			public void onCompletion(short state, String value)
			{
				// Same rule as the status check: after an error, or for a state other than 1,
				// onCallback is not fired.
				if(!_errored && state == 1 && statusUrlCallback != null)
					statusUrlCallback.onCallback(new GeodatabaseStatusInfo(value));
				
			}
    			
     	});
    	
    	// The task runs on the calling thread. Its result, the status URL, is wrapped whatever the
    	// listener saw.
    	return new GeodatabaseStatusInfo(submitGDBTask.call());
    }
    
    /**
     * Uploads the contents of the client geodatabase to the server for synchronization.
     * @param geodatabase The geodatabase containing the changes to be synced.
     * @param uploadIdCallback Callback receiving the upload id once the client delta has been uploaded.
     * @param syncRecovery The recovery information for this operation.
     * @return The upload id, or null if nothing was uploaded.
     */
    private String submitUploadForSyncJobInternal(final Geodatabase geodatabase, final CallbackListener<String> uploadIdCallback, SyncProcessRecoveryInfo syncRecovery)
    {   
    	String toReturn = null;
    	
        File tempSpot = new File(geodatabase.getPath()).getParentFile();
        // The timestamp gives each call a distinct delta file next to the geodatabase.
        File temp = new File(tempSpot,"client_delta_" + System.currentTimeMillis() + ".geodatabase");
        
        if(!Thread.currentThread().isInterrupted())
        {
	        // The client delta is created at most once per recovery area. On resume, the path
	        // recorded earlier is reused instead of the fresh timestamped name.
	        if (syncRecovery == null || !syncRecovery.createdClientDelta())
	        {
		        if(geodatabase.hasLocalEdits())
		        {
		        	try
		        	{
			        	// Create the client delta and save it to the 'temp' file.
			        	geodatabase.createClientDelta(temp.getAbsolutePath());
		        	} catch (RuntimeException e)
		        	{
		        		// Without the delta the local edits cannot go up: the sync stops here.
		        		if(uploadIdCallback != null)
		        			uploadIdCallback.onError(e);
		        		throw e;
		        	}
		        }        
		        
		        // Creation is recorded even when there were no local edits. In that case no file
		        // exists, the upload below is skipped, and the returned id stays null.
		        if(syncRecovery != null)
		        	syncRecovery.setCreatedClientDelta(temp.getAbsolutePath());
	        } else if(syncRecovery != null && syncRecovery.getClientDeltaPath() != null)
	        	temp = new File(syncRecovery.getClientDeltaPath());
	        
	        if(!Thread.currentThread().isInterrupted())
	        {
	        	UploadTask uploadTask = null;
		        // Upload happens only if it was not already recorded as done and a delta file
		        // actually exists.
		        if ((syncRecovery == null || !syncRecovery.uploadClientDeltaDone()) && temp.exists())
		        {
			        // upload the client delta
			        UploadFile uploadFile = new UploadFile(temp, "application/octet-stream");
			        uploadTask = new UploadTask(uploadFile, _serviceUrl, _credentials, new TaskListener<UploadResult>() {
			            
			        	private boolean _errored = false;
			
			        	@Override
			            public void onError(Throwable error)
			            {
			            	_errored = true;
			            	error.printStackTrace();
			            	if(uploadIdCallback != null)
								uploadIdCallback.onError(error);
			            }
			            
			            @Override
			            public void onCompletion(short state, UploadResult result)
			            {
			                if (!_errored && uploadIdCallback != null)
			                	uploadIdCallback.onCallback(result.getUploadId());
			            }
			        });
		        }
		        
	    		if(!Thread.currentThread().isInterrupted())
	    		{
	    			// On resume after a completed upload, the stored upload id is returned without
	    			// contacting the server.
	    			if(syncRecovery != null && syncRecovery.uploadClientDeltaDone())
	    			{
	    				toReturn = syncRecovery.getUploadId();
	    			} else
	    			{
	    				if(uploadTask != null)
	    				{
	    					UploadResult uploadResult = uploadTask.call();
	    					toReturn = uploadResult.getUploadId();
	    				}
		        	
	    				// The upload is recorded as done even when the id is null, so a resume
	    				// never repeats this step.
	    				if(syncRecovery != null)
	    					syncRecovery.setUploadClientDeltaDone(toReturn);
	    			}
		        }
	        }
        }

        return toReturn;
    }

    private Geodatabase downloadGeodatabase(final String fileName,
			CallbackListener<Geodatabase> responseCallback, ServerFile serverFile) {
    	
    	// When interrupted, nothing is downloaded and no callback is invoked.
    	if(Thread.currentThread().isInterrupted())
    		return null;
    	
		Geodatabase toReturn = null;
		
		try
		{
		    File fileDest = new File(fileName);
		    // The server file is downloaded into the destination's folder under its own name, then
		    // renamed to fileName.
		    serverFile.download(fileDest.getParentFile());
			
		    // An existing file at the destination is removed first, so the rename below has no
		    // target in the way.
		    if (fileDest.exists() && !fileDest.delete())
		    {
		        if(responseCallback != null)
		        	responseCallback.onError(new RuntimeException("File " + fileDest.getPath() + " already exists and could not be deleted."));
		        return null;
		    }
	
		    if (!new File(serverFile.getPath()).renameTo(fileDest))
		    {
		        if(responseCallback != null)
		        	responseCallback.onError(new RuntimeException("Failed to rename downloaded geodatabase file (" + serverFile.getPath() + ") to " + fileDest.getPath() + "."));
		        return null;
		    }
	
		    // The geodatabase is opened and reported only if the destination file exists after the
		    // rename.
		    if (fileDest.exists())
		    {
		        toReturn = new Geodatabase(fileName);
		        
		        if(responseCallback != null)
		        	responseCallback.onCallback(toReturn);
		    }
    	} catch (FileNotFoundException e) {
    		if(responseCallback != null)
    			responseCallback.onError(e);
    	} catch (IOException e) {
    		if(responseCallback != null)
    			responseCallback.onError(e);
    	}
		return toReturn;
	}
    
    /**
     * Connects to the URL referenced by the result and fetches the incremental change.
     * @throws Exception
     */
    private Geodatabase fetchAndSyncServerDelta(GeodatabaseStatusInfo startSyncStatus,
			final GeodatabaseStatusCallback statusCallback,
			final CallbackListener<Geodatabase> callback,
			final Geodatabase originatingGdb, SyncDirection syncDirection,
			SyncProcessRecoveryInfo recoveryInfo) throws Exception 
	{

		// Statuses already COMPLETED, COMPLETED_WITH_ERRORS or FAILED skip polling. Any other
		// status is polled again until it leaves PENDING.
		if (!(Status.COMPLETED.equals(startSyncStatus.getStatus()) ||
	          Status.COMPLETED_WITH_ERRORS.equals(startSyncStatus.getStatus()) ||
	          Status.FAILED.equals(startSyncStatus.getStatus())))
	    {
			PollingHelper<GeodatabaseStatusInfo, Status> poll = new PollingHelper<GeodatabaseStatusInfo, Status>();
			if(statusCallback != null)
				poll.setStatusCallback(statusCallback);
			startSyncStatus = poll.poll(1000, startSyncStatus.getUpdateUrl(), _credentials, Status.PENDING, new GeodatabaseStatusPollHelper());
			
			// A failed status is reported to the callback, but the method still goes on to the
			// steps below.
			if (!startSyncStatus.succeeded())
			{
				if(callback != null)
					callback.onError(startSyncStatus.getError().getThrowable());							
			}
	    }
	
	    // if we just successfully uploaded our changes and the ack has not been sent yet, let's do that
		   // Acknowledge that the client delta has been uploaded and applied.
        if((recoveryInfo == null || !recoveryInfo.acknowledgedUpload()) && 
        		(Status.COMPLETED.equals(startSyncStatus.getStatus()) 
        		|| Status.COMPLETED_WITH_ERRORS.equals(startSyncStatus.getStatus()))
        		&& (syncDirection != SyncDirection.DOWNLOAD))
        {
        	// An interruption before acknowledging returns null with no callback. The
        	// acknowledgement is retried on recovery.
        	if(!Thread.currentThread().isInterrupted())
        	{
	        	try
	        	{
		        	// acknowledgeUpload is called only when the geodatabase reports local edits.
		        	// The step is recorded as done either way.
		        	if(originatingGdb.hasLocalEdits())
		        		originatingGdb.acknowledgeUpload();
		        	if(recoveryInfo != null)
		        		recoveryInfo.setAcknowledgedUpload();
	        	} catch (RuntimeException e)
	        	{
	        		if(callback != null)
	    				callback.onError(e);
	        	}
        	} else
        		return null;
	    }
	    
		   // Now we download the incremental ServerDelta to our local .geodatabase file.
        
        if(!Thread.currentThread().isInterrupted())
        if (startSyncStatus.getResponseType() != ResponseType.NO_EDITS)
        {
        	try
    		{
    			ServerFile serverFile = new ServerFile(startSyncStatus.getResultUrl());
    
    			File tempSpot = new File(originatingGdb.getPath()).getParentFile();

    			File result = null;
    			try
    			{
	    			File destFile = File.createTempFile("server_delta", "geodatabase", tempSpot);
	    			// The created temp file is replaced by a directory of the same name, which the
	    			// server delta is downloaded into.
	    			destFile.delete();
	    			destFile.mkdir();
	    			
	    			result = serverFile.download(destFile);
    			} catch (IOException e)
    			{
    				if(callback != null)
    				{
    					e.printStackTrace();
						callback.onError(e);
    				}

					// A download failure stops here, before anything is applied to the
					// geodatabase.
					return null;    				
    			} catch (Exception e) {
    				if(callback != null)
    				{
    					e.printStackTrace();
						callback.onError(e);
    				}

					return null;
    			}
    			    
	    		// The server delta is applied before the downloaded file is removed.
	    		originatingGdb.syncServerDelta(result.getAbsolutePath());

	    		if(result.exists())
					result.delete();
	    		result.getParentFile().delete();
	    		
	    		if(callback != null)
					callback.onCallback(originatingGdb);
	    		
				return originatingGdb;
				
    		} catch (final MalformedURLException e)
    		{
    			e.printStackTrace();
    			if(callback != null)
    				callback.onError(e);
    			
    			// A malformed result URL returns null. Other I/O or general failures below return
    			// the geodatabase unchanged.
    			return null;
    		}catch (final IOException e)
    		{
    			if(callback != null)
    			{
    				e.printStackTrace();
    				callback.onError(e);
    			}
    			
    			return originatingGdb;
    		} catch (final Exception e) {
    			
    			if(callback != null)
    			{
    				e.printStackTrace();
    				callback.onError(e);
    			}
    			
    			return originatingGdb;
    		}	    		
        } else
        {

        	try{
	        	SyncGeodatabaseInfo syncInfo = originatingGdb.getSyncParameters().getSyncInfo();
	
	        	// No edits to download: only the server generation(s) are updated
	        	if (SyncModel.REPLICA.equals(syncInfo.getSyncModel()))
	        	{
	        		syncInfo.setReplicaServerGen(startSyncStatus.getReplicaServerGen());
				} else
				{
				    Map<Integer,Long> layerServerGens = startSyncStatus.getLayerServerGens();
	
				    for (LayerSyncInfo layerSyncInfo : syncInfo.getSyncLayers())
				    {
				        // The map is keyed by Integer, so the layer id is boxed for the lookup.
				        Integer layerId = new Integer(layerSyncInfo.getLayerId());
				        if (layerServerGens.containsKey(layerId))
				        {
				            layerSyncInfo.setServerGen(layerServerGens.get(layerId));
				        }
				    }
				}
				
				// Writes the updated generations back into the geodatabase.
				originatingGdb.setSyncParameters(syncInfo);        	
			
        	} catch (final IOException e)
    		{
    			if(callback != null)
	    			callback.onError(e);
    		} catch (final Exception e) {
    			if(callback != null)
	    			callback.onError(e);
    		}
	        
        	// On the NO_EDITS path the geodatabase is handed on as well.
        	if(callback != null)
        		callback.onCallback(originatingGdb);
        	return originatingGdb;
        }
        
        return null;
	}
    
	private File generateRecoveryDirectoryName(GenerateGeodatabaseParameters params)
    {
		// The folder name is the decimal hash code of the parameters, so parameters with equal
		// hash codes share one recovery area, and a resubmitted request finds its earlier status
		// file. For example, a hash code of 42 gives <recoveryDir>/GenerateGdbRequest/42. A
		// negative hash gives a name such as "-42".
		return new File(new File(_recoveryDir,GENERATE_GDB_REQUEST_RECOVERY_INFO_DIR), Integer.valueOf(params.hashCode()).toString());		
    }
    
	private File generateRecoveryDirectoryName(SyncGeodatabaseParameters params)
    {
		// One recovery area per replica: <recoveryDir>/SyncGdbRequest/<replicaId>. Every sync of
		// the same replica reuses it, whatever the other parameters are.
		return new File(new File(_recoveryDir,SYNC_GDB_REQUEST_RECOVERY_INFO_DIR), params.getReplicaId());		
    }

    /**
     * Initiates an job for synchronizing a local GeoDatabase returns a placeholder object that
     * will be filled with the requested information as soon as the server has processed it.
     * @param uploadId The upload id of the client delta, or null; set on the parameters before starting the sync job. 
     * @param params The parameters that will control the synchronization.
     */
    private GeodatabaseStatusInfo submitSyncJobInternal(final String uploadId, SyncGeodatabaseParameters params, final CallbackListener<GeodatabaseStatusInfo> syncStatusCallback, SyncProcessRecoveryInfo recoveryInfo)
    {
    	
    	// This sets this sync's upload id (null: none) on the caller's parameter object, which is
    	// therefore changed by this call.
    	params.setUploadId(uploadId);

		GeodatabaseStatusInfo toReturn = null;

        // if we haven't done this successfully previously, issue a 'synchronizeReplica' request
		if (recoveryInfo == null || !recoveryInfo.syncComplete())
		{
	        SubmitSyncJobTask submitSyncJobTask = new SubmitSyncJobTask(params, _serviceUrl, _credentials, new TaskListener<String>() {
                @Override
                public void onError(Throwable error)
                {
                	if(syncStatusCallback!=null)
                  		syncStatusCallback.onError(error);

                }

                @Override
                public void onCompletion(short state, String jobUrl)
                {	
                  //DO NOTHING
                }
	        });
	        
	        try {
	            // Runs on the calling thread. A thrown exception is reported and gives a failed
	            // status, which has no update URL to poll.
	            String statusUrl = submitSyncJobTask.call();
	            toReturn = new GeodatabaseStatusInfo(statusUrl);
	            
	            if(syncStatusCallback!=null)
	    			syncStatusCallback.onCallback(toReturn);

	            // if updateCallSucceeded, record this state so that we don't do this again
	            if(recoveryInfo!=null && statusUrl != null)
	            	recoveryInfo.setSyncComplete(statusUrl);
	            
	        } catch (Exception e) {
	            toReturn = new GeodatabaseStatusInfo(e);
	            if(syncStatusCallback != null)
	    			syncStatusCallback.onError(e);
	        }
		} else if(recoveryInfo != null)
			toReturn = new GeodatabaseStatusInfo(recoveryInfo.getSyncStatusUrl());
		
		return toReturn;
    }

    /**
     * Only plain files directly in the area are deleted. A leftover subfolder keeps the area
     * folder from being removed.
     */
    private void cleanupRecoveryInfo(File recoveryInfoFilesDir) {

    	if(recoveryInfoFilesDir == null)
    		return;
    	
		// When interrupted, recovery information is kept so the operation can still be resumed.
		if(!recoveryInfoFilesDir.exists() || Thread.currentThread().isInterrupted())
			return;
		
		File[] recoveryFiles = recoveryInfoFilesDir.listFiles();
		
		if(recoveryFiles != null)
		{
			for(File recoveryFile : recoveryFiles)
			{
				recoveryFile.delete();
			}
		}
		
		recoveryInfoFilesDir.delete();
		// The operation-type folder is removed once its last operation area is gone.
		File parentDir = recoveryInfoFilesDir.getParentFile();
		
		if(parentDir.listFiles().length == 0)
		{
			parentDir.delete();
		}
	}
	
	/**
	 * Sync areas keep parameters and path only. Progress is tracked separately by
	 * SyncProcessRecoveryInfo in the same folder.
	 */
	private void generateGdbSyncRecoveryInfo(File recoveryInfoFilesDir, SyncGeodatabaseParameters requestParams, final String geodatabasePath)
    {
    	//Write-out status information
    	
    	try
    	{
    		//Create folder
    		if(!recoveryInfoFilesDir.exists())
    			recoveryInfoFilesDir.mkdirs();

    		writeRecoveryFile(recoveryInfoFilesDir, requestParams.toJson(), SYNC_PARAMETERS_RECOVERY_FILENAME);

    		writeRecoveryFile(recoveryInfoFilesDir, geodatabasePath, GEODATABASE_PATH_RECOVERY_FILENAME);

    	} catch (Exception e)
        {
        	e.printStackTrace();
        } 
    }
}
