package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;

import java.util.WeakHashMap;

/**
 * This class provides services for retaining information about previous 
 * traceblock to the parser and traceevent objects.
 */
public class SeekBlock {

	public long lsb;		// lsb from timestamp
	public long msb;		// msb from timestamp
	
	public long event_index;// index of block start position (wordcount)
	public int block_index;	// index of block in file
	public long fpos;			// filepos of block
	
	
	/**
	 * Must be assigned before getRunning is called; the constructor leaves it null.
	 */
	ActiveElementStack actives;
	
	/**
	 * Weak keys: an entry disappears once its key is no longer referenced elsewhere.
	 */
	WeakHashMap fStateMap;
		
	public SeekBlock() {
		fStateMap = new WeakHashMap();
	}

	public long getCycle() {
		// Joins the two timestamp halves stored in lsb and msb.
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
	
	public ITraceElement getRunning(int cpu) {
		return actives.peek(cpu);		
	}
	
	public Object getStateObject(Object key) {
		return fStateMap.get(key);
	}

	public void setStateObject(Object key, Object value) {
		fStateMap.put(key,value);
	}

}
