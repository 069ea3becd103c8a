/*
 * Runs service-area requests against the stored URL. Each call builds a new ServiceAreaSolver from
 * that URL and the stored credentials. getDefaultParameters wraps the solver's defaults in a
 * ServiceAreaParameters, and solve forwards the wrapped parameters and returns the solver's
 * result.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.internal.tasks.ags.na.ServiceAreaSolver;
import com.esri.core.internal.tasks.ags.na.ServiceAreaTaskParameters;
import com.esri.core.io.UserCredentials;

@Deprecated
public class ServiceAreaTask
{
	String _url;
	UserCredentials credentials;
	
	public ServiceAreaTask(String url)
	{
		this._url = url;
	}

	public ServiceAreaTask(String url, UserCredentials credentials) {
		this._url = url;
		if (credentials == null) {
			this.credentials = null;
		} else {
			// Stores the result of getCopy, not the caller's object.
			this.credentials = credentials.getCopy();
		}
	}

	public ServiceAreaParameters getDefaultParameters() throws Exception
	{
		ServiceAreaSolver solver = new ServiceAreaSolver (null, this._url, credentials);

		/*
		 * Get the defaults.
		 */
		ServiceAreaParameters retval= new ServiceAreaParameters();
		
		// Replaces the wrapped object that the constructor created.
		retval._params= solver.getDefaultParameters();

		return retval;
	}
	
	public ServiceAreaResult solve(ServiceAreaParameters sap) throws Exception
	{
		ServiceAreaTaskParameters sParam= sap.getParams();
		
		ServiceAreaSolver solver = new ServiceAreaSolver (sParam, this._url, credentials);

		return solver.solve();
	}
	
}
