package com.alrarix.tools.ide.profiler.core;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;

/**
 * Wrapper around IBinaryParser.ISymbol used to provide mapping of load-addresses.
 */
public interface IProfilerSymbol {

	public ISymbol getBinarySymbol();
	/**
	 * The address where the symbol is loaded in the running target.
	 */
	public IAddress getLoadAddress();
}
