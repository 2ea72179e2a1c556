/*
 * Records the start and end cycles that a range selection had before it changed.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public class RangeSelectionEvent {

	public long oldStartCycle = -1;
	public long oldEndCycle = -1;
	
	public RangeSelectionEvent(long oldStartCycle,long oldEndCycle) {
		this.oldStartCycle = oldStartCycle;
		this.oldEndCycle = oldEndCycle;
	}


}
