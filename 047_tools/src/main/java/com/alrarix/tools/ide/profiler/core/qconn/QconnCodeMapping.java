/*
 * Holds one code region loaded in a profiled process: the binary it came from (or only a name),
 * its load address, size and relocation offset, and a type. The first constructor gives type 0 for
 * an executable and 1 otherwise. The profiler source creates these objects and later updates the
 * loaded state and the two call-arc status bits as the target reports changes.
 */
package com.alrarix.tools.ide.profiler.core.qconn;

import com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;

class QconnCodeMapping implements IProfilerCodeMapping {
	
	private final IBinaryExecutable fExe;	
	private final long fReloc;
	private final IAddress fAddr;
	private final long fSize;
	private final int fType;
	private final String fName;
	/**
	 * Starts true and changes only when the profiler source copies the target's loaded state into
	 * it.
	 */
	private boolean bIsLoaded = true;
	/**
	 * Bit set of CALL_ARC_STATUS_* values. Bits are only ever ORed in, so once a mapping has
	 * overflowed or had counting off, it keeps reporting that.
	 */
	private int callArcStatus;

	public static final int CALL_ARC_STATUS_OVERFLOW = 1;
	public static final int CALL_ARC_STATUS_OFF = 2;
	
	public QconnCodeMapping(IBinaryExecutable exe, long reloc, IAddress addr, long size) {
		fExe = exe;
		fName = fExe.getName();
		fReloc = reloc;
		fAddr = addr;
		fSize = size;
		fType = exe.getType()==IBinaryExecutable.EXECUTABLE?0:1;
	}

	public QconnCodeMapping(String name, int type, long reloc, IAddress addr, long size) {
		// No binary is available on this path, so getBinary returns null for name-only mappings.
		fExe = null;
		fName = name;
		fReloc = reloc;
		fAddr = addr;
		fSize = size;		
		fType = type;
	}

	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#getAddress()
	 */
	public IAddress getAddress() {
		return fAddr;
	}

	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#getRelocationOffset()
	 */
	public long getRelocationOffset() {
		return fReloc;
	}

	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#getSize()
	 */
	public long getSize() {
		return fSize;
	}

	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#getName()
	 */
	public String getName() {
		return fName;
	}
	
	public int getCallArcStatus() {
		return callArcStatus;
	}

	void setMcountOverflow(boolean b) {
		callArcStatus |= b ? CALL_ARC_STATUS_OVERFLOW : 0;		
	}

	/**
	 * The sense is inverted: the OFF bit is recorded when counting is not on.
	 */
	void setMcountOn(boolean b) { 
		callArcStatus |= b ? 0 : CALL_ARC_STATUS_OFF;
	}
	

	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#codeInSync()
	 */
	public boolean codeInSync() {
		// Always reports the code as in sync; no comparison against the binary is made.
		return true;
	}
	
	void setIsLoaded(boolean isLoaded) {
		bIsLoaded = isLoaded;		
	}

	public boolean isLoaded() {
		return bIsLoaded;		
	}
	

	/**
	 * @return Returns the exe.
	 */
	public IBinaryExecutable getBinary() {
		return fExe;
	}


	/**
	 * @see com.alrarix.tools.ide.profiler.core.IProfilerCodeMapping#getType()
	 */
	public int getType() {
		return fType;
	}
}
