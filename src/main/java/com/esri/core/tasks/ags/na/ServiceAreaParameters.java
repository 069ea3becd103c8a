/*
 * Wraps a ServiceAreaTaskParameters object kept in the inherited _params field and exposes its
 * service-area settings through getter and setter pairs. Each accessor casts _params and delegates
 * to it, so this class stores no values of its own. The constructor installs a fresh wrapped
 * object. ServiceAreaTask.getDefaultParameters later replaces it with the solver's defaults, and
 * ServiceAreaTask.solve reads it back through getParams. Every accessor depends on _params holding
 * a ServiceAreaTaskParameters, and any other type there makes each call throw a
 * ClassCastException.
 */
package com.esri.core.tasks.ags.na;

import com.esri.core.geometry.Unit;
import com.esri.core.internal.tasks.ags.na.ServiceAreaTaskParameters;

@Deprecated
public class ServiceAreaParameters extends NAParameters
{
	
	/**
	 * Installing the wrapped object here keeps the casts in every accessor valid from the first
	 * call.
	 */
	public ServiceAreaParameters()
	{
		_params = new ServiceAreaTaskParameters();
	}
	
	/**
	 * Package-private so that ServiceAreaTask.solve can hand the wrapped object itself to the
	 * solver, which means whatever the setters changed is what the solver receives.
	 */
	ServiceAreaTaskParameters getParams()
	{
		return (ServiceAreaTaskParameters)_params;
	}
	
	public NAFeatures getFacilities()
	{
		return ((ServiceAreaTaskParameters)_params).getFacilities();
	}
	
	public void setFacilities(NAFeatures facilitiesSet)
	{
		((ServiceAreaTaskParameters)_params).setFacilities(facilitiesSet);
	}
	
	/**
	 * The Double array is passed through as is, and this class neither checks nor sorts its
	 * entries.
	 */
	public Double[] getDefaultBreaks()
	{
		return ((ServiceAreaTaskParameters)_params).getDefaultBreaks();
	}
	
	public void setDefaultBreaks(Double[] defaultBreaksSet)
	{
		((ServiceAreaTaskParameters)_params).setDefaultBreaks(defaultBreaksSet);
	}
	
	public String[] getExcludeSourcesFromPolygons()
	{
		return ((ServiceAreaTaskParameters)_params).getExcludeSourcesFromPolygons();
	}
	
	public void setExcludeSourcesFromPolygons(String[] excludeSourcesSet)
	{
		((ServiceAreaTaskParameters)_params).setExcludeSourcesFromPolygons(excludeSourcesSet);
	}
	
	/**
	 * These options use boxed Boolean, so null can be passed in and can come back out. Only
	 * isReturnFacilities uses a primitive boolean, which cannot hold null.
	 */
	public Boolean getMergeSimilarPolygonRanges()
	{
		return ((ServiceAreaTaskParameters)_params).getMergeSimilarPolygonRanges();
	}
	
	public void setMergeSimilarPolygonRanges(Boolean mergeSimilarPolysSet)
	{
		((ServiceAreaTaskParameters)_params).setMergeSimilarPolygonRanges(mergeSimilarPolysSet);
	}
	
	public NAOutputPolygon getOutputPolygons()
	{
		return ((ServiceAreaTaskParameters)_params).getOutputPolygons();
	}
	
	public void setOutputPolygons(NAOutputPolygon outputPolysSet)
	{
		((ServiceAreaTaskParameters)_params).setOutputPolygons(outputPolysSet);
	}
	
	public Boolean getOverlapLines()
	{
		return ((ServiceAreaTaskParameters)_params).getOverlapLines();
	}
	
	public void setOverlapLines(Boolean overlapLinesSet)
	{
		((ServiceAreaTaskParameters)_params).setOverlapLines(overlapLinesSet);
	}
	
	public Boolean getOverlapPolygons()
	{
		return ((ServiceAreaTaskParameters)_params).getOverlapPolygons();
	}
	
	public void setOverlapPolygons(Boolean overlapPolysSet)
	{
		((ServiceAreaTaskParameters)_params).setOverlapPolygons(overlapPolysSet);
	}
	
	public Boolean getSplitLinesAtBreaks()
	{
		return ((ServiceAreaTaskParameters)_params).getSplitLinesAtBreaks();
	}
	
	public void setSplitLinesAtBreaks(Boolean splitLinesSet)
	{
		((ServiceAreaTaskParameters)_params).setSplitLinesAtBreaks(splitLinesSet);
	}
	
	public Boolean getSplitPolygonsAtBreaks()
	{
		return ((ServiceAreaTaskParameters)_params).getSplitPolygonsAtBreaks();
	}
	
	public void setSplitPolygonsAtBreaks(Boolean splitPolysSet)
	{
		((ServiceAreaTaskParameters)_params).setSplitPolygonsAtBreaks(splitPolysSet);
	}
	
	public Boolean getTrimOuterPolygon()
	{
		return ((ServiceAreaTaskParameters)_params).getTrimOuterPolygon();
	}
	
	public void setTrimOuterPolygon(Boolean trimPolysSet)
	{
		((ServiceAreaTaskParameters)_params).setTrimOuterPolygon(trimPolysSet);
	}
	
	/**
	 * The distance is kept separately from its unit, which is set through
	 * setTrimPolygonDistanceUnits, and this class does not tie the two together.
	 */
	public Double getTrimPolygonDistance()
	{
		return ((ServiceAreaTaskParameters)_params).getTrimPolygonDistance();
	}
	
	public void setTrimPolygonDistance(Double trimPolysDistanceSet)
	{
		((ServiceAreaTaskParameters)_params).setTrimPolygonDistance(trimPolysDistanceSet);
	}
	
	public Unit.EsriUnit getTrimPolygonDistanceUnits()
	{
		return ((ServiceAreaTaskParameters)_params).getTrimPolygonDistanceUnits();
	}
	
	public void setTrimPolygonDistanceUnits(Unit.EsriUnit trimPolygonDistanceUnitsSet)
	{
		((ServiceAreaTaskParameters)_params).setTrimPolygonDistanceUnits(trimPolygonDistanceUnitsSet);
	}
	
	/**
	 * Primitive boolean, unlike the other flags, so a false argument and an unset value cannot be
	 * told apart from this side.
	 */
	public boolean isReturnFacilities()
	{
		return ((ServiceAreaTaskParameters)_params).isReturnFacilities();
	}
	
	public void setReturnFacilities(boolean returnFacilitiesSet)
	{
		((ServiceAreaTaskParameters)_params).setReturnFacilities(returnFacilitiesSet);
	}
	
	/**
	 * The Long is forwarded without any conversion or range check here.
	 */
	public Long getTimeOfDay()
	{
		return ((ServiceAreaTaskParameters)_params).getTimeOfDay();
	}
	
	public void setTimeOfDay(Long timeOfDaySet)
	{
		((ServiceAreaTaskParameters)_params).setTimeOfDay(timeOfDaySet);
	}
	
	public NATravelDirection getTravelDirection()
	{
		return ((ServiceAreaTaskParameters)_params).getTravelDirection();
	}
	
	public void setTravelDirection(NATravelDirection travelDirectionsSet)
	{
		((ServiceAreaTaskParameters)_params).setTravelDirection(travelDirectionsSet);
	}
	
}
