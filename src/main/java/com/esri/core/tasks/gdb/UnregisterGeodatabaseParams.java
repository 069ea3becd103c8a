/*
 * Builds the request parameters for unregistering a geodatabase replica: JSON response format and
 * the replica ID given to the constructor.
 */
package com.esri.core.tasks.gdb;

import com.esri.core.internal.tasks.TaskParameters;

import java.util.HashMap;
import java.util.Map;

class UnregisterGeodatabaseParams extends TaskParameters {
	
	private static final long serialVersionUID = 1L;
	
	private String _replicaID;

	public UnregisterGeodatabaseParams(String replicaID){
		_replicaID = replicaID;
	}
	
	@Override
	public Map<String, String> generateRequestParams() throws Exception {

		Map<String,String> params = new HashMap<String,String>();

		params.put("f", "json");
		params.put("replicaID", _replicaID);
		
		return params;
	}

	@Override
	public boolean validate() {
		return false;
	}

}
