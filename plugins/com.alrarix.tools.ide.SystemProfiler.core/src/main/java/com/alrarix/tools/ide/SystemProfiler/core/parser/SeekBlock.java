/*
 * Marks a point in the trace that parsing can resume from, holding the time as lsb and msb halves,
 * the file position, the event and block indexes, the per-CPU active stacks and an optional state
 * snapshot.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;

public final class SeekBlock {
	public long 			lsb, 
					msb, 
					event_index;

	public int					block_index;

	public long             fpos;
	public ActiveElementStack actives;
	private ElementState[] state = null;
	
	public long getCycle() {
		return TraceCodes.MakeLongTime(lsb, msb);
	}
	
	public long getPosition() {
		return fpos;
	}

	public long getEventIndex() {
		return event_index;
	}
	
	public int getBlockIndex() {
		return block_index;
	}
	
	public ITraceElement getRunning( int cpu_id ) {
		// Null when that CPU's stack is empty or the CPU is out of range.
		return actives.peek(cpu_id);
	}
	
	public ElementState[] getStateObject(){
		return this.state;
	}
	
	public void setStateObject(ElementState[] ret) {
		this.state = ret;
		
	}

    /**
     * Identity rests on block_index alone, so two blocks with the same index are equal in sets and
     * maps whatever their other fields hold.
     */
    @Override
    public int hashCode() {
        return block_index;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SeekBlock other = (SeekBlock) obj;
        if (block_index != other.block_index)
            return false;
        return true;
    }
	
}
