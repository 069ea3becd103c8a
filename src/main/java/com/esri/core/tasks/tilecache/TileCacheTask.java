package com.esri.core.tasks.tilecache;

import com.esri.core.ags.MapServiceInfo;
import com.esri.core.annotations.Beta;
import com.esri.core.internal.io.handler.RequestHandler;
import com.esri.core.internal.io.handler.RequestHandlerFactory;
import com.esri.core.internal.tasks.TaskListener;
import com.esri.core.internal.tasks.ags.LoadMapServiceInfoTask;
import com.esri.core.internal.tasks.TaskExecutor;
import com.esri.core.internal.tasks.tilecache.GenerateTileCacheJob;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.ServerFile;
import com.esri.core.map.ServerFolder;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultParameters;
import com.esri.core.tasks.ags.geoprocessing.GPGetJobResultTask;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The TileCacheTask offers you the ability to create, download and retrieve tile cache data.
 */
@Beta
public class TileCacheTask {
  /**
   * These are file names inside each per-job recovery directory.
   */
  private static final String REQUEST_PARAMETERS_RECOVERY_FILENAME = "RequestParameters";
  private static final String TILE_CACHE_PATH_RECOVERY_FILENAME = "TileCachePath";
  private static final String TILE_CACHE_STATUS_RECOVERY_FILENAME = "TileCacheStatus";

  private volatile MapServiceInfo _info;
  private String _recoveryDir;
  private String _serviceUrl;
  private UserCredentials _credentials;

  /**
   * Constructor
   * 
   * @param url
   *          service url for the TileCacheTask
   * @param credentials
   *          credentials for the TileCacheTask
   */
  public TileCacheTask(String url, UserCredentials credentials) {
    // The warning is printed on every construction.
    System.out
        .println("WARNING: TileCacheTask is marked as Beta functionality at the 10.2 release. Please send us your feedback "
            + "on this functionality through the public forums. Please see license information.");
    _serviceUrl = url;
    _credentials = credentials;
  }

  /**
   * Constructor
   * 
   * @param url
   *          service url for the TileCacheTask
   * @param credentials
   *          credentials for the TileCacheTask
   * @param mapServiceInfoSuccessCallback
   *          a callback with the contents of this TileCacheTask or an error
   */
  public TileCacheTask(String url, UserCredentials credentials,
      CallbackListener<MapServiceInfo> mapServiceInfoSuccessCallback) {
    this(url, credentials);
    // The load runs asynchronously, so the task may not be initialized when the constructor
    // returns.
    loadMapServiceInfo(mapServiceInfoSuccessCallback);
  }

  /**
   * Sets the recovery directory for this task.
   * 
   * @param recoveryDir
   *          the recovery directory
   */
  public void setRecoveryDir(String recoveryDir) {
    _recoveryDir = recoveryDir;
  }

  /**
   * Accessor to retrieve map service information that includes details such as the service name, the map name, copyright
   * and the tile info for building maps.
   * <p>
   * If the map service information hasn't been loaded yet, this method loads it and blocks until it is available. It
   * returns null if loading fails.
   * 
   * @return the map service information, or null
   */
  public MapServiceInfo getMapServiceInfo() {
    if (_info == null) {
      try {
        // This blocks the calling thread. On failure or interrupt _info stays null, so the next
        // call tries the load again.
        _info = loadMapServiceInfo(null).get();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (ExecutionException e) {
        e.printStackTrace();
      }
    }
    return _info;
  }

  /**
   * Returns true if this TileCacheTask was initialized, false otherwise.
   * 
   * @return Returns true if this TileCacheTask was initialized, false otherwise.
   */
  public boolean isInitialized() {
    // True only after a load has completed with a result.
    return _info != null;
  }

  /**
   * Asynchronous method that will check tile cache generation status.
   * 
   * @param currentStatus
   *          the current status of the tile cache generation
   * @param statusCallback
   *          the call back to be called when status is updated
   * @return a Future that resolves to the response from the server
   */
  private Future<TileCacheStatus> checkTileCacheJobStatus(final TileCacheStatus currentStatus,
      final CallbackListener<TileCacheStatus> statusCallback) {
    return TaskExecutor.executor.submit(new Callable<TileCacheStatus>() {
      @Override
      public TileCacheStatus call() throws Exception {
        GPJobResource jobResource =
            new TileCacheLayerStatusPollHelper(currentStatus.getJobID()).getStatusObject(_serviceUrl, _credentials);
        TileCacheStatus result = new TileCacheStatus(jobResource, _serviceUrl);
        if (statusCallback != null) {
          statusCallback.onCallback(result);
        }
        return result;
      }
    });
  }

  /**
   * A helper method to submit a job. The response will be passed to the callback if the callback is not null.
   * 
   * @param requestParams
   * @param callback
   */
  private Future<TileCacheStatus> submitTileCacheJob(final GenerateTileCacheParameters requestParams,
      final CallbackListener<TileCacheStatus> callback) {
    return TaskExecutor.executor
        .submit(
            new Callable<TileCacheStatus>() {
              @Override
              public TileCacheStatus call() throws Exception {
                GenerateTileCacheJob submitJob =
                    new GenerateTileCacheJob(requestParams, _serviceUrl, _credentials, new TaskListener<String>() {

                      @Override
                      public void onError(Throwable e) {
                        if (callback != null) {
                          callback.onError(e);
                        }
                      }

                      @Override
                      public void onCompletion(short completionCode, String s) {
                        // Empty or null results are never forwarded as a status.
                        if (callback != null && s != null && s.length() > 0) {
                          callback.onCallback(new TileCacheStatus(_serviceUrl, s));
                        }
                      }

                    });
                // submitJob.call() runs the job on this executor thread. Its listener may already
                // have passed the same result to the callback.
                return new TileCacheStatus(_serviceUrl, submitJob.call());
              }
            });
  }

  /**
   * A helper method to submit download tile cache job. The response will be passed to the callback if the callback is
   * not null.
   * 
   * @param currentStatus
   * @param downloadCallback
   * @param tileCachePath
   */
  private Future<String> downloadTileCacheJob(final TileCacheStatus currentStatus,
      final CallbackListener<String> downloadCallback, final String tileCachePath) {
    return TaskExecutor.executor.submit(new Callable<String>() {

      @Override
      public String call() throws Exception {
        String downloadedPath = null;
        // Only a SUCCEEDED job is downloaded. Any other status returns null and does not notify
        // the callback.
        if (GPJobResource.JobStatus.SUCCEEDED.equals(currentStatus.getStatus())) {
          GPGetJobResultParameters jobResultParam =
              new GPGetJobResultParameters(currentStatus.getJobResource(), "out_service_url", false);
          String jobResourceUrl =
              _serviceUrl + "/jobs/" + currentStatus.getJobID() + "/" + "exportTiles";
          GPString download =
              new GPGetJobResultTask(jobResultParam, jobResourceUrl, _credentials).execute();
          String downloadUrl = download.getValue();
          JsonParser parser =
              RequestHandler.getParser(downloadUrl, null, RequestHandlerFactory.create(_serviceUrl, _credentials));
          ServerFolder sf;
          try {
            sf = ServerFolder.fromJson(parser, new File(new URL(downloadUrl).getPath()).getName(), _credentials);
          } finally {
            parser.close();
          }
          downloadedPath = downloadTileCacheInternal(tileCachePath, sf);
          if (downloadCallback != null) {
            downloadCallback.onCallback(downloadedPath);
          }
        }
        return downloadedPath;
      }
    });
  }

  /**
   * Generates a tile cache on the server using the specific parameters, and downloads it to the specified location.
   * <p>
   * Step 1. Send a request to start the tile cache generation.
   * <p>
   * Step 2. Constantly query the tile cache job status until it's done.
   * <p>
   * Step 3. After the tile cache job is done on the server, download it if successful, skip otherwise.
   * <p>
   * Recovery info will be generated to record the request parameters and recover the Task if the app crashes unexpectedly
   * during step 1 or step 2 to avoid creating any duplicated tile cache on the server.
   * 
   * @param requestParams
   *          used for the server to generate the tiles
   * @param statusCallback
   *          a callback with the status of this tile cache task
   * @param downloadCompleteListener
   *          a callback with a local path pointing to the generated cache
   * @param localCacheDirectoryPath
   *          the path of the directory where the generated cache should be downloaded
   */
  public Future<String> submitTileCacheJobAndDownload(final GenerateTileCacheParameters requestParams,
      final CallbackListener<TileCacheStatus> statusCallback,
      final CallbackListener<String> downloadCompleteListener, final String localCacheDirectoryPath) {
    // The recovery directory name is the decimal hashCode of the parameters, so resubmitting equal
    // parameters reuses the same directory and resumes its stored job. If _recoveryDir is null,
    // File resolves the name against the working directory.
    return submitTileCacheJobAndDownload(requestParams, statusCallback, downloadCompleteListener,
        localCacheDirectoryPath, new File(_recoveryDir, Integer.toString(requestParams.hashCode())));
  }

  /**
   * Same as the above method but used to recover jobs. Callers should specify the same directory for storing recovery
   * info as the one used when initiating this job.
   * 
   * @param requestParams
   * @param statusCallback
   * @param downloadCompleteListener
   * @param localCacheDirectoryPath
   * @param recoveryInfoFilesDir
   *          the directory that stores the recovery info files
   */
  private Future<String> submitTileCacheJobAndDownload(final GenerateTileCacheParameters requestParams,
      final CallbackListener<TileCacheStatus> statusCallback,
      final CallbackListener<String> downloadCompleteListener, final String localCacheDirectoryPath,
      final File recoveryInfoFilesDir) {
    return TaskExecutor.executor.submit(new Callable<String>() {

      @Override
      public String call() throws Exception {
        // A null directory falls back to the same hash-based name that the public overload uses.
        final File currentRecoveryInfoDir =
            recoveryInfoFilesDir == null ? new File(_recoveryDir, Integer.toString(requestParams.hashCode()))
                : recoveryInfoFilesDir;
        final File recoveryInfoTileCacheStatusFile =
            new File(currentRecoveryInfoDir, TILE_CACHE_STATUS_RECOVERY_FILENAME);
        TileCacheStatus tileCacheStatus;

        // A status file here means the server already accepted this request, so the stored job is
        // resumed instead of submitted again. This is what keeps a restart from creating a second
        // tile cache on the server.
        if (recoveryInfoTileCacheStatusFile != null && recoveryInfoTileCacheStatusFile.exists()) {
          FileInputStream fis = new FileInputStream(recoveryInfoTileCacheStatusFile);
          try {
            tileCacheStatus = TileCacheStatus.fromJson(JsonUtil.readStream(fis));
          } finally {
            fis.close();
          }
        } else {
          tileCacheStatus =
              requestTileCache(requestParams, new CallbackListener<TileCacheStatus>() {
                @Override
                public void onCallback(TileCacheStatus status) {
                  // Recovery info is written only once the server accepts the request. A crash
                  // before that leaves no files, and recoverAllJobs has nothing to resume.
                  generateRecoveryInfo(currentRecoveryInfoDir, requestParams, status, localCacheDirectoryPath);
                }

                @Override
                public void onError(Throwable e) {
                  if (downloadCompleteListener != null) {
                    downloadCompleteListener.onError(e);
                  }

                }
              }, new TileCacheStatusCallback() {

                @Override
                public void statusUpdated(GPJobResource status) {
                  if (statusCallback != null) {
                    statusCallback.onCallback(new TileCacheStatus(status, _serviceUrl));
                  }
                }

              }, new CallbackListener<TileCacheStatus>() {
                // Only errors are forwarded here; the result is handled after the request returns.
                @Override
                public void onCallback(TileCacheStatus status) {

                }

                @Override
                public void onError(Throwable e) {
                  if (downloadCompleteListener != null) {
                    downloadCompleteListener.onError(e);
                  }
                }
              });
        }

        // This blocks until the job ends and the folder is fetched. The return value is used
        // directly, so no folder listener is passed.
        final ServerFolder tileCacheFolder =
            getTileCacheServerFolder(tileCacheStatus, new TileCacheStatusCallback() {

              @Override
              public void statusUpdated(GPJobResource status) {
                if (statusCallback != null) {
                  statusCallback.onCallback(new TileCacheStatus(status, _serviceUrl));
                }
              }

            }, null);
        String downloadedPath;
        try {
          downloadedPath = downloadTileCacheInternal(localCacheDirectoryPath, tileCacheFolder);
        } catch (IOException e) {
          if (downloadCompleteListener != null) {
            downloadCompleteListener.onError(e);
          }
          throw e;
        }
        // Recovery info is removed once the download step returns, even when downloadedPath is
        // empty. A failed download or an interrupted thread skips the removal, so the job stays
        // recoverable.
        cleanupRecoveryInfo(currentRecoveryInfoDir);
        if (downloadCompleteListener != null) {
          downloadCompleteListener.onCallback(downloadedPath);
        }
        return downloadedPath;
      }
    });

  }

  /**
   * This method estimates the size of a tile cache job, given the input parameters.
   * 
   * @param requestParams
   *          the user input parameters
   * @param sizeEstimateCallback
   *          the callback which will return a size or an error
   */
  public Future<Long> estimateTileCacheSize(final GenerateTileCacheParameters requestParams,
      final CallbackListener<Long> sizeEstimateCallback) {
    return TaskExecutor.executor.submit(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // -1 means no size. It is returned when the job did not succeed or the JSON lacks
        // totalSize.
        Long result = new Long(-1);
        TileCacheStatus status = estimateTileCacheSize(requestParams);
        if (status.getStatus() == GPJobResource.JobStatus.SUCCEEDED) {
          GPGetJobResultParameters gpJobResultParam =
              new GPGetJobResultParameters(status.getJobResource(), "out_service_url", false);
          String gptEstimateTilesURL = _serviceUrl + "/estimateExportTilesSize";
          GPString gpString =
              new GPGetJobResultTask(gpJobResultParam, gptEstimateTilesURL, _credentials).execute();
          // The estimate result is read from the estimateExportTilesSize resource, not from the
          // job's exportTiles resource used for downloads.
          result = getTileCacheSizeFromJson(gpString.getValue());
        } else {
          /* Call the error callback on status that indicates a failure has occurred */
          if (sizeEstimateCallback != null) {
            // On failure the callback gets onError and then still gets onCallback(-1) below.
            sizeEstimateCallback.onError(new Throwable("Estimate tile cache size task failed: " + status.getStatus()));
          }
        }
        if (sizeEstimateCallback != null) {
          sizeEstimateCallback.onCallback(result);
        }
        return result;
      }
    });

  }

  /**
   * Recover and process all the jobs under the recovery directory.
   * 
   * @param statusCallback
   * @param downloadCompleteListener
   */
  public void recoverAllJobs(CallbackListener<TileCacheStatus> statusCallback,
      CallbackListener<String> downloadCompleteListener) {
    File recoveryDirectory = new File(_recoveryDir);
    // listFiles returns null when the recovery directory does not exist or is not a directory.
    // Nothing is recovered then.
    File[] jobRecoveryDirs = recoveryDirectory.listFiles();
    if (jobRecoveryDirs != null) {
      for (File jobRecoveryDir : jobRecoveryDirs) {

        File requestParamsFile = new File(jobRecoveryDir, REQUEST_PARAMETERS_RECOVERY_FILENAME);
        File localCacheDirectoryFile = new File(jobRecoveryDir, TILE_CACHE_PATH_RECOVERY_FILENAME);
        // Entries lacking either file are skipped silently, including plain files, for which both
        // checks are false.
        if (requestParamsFile.exists() && localCacheDirectoryFile.exists()) {
          GenerateTileCacheParameters requestParams;
          FileInputStream fis = null;
          Scanner scan = null;
          try {
            fis = new FileInputStream(requestParamsFile);
            requestParams = GenerateTileCacheParameters.fromJson(JsonUtil.readStream(fis));
            scan = new Scanner(localCacheDirectoryFile);
            // The "\A" delimiter makes the whole file one token, so the path is read exactly as
            // written. An empty file makes next() throw; the general Exception branch catches that
            // and reports it.
            String localCacheDirectoryPath = scan.useDelimiter("\\A").next();
            scan.close();
            // This passes the listed directory itself rather than rehashing the parameters, so the
            // existing status file is found and later cleaned up. Each job runs on the executor,
            // so this loop does not wait for downloads.
            submitTileCacheJobAndDownload(requestParams, statusCallback, downloadCompleteListener,
                localCacheDirectoryPath, jobRecoveryDir);

          } catch (FileNotFoundException e) {
            if (downloadCompleteListener != null) {
              downloadCompleteListener.onError(e);
            }
          } catch (IOException e) {
            if (downloadCompleteListener != null) {
              downloadCompleteListener.onError(e);
            }
          } catch (Exception e) {
            if (downloadCompleteListener != null) {
              downloadCompleteListener.onError(e);
            }
          } finally {
            if (scan != null) {
              scan.close();
            }
            if (fis != null) {
              try {
                fis.close();
              } catch (IOException e) {
                if (downloadCompleteListener != null) {
                  downloadCompleteListener.onError(e);
                }
              }
            }
          }

        }
      }
    }
  }

  /**
   * A helper method to load map service info and return the contents to the callback if the callback is not null
   * 
   * @param callback
   * @return a Future that resolves to the map service info
   */
  private Future<MapServiceInfo> loadMapServiceInfo(final CallbackListener<MapServiceInfo> callback) {
    LoadMapServiceInfoTask siTask = new LoadMapServiceInfoTask(_serviceUrl, _credentials, new TaskListener<MapServiceInfo>() {

      @Override
      public void onError(Throwable e) {
        if (callback != null) {
          callback.onError(e);
        }
      }

      @Override
      public void onCompletion(short completionCode, MapServiceInfo mapServiceInfo) {
        // This is set on the executor thread, and isInitialized and getMapServiceInfo read it.
        _info = mapServiceInfo;
        if (callback != null) {
          callback.onCallback(mapServiceInfo);
        }
      }
    });

    return TaskExecutor.executor.submit(siTask);
  }

  /**
   * Generates a tile cache on the server by using the specified parameters.
   * 
   * @param requestParams
   *          parameters for tile cache generation
   * @param requestAcceptedListener
   *          a callback with the request response
   * @param statusCallback
   *          a callback with the job status
   * @param requestCompleteListener
   *          a callback when the job has completed
   * @return the status of the tile cache job
   */
  private TileCacheStatus requestTileCache(GenerateTileCacheParameters requestParams,
      final CallbackListener<TileCacheStatus> requestAcceptedListener,
      TileCacheStatusCallback statusCallback, final CallbackListener<TileCacheStatus> requestCompleteListener) {
    RequestAndPollTileCacheTask task =
        new RequestAndPollTileCacheTask(requestParams, _serviceUrl, _credentials,
            new TaskCallbackWrapper<TileCacheStatus>(requestAcceptedListener),
            new TaskCallbackWrapper<TileCacheStatus>(requestCompleteListener));
    task.setStatusCallback(statusCallback);
    // This runs on the calling thread and returns only once the job has been requested and polled.
    return task.call();
  }

  /**
   * Estimates the size of a tile cache generated on the server using the specific parameters.
   * 
   * @param requestParams
   * @return the status of the estimate job
   */
  private TileCacheStatus estimateTileCacheSize(GenerateTileCacheParameters requestParams) {
    RequestAndPollTileCacheTask task =
        new RequestAndPollTileCacheTask(requestParams, _serviceUrl, _credentials, null, null);
    // Estimate mode uses no listeners, so only the returned status reports the outcome.
    task.setEstimateSize(true);
    return task.call();
  }

  /**
   * Polls a tile cache job until it is done and fetches the server folder holding its result. The method blocks until
   * the folder is fetched.
   * 
   * @param status
   *          an instance of TileCacheStatus
   * @param statusCallback
   *          a callback with the job status
   * @param downloadCompleteListener
   *          a callback with a ServerFolder object representing the tile cache
   * @return the server folder of the tile cache
   */
  private ServerFolder getTileCacheServerFolder(TileCacheStatus status, TileCacheStatusCallback statusCallback,
      final CallbackListener<ServerFolder> downloadCompleteListener) {
    PollAndFetchTileCacheTask task =
        new PollAndFetchTileCacheTask(status, _credentials, new TaskListener<ServerFolder>() {
          private boolean _errored = false;

          @Override
          public void onError(Throwable e) {
            _errored = true;
            if (downloadCompleteListener != null) {
              downloadCompleteListener.onError(e);
            }
          }

          @Override
          public void onCompletion(short completionCode, ServerFolder serverFolder) {
            // Completion is dropped after an error, for a null folder, or when the thread is
            // interrupted, so observers see at most one outcome.
            if (_errored || serverFolder == null || Thread.currentThread().isInterrupted()) {
              return;
            }

            if (downloadCompleteListener != null) {
              downloadCompleteListener.onCallback(serverFolder);
            }
          }

        });
    task.setStatusCallback(statusCallback);
    return task.call();
  }

  /**
   * This adapts a CallbackListener to TaskListener. A null listener is allowed and makes every
   * notification a no-op.
   */
  private final class TaskCallbackWrapper<T> implements TaskListener<T> {

    private boolean _errored = false;
    private final CallbackListener<T> _listener;

    private TaskCallbackWrapper(CallbackListener<T> listener) {
      _listener = listener;
    }

    @Override
    public void onError(Throwable e) {
      _errored = true;
      if (_listener != null) {
        _listener.onError(e);
      }
    }

    @Override
    public void onCompletion(short completionCode, T result) {
      // A completion code of 0, or any earlier onError, suppresses onCallback, so the listener
      // never gets both an error and a result.
      if (_listener != null && completionCode != 0 && !_errored) {
        _listener.onCallback(result);
      }
    }
  };

  /**
   * A helper method to download tile cache server folder to the specified local path.
   * 
   * @param localCacheDirectoryPath
   * @param tileCacheFolder
   * @return the local path of the downloaded tile cache, or an empty string
   */
  private String downloadTileCacheInternal(final String localCacheDirectoryPath, final ServerFolder tileCacheFolder)
      throws IOException {
    String downloadedPath = "";
    // An interrupted thread or a null folder yields "" and no download.
    if (tileCacheFolder != null && !Thread.currentThread().isInterrupted()) {
      try {
        tileCacheFolder.open(false);
        // If the folder holds files, only the first is downloaded. Otherwise the folder containing
        // "conf.cdi" is downloaded, and its getPath() is returned instead of a local absolute
        // path.
        if (tileCacheFolder.hasFiles()) {
          downloadedPath =
              tileCacheFolder.getFiles().get(0).download(new File(localCacheDirectoryPath), true).getAbsolutePath();
        } else {
          ServerFile cacheFile = tileCacheFolder.findFile("conf.cdi");
          if (cacheFile != null) {
            ServerFolder parentFolder = cacheFile.getParent();
            if (parentFolder != null) {
              parentFolder.download(localCacheDirectoryPath);
              return parentFolder.getPath();
            }
          }
          downloadedPath = "";
        }
      } catch (IOException e) {
        throw e;
      }
    }
    return downloadedPath;
  }

  private void generateRecoveryInfo(File recoveryInfoFilesDir, GenerateTileCacheParameters requestParams,
      TileCacheStatus jobStatus, String tileCachePath) {
    try {
      // PrintStream cannot create missing directories, so they are made first.
      if (!recoveryInfoFilesDir.exists()) {
        recoveryInfoFilesDir.mkdirs();
      }
      // The status file is written first. Any directory that holds the parameters and path files
      // that recoverAllJobs looks for therefore already has the status to resume from, unless that
      // one write failed.
      writeRecoveryFile(recoveryInfoFilesDir, jobStatus.toJson(), TILE_CACHE_STATUS_RECOVERY_FILENAME);
      writeRecoveryFile(recoveryInfoFilesDir, requestParams.toJson(), REQUEST_PARAMETERS_RECOVERY_FILENAME);
      writeRecoveryFile(recoveryInfoFilesDir, tileCachePath, TILE_CACHE_PATH_RECOVERY_FILENAME);
    } catch (IOException e) {
      e.printStackTrace();

    }
  }

  /**
   * A failed write is only printed, which leaves that recovery file missing.
   */
  private void writeRecoveryFile(File recoveryInfoFilesDir, String content, String fileName) {
    PrintStream ps = null;
    try {
      ps = new PrintStream(new File(recoveryInfoFilesDir, fileName));
      ps.print(content);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } finally {
      if (ps != null) {
        ps.close();
      }
    }
  }

  /**
   * Call this method after tile cache task complete successfully.
   * 
   * @param recoveryInfoFilesDir
   */
  private void cleanupRecoveryInfo(File recoveryInfoFilesDir) {
    // Only the files directly inside the job directory are deleted. If anything else remains, the
    // final delete fails quietly and the directory stays.
    if (recoveryInfoFilesDir != null && recoveryInfoFilesDir.exists() && !Thread.currentThread().isInterrupted()) {

      File[] recoveryFiles = recoveryInfoFilesDir.listFiles();
      if (recoveryFiles != null) {
        for (File f : recoveryFiles) {
          f.delete();
        }
      }

      recoveryInfoFilesDir.delete();
    }
  }

  /**
   * This reads only the top-level totalSize field as a long. For example
   * {"totalSize":2048,"x":{"y":1}} gives 2048. Null, empty or non-object input, or a missing
   * field, gives -1.
   */
  private long getTileCacheSizeFromJson(String jsonString) throws Exception {
    long tileCacheSize = -1;
    if (jsonString != null && !jsonString.isEmpty()) {
      JsonParser jp = JsonUtil.createParser(jsonString);
  	  jp.nextToken();
      if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
        while (jp.nextToken() != JsonToken.END_OBJECT) {
          String name = jp.getCurrentName();
          // After a field name, this steps onto its value. skipChildren then skips a whole nested
          // object or array and does nothing for a scalar.
          jp.nextToken(); // move to the value, or "START_OBJECT/START_ARRAY"
          if ("totalSize".equals(name)) {
            tileCacheSize = jp.getLongValue();
          } else {
            jp.skipChildren();
          }
        }
      }
    }
    return tileCacheSize;
  }
}
