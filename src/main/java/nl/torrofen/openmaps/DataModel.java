/*
 * Holds one process-wide webmap array behind a lazily created shared instance; getAppModel is
 * synchronized, so concurrent first calls all get the same instance.
 */
package nl.torrofen.openmaps;

import org.json.JSONArray;

public class DataModel {
    private static DataModel ref;
    private JSONArray allWebmaps;
     
    public static synchronized DataModel getAppModel(){
        if (ref == null)
            ref = new DataModel();       
        return ref;
    }
    
    public void setAllWebmaps(JSONArray webmaps){
    	allWebmaps = webmaps;
    }
    
    public JSONArray getAllWebmaps(){
    	return allWebmaps;
    }
}
