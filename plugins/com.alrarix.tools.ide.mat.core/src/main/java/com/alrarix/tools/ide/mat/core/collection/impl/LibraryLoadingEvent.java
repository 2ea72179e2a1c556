/*
 * Holds one library-loading record, passing event ID, timestamp and process ID to MemoryEvent and
 * keeping a type code, name, address and size, which the getters return unchanged.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.ILibraryLoadingEvent;

public class LibraryLoadingEvent extends MemoryEvent implements ILibraryLoadingEvent{
	
	private int type;
	private long address;
	private long size;
	private String name;
	
	/**
	 * Takes name before address and size, unlike the field order, so callers must pass arguments
	 * in this order.
	 */
	public LibraryLoadingEvent(long eventID, long timeStamp, long pid, int type, String name, long address, long size){
		super(eventID, timeStamp, pid);
		this.type = type;
		this.address = address;
		this.size = size;
		this.name = name;
	}
	
	public int getType() {
		return type;
	}
	
	public long getAddress() {
		return address;
	}
	
	public long getSize() {
		return size;
	}
	
	public String getName(){
		return name;
	}
}
