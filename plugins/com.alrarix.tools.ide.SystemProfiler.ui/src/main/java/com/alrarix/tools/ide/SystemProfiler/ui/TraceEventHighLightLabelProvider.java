/*
 * Adds table cell colouring to the trace event labels. When highlighting is on and a filter is
 * set, any TraceEvent that the filter's selectFullEvent accepts gets the highlight background.
 * Every other cell, and every foreground, returns null, which leaves the viewer's default colour.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.swt.graphics.Color;

public class TraceEventHighLightLabelProvider extends TraceEventLabelProvider
		implements ITableColorProvider {
	ITraceFilter fTraceFilter = null;
	boolean fEnableHighLight = false;
	Color		fHiLightColor = null;
	
	
	public TraceEventHighLightLabelProvider( ) {
		super();
	}
	
	public TraceEventHighLightLabelProvider( int[] newLegend ) {
		super(newLegend);
	}
	
	public void dispose() {
		fHiLightColor = null;
		fTraceFilter = null;
		super.dispose();
	}
	
	public void setEnableHighLight( boolean enable ) {
		fEnableHighLight = enable;
	}
	
	public void setTraceFilter( ITraceFilter traceFiltyer ) {
		fTraceFilter = traceFiltyer; 
	}
	
	public void setHilightColor( Color hiColor ) {
		fHiLightColor = hiColor;
	}
	
	public Color getForeground(Object element, int columnIndex) {
		return null;		
	}

	/**
	 * If no highlight colour was set, matching rows also return null and show no highlight.
	 */
	public Color getBackground(Object element, int columnIndex) {
		if( fEnableHighLight && fTraceFilter != null && element instanceof TraceEvent ) {
			TraceEvent te = (TraceEvent) element;
			if( fTraceFilter.selectFullEvent(te) ) {
				return fHiLightColor;
			}
		}
		return null;
	}
}
