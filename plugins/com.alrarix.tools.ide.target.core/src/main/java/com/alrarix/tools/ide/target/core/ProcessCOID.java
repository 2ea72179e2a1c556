/*
 * A plain mutable record of one process connection whose fields are public. getFD and
 * isSideChannel both work from the raw value stored in ffd, while getCOID returns that value
 * unchanged.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.utils.nto.QNXFileMode;

public class ProcessCOID implements IProcessCOID {
	public int ffd;
	public int fserver;
	public int fioflag;
	public long fsize;
	public long foffset;
	public String fname;

	public ProcessCOID() {
	}

	/**
	 * Copy constructor.  Creates a deep copy of source.
	 * @param pc the source object
	 */
	public ProcessCOID( IProcessCOID pc ) {
		// ffd holds the raw COID, not the result of getFD, so getFD gives the same value for this
		// copy as it gives for the source.
		ffd = pc.getCOID();
		fserver = pc.getServer();
		fioflag = pc.getIOFlag();
		fsize = pc.getSize();
		foffset = pc.getOffset();
		if ( pc.getName() != null ) {
			// A null name stays null; any other name is copied into a new String.
			fname = new String( pc.getName() );
		}
	}
	
	public void setData( int fd, int server, int ioflag, long size, long offset, String name ) {
		ffd = fd;
		fserver = server;
		fioflag = ioflag;
		fsize = size;
		foffset = offset;
		fname = name;
	}

	public int getFD() { return QNXFileMode.getSideChannelFD( ffd ); }
	public int getCOID() { return ffd; }
	public int getServer() { return fserver; }
	public int getIOFlag() { return fioflag; }
	public long getSize() { return fsize; }
	public long getOffset() { return foffset; }
	public String getName() { return fname; }
	
	public boolean isSideChannel() { return QNXFileMode.isSideChannel( ffd ); }
	
	/**
	 * Checks field by field and returns false at the first mismatch. equals is inherited from
	 * Object, so two records with the same values are equal only through this method.
	 */
	public boolean identical( Object obj ) {
		if ( obj instanceof IProcessCOID ) {
			IProcessCOID procCOID = (IProcessCOID)obj;
			if ( procCOID.getFD() != getFD() )
				return false;
			if ( procCOID.getCOID() != ffd )
				return false;
			if ( procCOID.getServer() != fserver )
				return false;
			if ( procCOID.getIOFlag() != fioflag )
				return false;
			if ( procCOID.getSize() != fsize )
				return false;
			if ( procCOID.getOffset() != foffset )
				return false;
			// names may be null
			if ( procCOID.getName() == null ? fname != null : !procCOID.getName().equals( fname ) )
				return false;
			return true;
		}
		return false;
	}
}
