/*
 * Callback used while polling a tile cache job, which receives the job resource through
 * statusUpdated.
 */
package com.esri.core.tasks.tilecache;

import com.esri.core.annotations.Beta;
import com.esri.core.internal.tasks.PollingHelper;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;

@Beta
interface TileCacheStatusCallback extends
		PollingHelper.PollingStatusCallback<GPJobResource> {
	void statusUpdated(GPJobResource status);
}
