/*
 * Holds the settings for a tile cache export job and turns them into either a request parameter
 * map or a JSON string. The public constructor joins the level values with semicolons.
 * generateRequestParams adds fixed options, turns an Envelope area of interest into a closed
 * polygon, projects any polygon area to spatial reference 4326, and wraps it as a feature record
 * set. fromJson and toJson use the same four field names, and fromJson fills an instance made by
 * the private constructor. equals and hashCode both go by the geometry vertices, the spatial
 * reference ID, the package flag, the level string and the export mode.
 */
package com.esri.core.tasks.tilecache;

import com.esri.core.annotations.Beta;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.MultiPoint;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Projection;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.TaskParameters;
import com.esri.core.internal.util.JsonUtil;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.geoprocessing.GPFeatureRecordSetLayer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The parameters for a tile cache generation operation.<br>
 * &nbsp;&nbsp;GenerateTileCacheParameters tcpTask=new GenerateTileCacheParameters(<br>
 * &nbsp;createAsTilePackage,levels, levelsExportBy, areaOfInterest,areaOfInterestSpatialReference);<br>
 * 
 */
@Beta
public class GenerateTileCacheParameters extends TaskParameters{

	/**
	 * How the levels are specified when describing which levels to export. 
	 * The constants are:
	 * 
	 * ID     -  The level ID.
	 * 
	 * RESOLUTION  -  The top of a resolution range.
	 * 
	 * SCALE    -  The top of a scale (denominator used in ratio) range.
	 * 
	 *
	 */
	public enum ExportBy {
		/**
		 * Specify levels by ID.
		 */
		ID("levelId"),
		/**
		 * Specify levels by resolution
		 */
		RESOLUTION("resolution"),
		/**
		 * Specify levels by scale
		 */
		SCALE("scale");
		
		/**
		 * The wire value used by getValue and toString, and matched again by fromString.
		 */
		private String _value;
		
		ExportBy(String value){_value=value;}
		
		/**
		 * Get the value associated with the enum.
		 * @return The value now used as part of the Task REST API.
		 */
		public String getValue(){return _value;}
		
		/**
		 * Return the enum from a String representation.
		 * @param v The string matching the value associated with an enum.
		 * @return An instance of the enum.
		 */
		public static ExportBy fromString(String v){
			// Any string other than the three wire values, including null, leaves r as null,
			// because each test calls equals on the constant.
			ExportBy r = null;
			if("levelId".equals(v)){
				r = ID;
			}
			else if("resolution".equals(v)){
				r=RESOLUTION;
			}
			else if("scale".equals(v)){
				r=SCALE;
			}
			return r;
		}
		
		@Override
		public String toString(){
			return _value;
		}
	}
	
	private static final String LEVELS_FIELD="levels";
	private static final String TILE_PACKAGE_FIELD = "tile_package";
	private static final String EXPORT_BY_FIELD = "exportBy";
	private static final String AREA_OF_INTEREST_FIELD = "area_of_interest";
	private static final long serialVersionUID = 1l;
	
	/**
	 * The level list is kept as one semicolon-separated string, so it is built once here and
	 * compared and serialized as text.
	 */
	private boolean _createAsTilePackage;
	private String _levels;
	/**
	 * The ID default only matters for instances built by fromJson when the JSON has no exportBy
	 * field.
	 */
	private ExportBy _exportBy = ExportBy.ID;
	private Geometry _areaOfInterest;
	private SpatialReference _areaOfInterestSR;
	
	/**
	 * Only fromJson calls this, so the levels and the area of interest stay null until their JSON
	 * fields are read.
	 */
	private GenerateTileCacheParameters(){
		System.out.println("WARNING: GenerateTileCacheParameters is marked as Beta functionality at the "+
				"10.2 release. Please send us your feedback on this functionality through the public forums. "+
				"Please see license information.");
		
	}
	
	/**
	 * Instantiate parameters to define the rules by which the tile cache is generated.
	 * @param createAsTilePackage If true, output is generated to a tile package otherwise to a tile cache.
	 * @param levels The levels to be cached.
	 * @param levelsExportBy How the level numbers are specified.
	 * @param areaOfInterest Optional AOI describing the region to be cached.
	 * @param areaOfInterestSpatialReference The AOI spatial reference.
	 */
	public GenerateTileCacheParameters(boolean createAsTilePackage,double [] levels,ExportBy levelsExportBy,
			Geometry areaOfInterest,SpatialReference areaOfInterestSpatialReference){
		System.out.println("WARNING: GenerateTileCacheParameters is marked as Beta functionality at the "+
				"10.2 release. Please send us your feedback on this functionality through the public forums. "+
				"Please see license information.");
		_createAsTilePackage = createAsTilePackage;
		// The levels array must be non-null. Each value goes through Double.toString, so {0, 1, 2}
		// becomes "0.0;1.0;2.0" and an empty array gives "".
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<levels.length;i++){
			sb.append(i>0?";":"");
			sb.append(Double.toString(levels[i]));
		}
		_levels=sb.toString();
		_exportBy = levelsExportBy;
		_areaOfInterest=areaOfInterest;
		_areaOfInterestSR=areaOfInterestSpatialReference;
	}
	
	@Override
	public Map<String, String> generateRequestParams() throws Exception {
	   Map<String, String> map = new HashMap<String,String>();
	   map.put(TILE_PACKAGE_FIELD, _createAsTilePackage?"true":"false");
	   // These three entries are fixed and do not depend on any field.
	   map.put("export_extent", "DEFAULT");
	   map.put(LEVELS_FIELD, _levels);
	   map.put(EXPORT_BY_FIELD, _exportBy.getValue());
	   map.put("optimizeTilesForSize", "false");
	   map.put("compressionQuality","80");
	   // aoi stays null when the area is null or is neither an Envelope nor a Polygon, and then no
	   // area_of_interest entry is sent.
	   Polygon aoi = null;
	   if(_areaOfInterest instanceof Envelope){
		   // The ring runs upper-left, upper-right, lower-right, lower-left, and closeAllPaths
		   // joins it back to the start.
		   Polygon in = new Polygon();
		   in.startPath(((Envelope)_areaOfInterest).getUpperLeft());
		   in.lineTo(((Envelope)_areaOfInterest).getUpperRight());
		   in.lineTo(((Envelope)_areaOfInterest).getLowerRight());
		   in.lineTo(((Envelope)_areaOfInterest).getLowerLeft());
		   in.closeAllPaths();
		   // The projection goes from the stored spatial reference to 4326, so _areaOfInterestSR
		   // must describe the coordinates of the area.
		   aoi = (Polygon)Projection.project(in, _areaOfInterestSR, SpatialReference.create(4326));
	   }
	   else if(_areaOfInterest instanceof Polygon){
		   aoi = (Polygon)Projection.project(_areaOfInterest, _areaOfInterestSR, SpatialReference.create(4326));
	   }
	   if(aoi!=null){
		   GPFeatureRecordSetLayer areaOfInterestParam = new GPFeatureRecordSetLayer();
		   areaOfInterestParam.setGeometryType(Geometry.Type.Polygon);
		   areaOfInterestParam.addGraphic(new Graphic(aoi,null));
	       map.put(AREA_OF_INTEREST_FIELD, areaOfInterestParam.generateValueParams());
		 }
	   return map;
	}
	
	@Override
	public boolean validate(){
		// A null area is allowed. Otherwise the geometry type must be an area type, so points and
		// lines fail.
		return _areaOfInterest==null || Geometry.isArea(_areaOfInterest.getType().value());
	}
	
	public static GenerateTileCacheParameters fromJson(JsonParser jp)throws Exception{
		GenerateTileCacheParameters param = null;
		if(JsonUtil.isObjectStart(jp)){
			param = new GenerateTileCacheParameters();
			// Each pass reads the field name and then moves to its value before branching.
			while(jp.nextToken() !=JsonToken.END_OBJECT){
				String name = jp.getCurrentName();
				jp.nextToken();
				if(name.equals(TILE_PACKAGE_FIELD)){
					param._createAsTilePackage=jp.getBooleanValue();
				}
				else if(name.equals(LEVELS_FIELD)){
					param._levels=jp.getText();
				}
				else if(name.equals(EXPORT_BY_FIELD)){
					param._exportBy=ExportBy.fromString(jp.getText());
				}
				else if(name.equals(AREA_OF_INTEREST_FIELD)){
					// The area is stored as a JSON string holding geometry JSON, which is what
					// toJson writes, so a second parser reads that text.
					JsonParser aoiParser=JsonUtil.createParser(jp.getText());
					MapGeometry mg = GeometryEngine.jsonToGeometry(aoiParser);
					if(mg!=null){
						param._areaOfInterest = mg.getGeometry();
						param._areaOfInterestSR = mg.getSpatialReference();
					}
				}
				else{
					// Unknown fields may hold objects or arrays, so skipChildren moves past all of
					// their contents.
					jp.skipChildren();
				}
			}
		}
		// Returns null when the parser is not at the start of an object.
		return param;
	}
	public String toJson()throws IOException{
		StringWriter sw = new StringWriter();
		
		JsonGenerator jg = JsonUtil.createGenerator(sw);
		
		jg.writeStartObject();
		jg.writeBooleanField(TILE_PACKAGE_FIELD, _createAsTilePackage);
		jg.writeStringField(LEVELS_FIELD,_levels);
		jg.writeStringField(EXPORT_BY_FIELD, _exportBy.getValue());
		// The area is written together with its spatial reference as nested JSON text, and it is
		// left out when there is no area.
		if(_areaOfInterest!=null)
			jg.writeStringField(AREA_OF_INTEREST_FIELD,GeometryEngine.geometryToJson(_areaOfInterestSR,_areaOfInterest));
		jg.writeEndObject();
		jg.close();
		
		return sw.toString();
	}
	
	@Override
	public int hashCode(){
		// The values 1231 and 1237 are the ones Boolean.hashCode uses. The spatial reference adds
		// only its ID, which matches the ID comparison in equals.
		int prime=31;
		int result = 1;
		int h_areaOfInterest = _areaOfInterest==null?0:generateGeometryHashcode(_areaOfInterest);
		int h_areaOfInterestSR = _areaOfInterestSR==null?0:_areaOfInterestSR.getID();
		int h_tilePackage = _createAsTilePackage?1231:1237;
		int h_levels = _levels==null?0:_levels.hashCode();
		int h_exportBy = _exportBy!=null?_exportBy.hashCode():0;
		result = prime*result+h_areaOfInterest;
		result = prime*result+h_areaOfInterestSR;
		result = prime*result+h_tilePackage;
		result = prime*result+h_levels;
		result = prime*result+h_exportBy;
		return result;
	}
	
	@Override
	public boolean equals(Object o){
		boolean r = true;
		if(this==o){
			return r;
		}
		else if(o==null){
			r = false;
		}
		else if(getClass()!=o.getClass()){
			r = false;
		}
		else{
			GenerateTileCacheParameters other = (GenerateTileCacheParameters)o;
			
			// The geometries are compared within this instance's spatial reference. This check
			// runs before the separate check on the spatial reference ID.
			boolean areaOfInterest = _areaOfInterest==null?other._areaOfInterest==null:
				other._areaOfInterest!=null && GeometryEngine.equals(_areaOfInterest, other._areaOfInterest,_areaOfInterestSR);
			if(!areaOfInterest){
				return false;
			}
			boolean areaOfInterestSR = _areaOfInterestSR==null?other._areaOfInterestSR==null:
				other._areaOfInterestSR!=null && _areaOfInterestSR.getID()==other._areaOfInterestSR.getID();
			if(!areaOfInterestSR){
				return false;
			}
			boolean createAsTilePackage = _createAsTilePackage==other._createAsTilePackage;
			if(!createAsTilePackage){
				return false;
			}
			boolean levels = _levels==null?other._levels==null:
				_levels.equals(other._levels);
			if(!levels){
				return false;
			}
            r = _exportBy==null?other._exportBy==null:
            	_exportBy.equals(other._exportBy);  
		}
		return r;
	}
	
	/**
	 * Each vertex is folded into a running value. MultiPath covers both polygons and polylines, an
	 * Envelope adds its four corners, and any other geometry is cast to Point.
	 */
	private int generateGeometryHashcode(Geometry geom){
		int prime=31;
		int result=1;
		if(geom!=null){
			if(geom instanceof MultiPath){
				MultiPath mPath = (MultiPath)geom;
				for(int i=0;i<mPath.getPointCount();i++){
					result = generatePointHashCode(prime,result,mPath.getPoint(i));
				}
			}
			else if(geom instanceof MultiPoint){
				MultiPoint mPoint=(MultiPoint)geom;
				for(int i = 0;i<mPoint.getPointCount();i++){
					result = generatePointHashCode(prime,result,mPoint.getPoint(i));
				}
			}
			else if(geom instanceof Envelope){
				Envelope env = (Envelope)geom;
				result = generatePointHashCode(prime,result,env.getUpperLeft());
				result = generatePointHashCode(prime,result,env.getUpperRight());
				result = generatePointHashCode(prime,result,env.getLowerLeft());
				result = generatePointHashCode(prime,result,env.getLowerRight());
			}
			else{
				result = generatePointHashCode(prime,result,(Point)geom);
			}
		}
		return result;		
	}
	
	private int generatePointHashCode(int prime,int result,Point pt){
		// The x and y hashes are summed, so swapping a point's coordinates gives the same
		// contribution, while the order of the points still changes the result.
		return (prime*result+Double.valueOf(pt.getX()).hashCode()+Double.valueOf(pt.getY()).hashCode());
	}
}
