/*
 * Wraps a binary symbol together with its load address, which the constructor computes as the
 * symbol's own address plus the relocation offset. Name, size, file and line queries go straight
 * to the wrapped symbol.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.core.runtime.IPath;

public class CodeSymbol implements ICodeSymbol {

	private final ISymbol symbol;
	private final IAddress loadAddress;

	public CodeSymbol (ISymbol symbol, long relocOffset) {
		this.symbol = symbol;
		this.loadAddress = symbol.getAddress().add(relocOffset);
	}
	
	public String getName() {
		return symbol.getName();
	}

	public IAddress getLoadAddress() {
		return loadAddress;
	}

	public long getSize() {
		return symbol.getSize();
	}

	public IPath getFilename() {
		return symbol.getFilename();
	}

	public String getFilenameStr() {
		IPath path = symbol.getFilename();
		if (path != null)
			return path.makeAbsolute().toPortableString();
		return null;
	}

	public int getLineNumber(long offset) {
		return symbol.getLineNumber(offset);
	}

	public int getStartLine() {
		return symbol.getStartLine();
	}

	public int hashCode() {
		return loadAddress.hashCode() ^ symbol.getAddress().hashCode();
	}

	/**
	 * Equality needs both the same wrapped symbol and the same load address, so one symbol loaded
	 * under two relocations gives two unequal CodeSymbols.
	 */
	public boolean equals (Object other) {
		if (other == this)
			return true;
		
		if (other instanceof CodeSymbol) {
			CodeSymbol sym = (CodeSymbol)other;
			if (!symbol.equals(sym.symbol))
				return false;
			if (!sym.getLoadAddress().equals(getLoadAddress()))
				return false;
			return true;
		}
		
		return false;
	}


	public String getBinaryName() {
		return symbol.getBinaryObject().getName();
	}

	/**
	 * isComplete and isEmpty are not opposites: a symbol that has only some of file, name and
	 * start line set is neither.
	 */
	public boolean isComplete() {
		if (getFilename() != null && getName() != null && getStartLine() >= 0)
			return true;
		return false;
	}

	public boolean isEmpty() {
		if (getFilename() == null && getName() == null && getStartLine() < 0)
			return true;
		return false;
	}


}
