/*
 * Describes what a profiler view shows: session, mode, filter, focus roots and grouping, plus a
 * sync flag DataManager uses to decide whether a cached view is stale.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;

import java.util.Collection;

public interface IProfilerURI {
	/**
	 * DataHolder.getComparator maps IG_LOCATION and IG_PAIR to arc comparators.
	 */
	int IG_LOCATION = 1;
	int IG_PAIR = 2;
	/**
	 * External grouping modes for root nodes; EG_NONE is used for the call graph.
	 */
	int EG_BINARY = 3;
	int EG_FILE = 4;
	int EG_NONE = 0;
	
	/**
	 * Mode ids that DataHolder.buildTree compares with equals.
	 */
	String DIRECT_TREE = "directTree";
	String TABLE = "table";
	String REVERSE_TREE = "reverseTree";
	String CALL_GRAPH = "callGraph";
	
	public ViewFilter getFilter();

	public String getModeId();

	public Collection getRoots();

	public IQSession getSession();

	public int getExternalGrouppingMode();

	public String getLabel();

	public void setFilter(ViewFilter filter);

	public void setModeId(String modeId);

	public void setRoots(Collection roots);

	public void setSession(IQSession session);

	public void setExternalGrouppingMode(int externalGrouppingMode);

	public IProfilerURI copy();

	public boolean isInSync();

	public void setInSync(boolean isInSync);
}
