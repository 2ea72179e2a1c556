/*
 * Where a binary's code lies, as start address, size and relocation offset, which BinaryComponent
 * combines for membership tests, plus the binary and its type.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;

public interface ICodeMapping {
	public static int TYPE_EXECUTABLE = 0;
	public static int TYPE_LIBRARY = 1;
	public IAddress getAddress();
	public long getRelocationOffset();
	public long getSize();
	public String getName();
	public boolean isLoaded();
	public IBinaryExecutable getBinary();
	public boolean codeInSync();
	public int getType();
}
