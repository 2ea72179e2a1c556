/*
 * Key that identifies what an arc points at, giving its names, source location, target function
 * and address, plus three levels of comparison used when arcs are matched or merged.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

public interface ArcValue {

	public int getLine();

	public String getBinaryName();

	public String getFilename();

	public String getFromName();

	public String getName();

	public String getToName();

	public boolean equalCall(ArcValue value);

	public boolean equalEnds(ArcValue value);
	
	public boolean deepEquals(ArcValue v);

	public com.alrarix.tools.ide.profiler2.core.db.Function getTo();
	
	public long getAddress();
}
