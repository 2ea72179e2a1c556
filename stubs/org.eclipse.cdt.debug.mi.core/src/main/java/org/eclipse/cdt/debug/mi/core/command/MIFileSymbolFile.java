/*
 * Stand-in for CDT's MIFileSymbolFile (CDT is not served): gdb's -file-symbol-file.
 */
package org.eclipse.cdt.debug.mi.core.command;

public class MIFileSymbolFile extends MICommand {
	public MIFileSymbolFile(String miVersion, String file) {
		super(miVersion, "-file-symbol-file", new String[] { file }); //$NON-NLS-1$
	}
}
