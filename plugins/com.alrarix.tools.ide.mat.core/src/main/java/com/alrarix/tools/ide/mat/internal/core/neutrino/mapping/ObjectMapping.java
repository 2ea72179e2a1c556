/*
 * Records where one binary object sits in a process's memory: its name, load address, size,
 * relocation offset and kind (executable or library). One constructor takes the name and kind from
 * a CDT binary; the other takes them directly and stores no binary.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino.mapping;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;

public class ObjectMapping {
	private final IBinaryParser.IBinaryExecutable fExe;
	private final long fReloc;
	private final IAddress fAddr;
	private final long fSize;
	private final int fType;
	private final String fName;
	
	public static final int TYPE_EXECUTABLE = 0;
	public static final int TYPE_LIBRARY = 1;
	public ObjectMapping(IBinaryParser.IBinaryExecutable exe,long reloc, IAddress addr, long size) {
		fExe = exe;
		fName = fExe.getName();
		fReloc = reloc;
		fAddr = addr;
		fSize = size;
		// 2 = executable binary
		if (exe.getType() == 2) {
			fType = TYPE_EXECUTABLE;
		} else {
			// Any other binary type, such as a shared library, is counted as a library.
			fType = TYPE_LIBRARY;
		}
	}
	public ObjectMapping(String name, int type, long reloc, IAddress addr,long size) {
		// Mappings built this way return null from getBinary.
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
	public IBinaryParser.IBinaryExecutable getBinary() {
		return fExe;
	}
	public boolean codeInSync() {
		return true;
	}
	public int getType(){
		return fType;
	}

	@SuppressWarnings("nls")
	public String toString(){
		// String.valueOf turns a null name into "null" rather than throwing; offset and size print
		// in decimal.
		return new StringBuilder(String.valueOf(getName())).append(" at ")
				.append(getRelocationOffset()).append(" ").append(getSize())
				.toString();
	}


}
