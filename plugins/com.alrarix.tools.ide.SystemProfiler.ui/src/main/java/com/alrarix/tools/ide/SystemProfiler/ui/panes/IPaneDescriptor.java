/*
 * Describes one contributed pane: its name, its scrollbar, autoscroll and timebar settings, a
 * provider filter, and how to create the pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

public interface IPaneDescriptor {
	
	String getName();
	
	boolean isAutoscrolling();
	
	boolean hasVerticalScrollbar();
	
	boolean hasHorizontalScrollbar();

	boolean needsTimebar();

	void setFilter( Predicate<ITraceEventProvider> filter );
	
	ISystemProfilerPane createPane();
}
