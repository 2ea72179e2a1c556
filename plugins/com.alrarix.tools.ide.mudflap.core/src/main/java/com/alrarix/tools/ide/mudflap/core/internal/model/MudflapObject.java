/*
 * Describes a memory object reported near a violation: its address span, size, name, area, int
 * range, and allocation and deallocation backtraces. Source position is taken only from the
 * allocation backtrace. Equality and hashing depend only on pointerStart.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;

public class MudflapObject implements IMudflapObject {

	private long id;
	private long pointerStart;
	private long pointerEnd;
	private IBacktrace allocBacktrace;
	private IBacktrace deallocBacktrace;
    private long size;
    private String name;
    private String area;
	private int rangeStart;
	private int rangeEnd;
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPointerStart() {
		return pointerStart;
	}

	public void setPointerStart(long pointerStart) {
		this.pointerStart = pointerStart;
	}

	public long getPointerEnd() {
		return pointerEnd;
	}

	public void setPointerEnd(long pointerEnd) {
		this.pointerEnd = pointerEnd;
	}

	public IBacktrace getAllocBacktrace() {
		return allocBacktrace;
	}

	public void setAllocBacktrace(IBacktrace allocBacktrace) {
		this.allocBacktrace = allocBacktrace;
	}

	public IBacktrace getDeallocBacktrace() {
		return deallocBacktrace;
	}

	public void setDeallocBacktrace(IBacktrace deallocBacktrace) {
		this.deallocBacktrace = deallocBacktrace;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {	
		return name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}


	public String getSourceFile() {
		if(getAllocBacktrace() != null)
			return getAllocBacktrace().getSourceFile();
		// Null when there is no allocation backtrace.
		return null;
	}

	public int getSourceLine() {
		if(getAllocBacktrace() != null)
			return getAllocBacktrace().getSourceLine();
		// Returns -1 when there is no allocation backtrace.
		return -1;
	}
	

	
	/**
	 * Both ends are stored as given, with no check on their order.
	 */
	public void setRange(int rangeBegin, int rangeEnd) {
		this.rangeStart = rangeBegin; 
		this.rangeEnd = rangeEnd; 
	}
	
	public int getRangeStart() {
		return rangeStart;
	}
	
	public int getRangeEnd() {
		return rangeEnd;
	}
	
	/**
	 * Dead only when a deallocation backtrace exists and has frames; a backtrace with a null frame
	 * array counts as live.
	 */
	public boolean isDead() {
		if(deallocBacktrace == null) return false;
		if(deallocBacktrace.getFrames() == null) return false;
		return true;
	}
	
	public boolean equals(Object obj) {
		if(! (obj instanceof MudflapObject)) return false;
		// Objects with the same start address are equal, whatever their other fields hold.
		if(pointerStart == ((MudflapObject)obj).pointerStart) return true;
		return false;
	}
	
	public int hashCode() {
	   	// Keeps the low 32 bits of pointerStart, so equal objects always hash alike.
	   	return (int) pointerStart;
	}
	
}
