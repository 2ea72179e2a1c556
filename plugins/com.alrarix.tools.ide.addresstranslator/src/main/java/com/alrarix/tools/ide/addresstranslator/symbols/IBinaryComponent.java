/*
 * One binary in an address space, with its kind, name, symbol file and load state, and lookup of
 * symbols by address or name. BinaryComponent maps code types onto these constants.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IBinaryComponent extends IAdaptable, IAddressResolver {
	public static int COMPONENT_UNKNOWN = 0;
	public static int COMPONENT_EXE = 1;
	public static int COMPONENT_LIBRARY = 2;
	public int getType();
	public String getName();
	public boolean hasSymbolsLoaded();
	public boolean hasSymbols();
	public IPath getSymbolsFile();
	public boolean isCodeInSync();
	ICodeSymbol findSymbol(String name);
}
