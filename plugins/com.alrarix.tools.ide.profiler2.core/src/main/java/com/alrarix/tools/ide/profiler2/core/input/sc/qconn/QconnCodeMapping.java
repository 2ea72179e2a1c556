/*
 * Describes one code region of a profiled process: its binary, or just a name, plus its load
 * address, relocation offset, size, and a type that is 0 for an executable and 1 otherwise. The
 * profiler source in this package builds these objects and later refreshes the loaded flag and the
 * call-arc status through the package-private setters.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc.qconn;

import com.alrarix.tools.ide.addresstranslator.symbols.ICodeMapping;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;

@SuppressWarnings("restriction")
class QconnCodeMapping implements ICodeMapping {

	private final IBinaryParser.IBinaryExecutable fExe;
	private final long fReloc;
	private final IAddress fAddr;
	private final long fSize;
	private final int fType;
	private final String fName;
	private boolean bIsLoaded = true;
	/**
	 * Bit set of CALL_ARC_STATUS_* values. The setters only OR bits in, so once a bit is set it
	 * stays set for the life of the mapping.
	 */
	private int callArcStatus;

    public static final int CALL_ARC_STATUS_OVERFLOW = 1;
    public static final int CALL_ARC_STATUS_OFF = 2;

	public QconnCodeMapping(IBinaryParser.IBinaryExecutable exe, long reloc, IAddress addr, long size) {
		fExe = exe;
		fName = fExe.getName();
		fReloc = reloc;
		fAddr = addr;
		fSize = size;
		// Executables map to type 0, everything else to type 1
		fType = exe.getType() == IBinaryParser.IBinaryFile.EXECUTABLE ? 0 : 1;
	}

	/**
	 * Used when no binary could be parsed, so getBinary returns null and the type is taken exactly
	 * as passed in.
	 */
	public QconnCodeMapping(String name, int type, long reloc, IAddress addr, long size) {
		fExe = null;
		fName = name;
		fReloc = reloc;
		fAddr = addr;
		fSize = size;
		fType = type;	
	}
	
	public IAddress getAddress() {
		return fAddr;
	}

	public long getRelocationOffset() {
		return fReloc;
	}

	public long getSize() {
		return fSize;
	}

	public String getName() {
		return fName;
	}

	public int getCallArcStatus() {
		return callArcStatus;
	}
	
    /**
     * Passing true adds the overflow bit, and passing false leaves the status unchanged.
     */
    void setMcountOverflow(boolean b) {
    	callArcStatus |= (b == true) ? CALL_ARC_STATUS_OVERFLOW : 0;
    }

    /**
     * The sense is inverted here: false (mcount off) adds the OFF bit, and true adds nothing.
     */
    void setMcountOn(boolean b) {
    	callArcStatus |= (b == true) ? 0 : CALL_ARC_STATUS_OFF;
    }

    void setIsLoaded( boolean isLoaded ) {
    	bIsLoaded = isLoaded;
    }
    
    public boolean isLoaded() {
    	return bIsLoaded;
    }
    
    public IBinaryParser.IBinaryExecutable getBinary() {
    	return fExe;
    }

    public int getType() {
    	return fType;
    }
    
	public boolean codeInSync() {
		return true;
	}
}
