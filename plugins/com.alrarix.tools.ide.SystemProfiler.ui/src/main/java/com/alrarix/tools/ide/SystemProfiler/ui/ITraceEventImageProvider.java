/*
 * Supplies the SWT image for a trace event in one column.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import org.eclipse.swt.graphics.Image;

public interface ITraceEventImageProvider {

	Image getImage(TraceEvent event, int column);
	
}
