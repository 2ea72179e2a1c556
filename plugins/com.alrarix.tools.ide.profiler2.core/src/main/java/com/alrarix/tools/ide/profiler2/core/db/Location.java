/*
 * Profiled-binary address with an optional source file, line, binary and owning function. The
 * address is the key: getIndex returns it, and equals and hashCode use only its value, so two
 * Locations at one address are equal whatever their line or file.
 */
package com.alrarix.tools.ide.profiler2.core.db;

/**
 * Location class represents address in profiled binary.  Should always be unique
 */
public class Location  extends PTableItem {
    Long addr;
	int line;
	SourceFile file;
	BinaryObject binary;
	Function function; 
    public Long getIndex() {
        return addr;
    }
    public Location() {
    }
    
	/**
	 * Only the address is checked for null; file, line and binary are stored as given.
	 */
	public Location(Long loc, SourceFile file, int line, BinaryObject binary) {
        if (loc == null) {
            throw new NullPointerException();
        }
		this.addr = loc;
		this.line = line;
		this.file = file;
		this.binary = binary;
	}
	
	public Location(Long addr, SourceFile sfile, int line, BinaryObject sbinary, Function function) {
		this(addr,sfile,line,sbinary);
		// Sets only this side of the link. Unlike the Function constructor, this leaves the
		// function's own location unchanged.
		setFunction(function);
	}
	public Long getAddr() {
		return addr;
	}

    public String getAddrHex() {
        // Example: address 4096 gives "0x1000".
        return "0x" + Long.toHexString(addr.longValue());
    }

    
	public int getLine() {
		return line;
	}

	public String getFilename() {
		if (file == null)
			return null;
		return file.getName();
	}
	public int hashCode() {
		return addr.hashCode();
	}
	public boolean equals(Object obj) {
		if (obj instanceof Location){
			return ((Location)obj).addr.equals(this.addr);
		} else { 
			return false;
		}
	}
	public String getBinaryName() {
		return binary.getName();
	}

	public SourceFile getSourceFile(){
		return file;
	}
    /**
     * @return function
     */
    public final Function getFunction() {
        return function;
    }
    /**
     * @param function function to set
     */
    public final void setFunction(Function function) {
        this.function = function;
    }
    public String toString() {
        // A line of -1 prints the hex address; any other value prints "file:function:line".
        if (line == -1)
            return getAddrHex();
        return file + ":"+ function + ":"+line;
    }
    public BinaryObject getBinary() {
        return binary;
    }
}
