/*
 * Mutable record of one violation: type, number, location text, size, pointer, timestamp, nearby
 * objects, backtrace and thread name. Objects are filled through setters, or copied from another
 * IMudflapViolation. Source file and line are parsed from the location text with
 * MudflapParser.parseLocation, and the backtrace is used when that gives nothing.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.ISourceLocation;
import com.alrarix.tools.ide.mudflap.core.parser.MudflapParser;

public class MudflapViolation implements IMudflapViolation {
	private int type;
	private int number;
	private String location;
	private int size;
	private long pointer;
	private double timestamp;
	private IMudflapObject[] nearby;
	private IBacktrace backtrace;
	private String threadName;
	
	/**
	 * Assigns the references the source's getters return, without cloning the nearby array or the
	 * backtrace.
	 */
	public MudflapViolation(IMudflapViolation viol) {
		this.number = viol.getNumber();
		this.type = viol.getType();
		this.location = viol.getLocation();
		this.size = viol.getSize();
		this.pointer = viol.getPointer();
		this.timestamp = viol.getTimestamp();
		this.nearby = viol.getNearByObjects();
		this.backtrace = viol.getBacktrace();
		this.threadName = viol.getThreadName();
	}
	
	public MudflapViolation() {
	}		

	
	public String getLocation() {
		return location;
	}

	
	public int getNumber() {
		return number;
	}

	
	public int getSize() {
		return size;
	}

	
	public long getPointer() {
		return pointer;
	}

	
	public double getTimestamp() {
		return timestamp;
	}

	
	public int getType() {
		return type;
	}

	
	public IMudflapObject[] getNearByObjects() {
		return nearby;
	}

	public IBacktrace getBacktrace() {
		return backtrace;
	}
	
	public void setNearbyObjects(IMudflapObject[] nearby) {
		this.nearby = nearby;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
	
	public void setPointer(long pointer) {
		this.pointer = pointer;
	}
	
	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}
	
	
	public void setBacktrace(IBacktrace backtrace) {
		this.backtrace = backtrace;
	}

	public String toString() {
		// With number 5, pointer 4096, size 8 and location "x", this yields "M.V. 5: ptr=1000
		// size=8 at x", with the pointer in hex.
		return new StringBuilder("M.V. ").append(number)
		.append(": ptr=").append(Long.toHexString(this.getPointer()))
		.append(" size=").append(this.getSize())
		.append(" at ").append(this.location).toString();
	}

	public IMudflapObject addNearByObject(IMudflapObject mudflapObject) {
		// The array grows by one slot per call, and the argument is returned unchanged.
		if(nearby == null) {
			nearby = new IMudflapObject[1];
			nearby[0] = mudflapObject;
		} else {
			IMudflapObject[] old = nearby;
			nearby = new IMudflapObject[old.length + 1];
			System.arraycopy(old, 0, nearby, 0, old.length);
			nearby[old.length] = mudflapObject;
		}
		return mudflapObject;
	}

	public String getSourceFile() {
		// The location is parsed again on every call, and the result is dereferenced without a
		// null check.
		ISourceLocation sloc = MudflapParser.parseLocation(getLocation());
		String file = sloc.getSourceFile();
		// A file parsed from the location text takes priority over the backtrace.
		if(file != null) return file;
		
		if(this.getBacktrace() != null) return getBacktrace().getSourceFile();
		return null;
	}

	public int getSourceLine() {
		ISourceLocation sloc = MudflapParser.parseLocation(getLocation());
		int line = sloc.getSourceLine();
		// Only a positive line counts; 0 or less falls through to the backtrace.
		if(line > 0) return line;
		
		if(this.getBacktrace() != null) return getBacktrace().getSourceLine();
		// With no backtrace, the non-positive parsed value is returned as is, not -1.
		return line;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	
}
