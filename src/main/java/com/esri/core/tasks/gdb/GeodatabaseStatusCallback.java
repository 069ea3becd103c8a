package com.esri.core.tasks.gdb;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.tasks.PollingHelper;

/**
 * Callback for reporting the status of a geodatabase task. {@link #statusUpdated(GeodatabaseStatusInfo)} is called when 
 * the task status is changed. The caller should provide implementation for <code>statusUpdated</code>
 */
@Beta
public interface GeodatabaseStatusCallback extends
		PollingHelper.PollingStatusCallback<GeodatabaseStatusInfo> {
	/**
	 * This function will be called when status is updated.
	 */
	void statusUpdated(GeodatabaseStatusInfo statusInfo);
}
