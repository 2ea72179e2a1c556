/*
 * Describes one marker change: its kind (ADDED, REMOVED or CHANGED, which are distinct powers of
 * two), the affected event marker, and its analysis session.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;

public interface IEventMarkerDelta {

	public final static int ADDED = 1;

	public final static int REMOVED = 2;

	public final static int CHANGED = 4;

	public int getKind();

	public IEventMarker getMarker();
	
	public IAnalysisSession getSession();
}
