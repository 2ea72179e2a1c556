/*
 * A symbol placed at its load address, with its size, name, binary name, and source file and line
 * details.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IPath;

public interface ICodeSymbol {
	public static int UNKNOWN_FILE_LINE = -1;
	IAddress getLoadAddress();
    long getSize();            
    String getName();            
	public String getBinaryName();
    
    IPath getFilename();
    String getFilenameStr();        
    int getLineNumber(long offset);
    int getStartLine();
    
    boolean isComplete();
    boolean isEmpty();
}
