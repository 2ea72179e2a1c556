/*
 * Orders trace events in a viewer by ascending event_index.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TraceEventViewerSorter extends ViewerSorter
{
	public int compare( Viewer viewer, Object e1, Object e2 )
	{
		try
		{
			TraceEvent ev1 = (TraceEvent)e1;
			TraceEvent ev2 = (TraceEvent)e2;
			
			if ( ev1.event_index < ev2.event_index )
				return -1;
			if ( ev1.event_index > ev2.event_index )
				return 1;
			return 0;
			
		}
		catch ( Exception e )
		{
			// If either element is not a TraceEvent, the cast fails and ordering falls back to the
			// inherited comparison.
			return super.compare( viewer, e1, e2 );
		}
	}
}
