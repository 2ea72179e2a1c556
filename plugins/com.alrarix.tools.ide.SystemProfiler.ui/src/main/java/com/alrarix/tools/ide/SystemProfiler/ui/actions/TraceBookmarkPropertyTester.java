/*
 * Evaluates two expression properties for bookmarks shown in marker views. canSelectBookmarkRange
 * holds for a structured selection only when every item is a marker item carrying a range marker,
 * all on one resource. isTraceBookmark holds for a single marker item whose marker has the range
 * marker type. Any other property or receiver type gives false.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import java.util.Iterator;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.views.markers.MarkerItem;

public class TraceBookmarkPropertyTester extends PropertyTester {

	public static final String IS_TRACE_BOOKMARK = "isTraceBookmark";
	public static final String CAN_SELECT_IN_TIMELINE = "canSelectBookmarkRange";

	public boolean test(Object receiver, 
						String property, 
						Object[] args, 
						Object expectedValue) 
	{
		
		// An empty selection never enters the loop and so passes.
		if(CAN_SELECT_IN_TIMELINE.equals(property) && receiver instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) receiver;

			IResource trace = null;
			
			for (Iterator<?> it = ss.iterator(); it.hasNext();) {
				Object item = it.next();
				if(item instanceof MarkerItem) {
					IMarker bookmark = ((MarkerItem)item).getMarker();
					try {
						// A marker item with no marker is skipped rather than failing the test.
						if(bookmark == null) {
							continue;
						}
						// The first range marker fixes the resource; later ones must be on an
						// equal one, so two markers on trace A pass while one on A and one on B
						// fail at the second.
						if("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers".equals(bookmark.getType()) &&
						   (trace == null || trace.equals(bookmark.getResource()))) {
							trace = bookmark.getResource();
							continue;
						}
					} catch(CoreException ce) {
						// A marker whose type cannot be read is logged and then fails the test
						// through the return below.
						SystemProfilerUIPlugin.getDefault().log(ce);
					}
					// either not a trace bookmark, or an associated trace does not match 
					return false;
				} else {
					return false;
				}
			}
			
			return true;
		}
		
		
		if(IS_TRACE_BOOKMARK.equals(property) && receiver instanceof MarkerItem) {
			IMarker bookmark = ((MarkerItem)receiver).getMarker();
			if(bookmark != null) {
				try {
					return "com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers".equals(bookmark.getType());
				} catch(CoreException ce) {
					// The read error is logged and the test falls through to false.
					SystemProfilerUIPlugin.getDefault().log(ce);
				}
			}
		}

		return false;
	}

}
