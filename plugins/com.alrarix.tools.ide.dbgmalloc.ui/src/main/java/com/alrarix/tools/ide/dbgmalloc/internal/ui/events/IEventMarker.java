/*
 * Contract for the markers shown in the memory-analysis tables, exposing a memory event's session,
 * locations, resource, type and status. It also holds the shared type-ID, kind and severity
 * constants.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IResource;

public interface IEventMarker {
	public final static String PLUGIN_ID = MemoryAnalysisUIPlugin.getUniqueIdentifier();
	/**
	 * Marker type IDs are formed by appending a suffix to the plugin's unique identifier.
	 */
	public final static String ANALYSIS_MARKER = PLUGIN_ID + ".analysisMarker"; //$NON-NLS-1$
	public final static String ANALYSIS_PROBLEM_MARKER = PLUGIN_ID + ".problemMarker"; //$NON-NLS-1$
	public final static String ANALYSIS_TRACE_MARKER = PLUGIN_ID + ".traceMarker"; //$NON-NLS-1$
	public final static String EVENT_ID = PLUGIN_ID + ".eventID"; //$NON-NLS-1$
	public final static String SESSION_ID = PLUGIN_ID + ".sessionID"; //$NON-NLS-1$

	/**
	 * Values returned by getKind; FieldAllocationType picks icons by them and sorts in their
	 * numeric order, with access (0) first.
	 */
	public static int MEMORY_OUT = 1;
	public static int MEMORY_IN = 2;
	public static int MEMORY_ACCESS = 0;

	/**
	 * Values returned by getSeverity; EventMarker defaults to SEVERITY_WARNING (0).
	 */
	public final static int SEVERITY_ERROR = 1;
	public final static int SEVERITY_WARNING = 0;
	public final static int SEVERITY_LEAK = 2;


	/**
	 * Takes a marker type ID such as ANALYSIS_MARKER.
	 */
	public boolean isSubtypeOf(String type);
	public IMemoryEvent getEvent();
	public IAnalysisSession getSession();
	public String getDescription();
	public boolean exists();
	public void delete();
	public long getCreationTime();
	public long getEventID();
	public IResource getResource();
	public IBacktraceElement getEventLocation();
	public IBacktraceElement getAllocationLocation();
	public String getType();
	public long getAllocationSize();
	public IAddress getPointer();
	public int getLine();
	public String getSessionName();
	public String getSessionID();
	public String getAllocationType();
	public int getKind();
	public int getSeverity();
	public boolean isMatched();
	public boolean isLeaked();
}
