/*
 * Stand-in for CDT's GNUSymbol (CDT is not served): a symbol of an ELF binary whose source file
 * and lines come from this machine's addr2line (through its binary object).
 */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class GNUSymbol implements ISymbol {
	private final GNUElfBinaryObject binary;
	private final String name;
	private final int type;
	private final IAddress addr;
	private final long size;

	public GNUSymbol(GNUElfBinaryObject binary, String name, int type, IAddress addr, long size) {
		this.binary = binary;
		this.name = name;
		this.type = type;
		this.addr = addr;
		this.size = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IAddress getAddress() {
		return addr;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public IBinaryObject getBinaryObject() {
		return binary;
	}

	private Addr2line addr2line() {
		return binary.getAddr2line(true);
	}

	@Override
	public IPath getFilename() {
		Addr2line a = addr2line();
		try {
			String file = a == null ? null : a.getFileName(addr);
			return file == null || file.equals("??") ? null : new Path(file); //$NON-NLS-1$
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public int getLineNumber(long offset) {
		Addr2line a = addr2line();
		try {
			return a == null ? -1 : a.getLineNumber(addr.add(offset));
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public int getStartLine() {
		return getLineNumber(0);
	}

	@Override
	public int getEndLine() {
		return getLineNumber(size > 0 ? size - 1 : 0);
	}

	@Override
	public int compareTo(Object o) {
		// a symbol or an address (binary searches of a symbol table by address)
		return addr.compareTo(o instanceof IAddress ? (IAddress) o : ((ISymbol) o).getAddress());
	}

	@Override
	public String toString() {
		return name;
	}
}
