/*
 * Stand-in for CDT's binary parser interface (CDT is not served): only the members the IDE calls.
 */
package org.eclipse.cdt.core;

import java.io.IOException;

import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.elf.Elf;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface IBinaryParser extends IAdaptable {

	interface IBinaryFile extends IAdaptable {
		int OBJECT = 0x1;
		int EXECUTABLE = 0x02;
		int SHARED = 0x04;
		int ARCHIVE = 0x08;
		int CORE = 0x10;

		/** The binary's file (none for a binary not read from a file). */
		default IPath getPath() {
			// A binary that does not override getPath has no path here, so getName gives null; in
			// CDT getPath is abstract.
			return null;
		}

		int getType();
	}

	interface IBinaryArchive extends IBinaryFile {
		IBinaryObject[] getObjects();
	}

	/** The defaults read the ELF file the binary adapts to; the parser's binaries read it themselves. */
	interface IBinaryObject extends IBinaryFile {
		default String getName() {
			return getPath() == null ? null : getPath().lastSegment();
		}

		String getCPU();

		/**
		 * In CDT these IBinaryObject methods are abstract; in this stub, a binary without an Elf
		 * adapter reports little-endian, no debug info, no symbols and 32-bit addresses.
		 */
		default boolean isLittleEndian() {
			Elf.Attribute a = elfAttributes(this);
			return a == null || a.isLittleEndian();
		}

		default boolean hasDebug() {
			Elf.Attribute a = elfAttributes(this);
			return a != null && a.hasDebug();
		}

		default ISymbol[] getSymbols() {
			return new ISymbol[0];
		}

		default ISymbol getSymbol(IAddress addr) {
			ISymbol best = null;
			for (ISymbol s : getSymbols())
				if (s.getAddress().compareTo(addr) <= 0 && (best == null || s.getAddress().compareTo(best.getAddress()) > 0))
					best = s;
			return best;
		}

		default IAddressFactory getAddressFactory() {
			Elf.Attribute a = elfAttributes(this);
			return a == null ? new Addr32Factory() : a.getAddressFactory();
		}

		private static Elf.Attribute elfAttributes(IBinaryObject o) {
			Elf elf = o.getAdapter(Elf.class);
			return elf == null ? null : elf.getAttributes();
		}
	}

	interface IBinaryExecutable extends IBinaryObject {
		String[] getNeededSharedLibs();
	}

	interface IBinaryShared extends IBinaryExecutable {
		String getSoName();
	}

	interface ISymbol extends Comparable<Object> {
		int FUNCTION = 0x01;
		int VARIABLE = 0x02;

		String getName();

		IAddress getAddress();

		long getSize();

		int getType();

		IPath getFilename();

		int getStartLine();

		int getEndLine();

		int getLineNumber(long offset);

		IBinaryObject getBinaryObject();
	}

	IBinaryFile getBinary(IPath path) throws IOException;

	String getFormat();
}
