/*
 * Pairs a binary symbol with the address it has once loaded: the symbol's own address plus an
 * offset, so 0x1000 plus 0x400000 gives 0x401000. Equality needs the same binary symbol and the
 * same load address.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import com.alrarix.tools.ide.profiler.core.IProfilerSymbol;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser;

public class ProfilerSymbol implements IProfilerSymbol {
	private final IBinaryParser.ISymbol symbol;
	private final IAddress loadAddress;
	
	public ProfilerSymbol(IBinaryParser.ISymbol symbol, long addressOffset) {		
		this.symbol = symbol;
		this.loadAddress = symbol.getAddress().add(addressOffset); 
	}

	public IBinaryParser.ISymbol getBinarySymbol() {
		return symbol;
	}

	public IAddress getLoadAddress() {
		return loadAddress;
	}
	
	/**
	 * Mixes the load address with the symbol's own address, so symbols at the same load address
	 * but from different links spread apart.
	 */
	public int hashCode() {
		return loadAddress.hashCode() ^ symbol.getAddress().hashCode();
	}

	public boolean equals(Object other) {
		if(other == this) return true;
		if(other instanceof IProfilerSymbol) {
			IProfilerSymbol sym = (IProfilerSymbol)other;
			if(!sym.getBinarySymbol().equals(getBinarySymbol())) return false;
			if(!sym.getLoadAddress().equals(getLoadAddress())) return false;
			return true;
		}
		return false;
	}
}
