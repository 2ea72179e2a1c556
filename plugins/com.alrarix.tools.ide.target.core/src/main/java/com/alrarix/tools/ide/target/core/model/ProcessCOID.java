/*
 * Holds one open connection of a process: its raw connection id, server, I/O flags, size, offset
 * and name, all fixed at construction. getFD and isSideChannel both pass the raw id through
 * QNXFileMode, so the descriptor and the side-channel test are derived values rather than stored
 * ones.
 */
package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.utils.nto.QNXFileMode;

import java.io.Serializable;

/**
 * All fields are final, so an instance never changes after construction.
 */
public class ProcessCOID implements IProcessCOID, Serializable
{
	private static final long serialVersionUID = -4465977686825450156L;

	private final int fFd;
	private final int fServer;
	private final int fIOFlag;
	private final long fSize;
	private final long fOffset;
	private final String fName;

	public ProcessCOID(int fd, int server, int ioFlag, long size, long offset, String name)
	{
		super();
		this.fFd = fd;
		this.fServer = server;
		this.fIOFlag = ioFlag;
		this.fSize = size;
		this.fOffset = offset;
		this.fName = name;
	}

	public int getFD()
	{
		// The descriptor is derived from the raw connection id by QNXFileMode, while getCOID
		// returns the raw value unchanged.
		return QNXFileMode.getSideChannelFD(fFd);
	}

	public int getCOID()
	{
		return fFd;
	}

	public int getServer()
	{
		return fServer;
	}

	public int getIOFlag()
	{
		return fIOFlag;
	}

	public long getSize()
	{
		return fSize;
	}

	public long getOffset()
	{
		return fOffset;
	}

	public String getName()
	{
		return fName;
	}
	
	public boolean isSideChannel()
	{
		return QNXFileMode.isSideChannel(fFd);
	}

	public int hashCode()
	{
		int result = 17;
		result = 31 * result + fFd;
		result = 31 * result + fServer;
		result = 31 * result + fIOFlag;
		// Each long is folded to an int by XORing its high and low halves; for example, size
		// 0x100000002 contributes 1 ^ 2 = 3.
		result = 31 * result + (int)(fSize ^ (fSize >>> 32));
		result = 31 * result + (int)(fOffset ^ (fOffset >>> 32));
		// A null name adds 0 instead of throwing.
		result = 31 * result + (fName == null ? 0 : fName.hashCode());
		return result;
	}

	public boolean equals(Object obj)
	{
		// Any IProcessCOID implementation may compare equal, not only this class.
		if (obj instanceof IProcessCOID)
		{
			IProcessCOID id = (IProcessCOID)obj;
			// Another implementation may derive its descriptor differently, so both the derived
			// descriptor and the raw id are checked.
			if (id.getFD() != getFD())				return false;
			if (id.getCOID() != fFd)				return false;
			if (id.getServer() != fServer)			return false;
			if (id.getIOFlag() != fIOFlag)			return false;
			if (id.getSize() != fSize)				return false;
			if (id.getOffset() != fOffset)			return false;
			if (!id.getName().equals(fName))				return false;
		}
		else
			return false;
		return true;
	}
	
}
