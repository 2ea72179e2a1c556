/*
 * Resolves addresses to symbols within one binary described by an ICodeMapping. Callers must run
 * loadSymbols first, since address lookups return null until hasSymbols becomes true. A lookup
 * removes the mapping's relocation offset to get the binary's own address, binary-searches the
 * loaded symbols, and wraps the hit in a CodeSymbol that adds the offset back. A null mapping
 * gives a placeholder that contains no address and finds no symbol.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import java.math.BigInteger;
import java.util.Arrays;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;

public class BinaryComponent extends PlatformObject implements IBinaryComponent,
		IAddressResolver {

	private ICodeMapping codeMapping;

	private boolean bHasSymbols;

	private boolean bSymbolsLoaded;
	private boolean bSymbolsLoading;

	private ISymbol[] fSyms;

	protected BinaryComponent(ICodeMapping mmap) {
		this.codeMapping = mmap;
	}

	/**
	 * Accepts vma when, after the relocation offset is removed, it lies in the half-open range
	 * from the mapping address over its size; with address 0x1000, size 0x500 and offset 0x8000,
	 * 0x9200 maps to distance 0x200 and is accepted, while 0x9500 maps to 0x500 and is rejected.
	 */
	protected boolean isInComponent(IAddress vma) {
		if (codeMapping == null)
			return false;
		BigInteger distance = codeMapping.getAddress().distanceTo(
				vma.add(-codeMapping.getRelocationOffset()));
		if (distance.signum() >= 0 && distance.compareTo(BigInteger.valueOf(codeMapping.getSize())) < 0)
			return true;
		return false;
	}

	public String getName() {
		return codeMapping != null ? codeMapping.getName() : "Unknown";
	}

	public String toString() {
		return getName();
	}

	public int getType() {
		if (codeMapping == null)
			return 0;
		int codeType = codeMapping.getType();
		if (codeType == ICodeMapping.TYPE_EXECUTABLE)
			return COMPONENT_EXE;
		else if (codeType == ICodeMapping.TYPE_LIBRARY)
			return COMPONENT_LIBRARY;
		else
			return COMPONENT_UNKNOWN;
	}

	public boolean isCodeInSync() {
		return codeMapping != null ? codeMapping.codeInSync() : true;
	}

	public ICodeSymbol findSymbol(long ip) {
		Long laddr = new Long(ip);
		return findSymbol(laddr);
	}

	public ICodeSymbol findSymbol(Long laddr) {
		if (codeMapping == null)
			return null;
		// The long becomes a base-16 string that the binary's own address factory parses into an
		// IAddress.
		IAddress addr = codeMapping.getBinary().getAddressFactory()
				.createAddress(Long.toString(laddr.longValue(), 16), 16);
		return findSymbol(addr);
	}

	public ICodeSymbol findSymbol(IAddress vma) {
		if (codeMapping != null && codeMapping.getBinary() != null && hasSymbols()) {

			IAddress addr = vma.add(-codeMapping.getRelocationOffset());

			ISymbol symbol = findBinSymbol(addr);
			return symbol != null ? new CodeSymbol(symbol, codeMapping.getRelocationOffset()) : null;
		} else {
			return null;
		}
	}

	protected void loadSymbols() {
		if (codeMapping != null) {
			bSymbolsLoading = true;
			IBinaryExecutable binary = codeMapping.getBinary();

			if (binary != null) {
				fSyms = binary.getSymbols();
				if (fSyms.length > 0)
					bHasSymbols = true;
			}
		}

		bSymbolsLoaded = true;
		bSymbolsLoading = false;
	}

	public IPath getSymbolsFile() {

		if (codeMapping != null && codeMapping.getBinary() != null)
			return codeMapping.getBinary().getPath();
		else
			return null;
	}

	public boolean hasSymbols() {
		return bHasSymbols;
	}

	public boolean hasSymbolsLoaded() {
		return bSymbolsLoaded;
	}

	public boolean loadingSymbols() {
		return bSymbolsLoading;
	}

	/*
	 * Find symbol based on name
	 */
	public ICodeSymbol findSymbol(String name) {
		if (fSyms == null)
			return null;
		for (int i = 0; i < fSyms.length; i++) {
			ISymbol s = fSyms[i];
			if (s.getName().equals(name))
				return s != null ? new CodeSymbol(s, codeMapping.getRelocationOffset()) : null;
		}
		return null;
	}

	private ISymbol findBinSymbol(IAddress addr) {
		ISymbol symbol = null;
		int insertion;

		// Relies on fSyms being sorted by address and on its elements comparing against an
		// IAddress. A result of -1 means the address precedes every symbol. Otherwise the
		// preceding symbol is taken, and it is dropped only when it has a positive size that ends
		// at or before the address. With symbols at 0x100 and 0x200, 0x250 gives -3, then index 1,
		// which is the 0x200 symbol; it is kept unless its size is 0x50 or less, and a zero size
		// always keeps it.
		insertion = Arrays.binarySearch(fSyms, addr);
		if (insertion >= 0)
			symbol = fSyms[insertion];
		else {
			if (insertion == -1)
				return null;

			// Take the closest preceding symbol if the address falls within its size
			insertion = -insertion - 1;
			if (insertion > 0 && insertion <= fSyms.length) {
				symbol = fSyms[insertion - 1];
				long size = symbol.getSize();
				if (size > 0) {
					if (addr.compareTo(symbol.getAddress().add(size)) >= 0)
						symbol = null;
				}
			}
		}
		return symbol;
	}

	public ICodeMapping getCodeMapping() {
		return codeMapping;
	}

}
