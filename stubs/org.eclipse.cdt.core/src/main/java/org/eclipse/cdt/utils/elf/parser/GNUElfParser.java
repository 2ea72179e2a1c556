/*
 * Stand-in for CDT's GNU ELF binary parser (CDT is not served): recognises ELF files and ar
 * archives with the plain-Java Elf/AR readers; symbols come from the ELF symbol tables, source
 * lines from this machine's binutils (addr2line, c++filt). Contributed to the
 * org.eclipse.cdt.core.BinaryParser extension point as org.eclipse.cdt.core.ELF and .GNU_ELF.
 */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.CygPath;
import org.eclipse.cdt.utils.IGnuToolFactory;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.core.runtime.IPath;

public class GNUElfParser implements IBinaryParser, IGnuToolFactory {

	@Override
	public IBinaryFile getBinary(IPath path) throws IOException {
		if (path == null)
			throw new IOException("No path"); //$NON-NLS-1$
		byte[] head = new byte[8];
		try (RandomAccessFile f = new RandomAccessFile(path.toOSString(), "r")) { //$NON-NLS-1$
			if (f.read(head) < 4)
				throw new IOException("Not an ELF or archive file: " + path); //$NON-NLS-1$
		}
		if (head[0] == '!' && new String(head, "ISO-8859-1").equals("!<arch>\n")) //$NON-NLS-1$ //$NON-NLS-2$
			return createBinaryArchive(path);
		if (head[0] != 0x7f || head[1] != 'E' || head[2] != 'L' || head[3] != 'F')
			throw new IOException("Not an ELF or archive file: " + path); //$NON-NLS-1$
		Elf elf = new Elf(path.toOSString());
		try {
			switch (elf.getAttributes().getType()) {
			case Elf.Attribute.ELF_TYPE_EXE:
				return createBinaryExecutable(path);
			case Elf.Attribute.ELF_TYPE_SHLIB:
				return createBinaryShared(path);
			case Elf.Attribute.ELF_TYPE_CORE:
				return createBinaryCore(path);
			default:
				return createBinaryObject(path);
			}
		} finally {
			elf.dispose();
		}
	}

	protected IBinaryObject createBinaryObject(IPath path) throws IOException {
		return new GNUElfBinaryObject(this, path, IBinaryFile.OBJECT);
	}

	protected IBinaryExecutable createBinaryExecutable(IPath path) throws IOException {
		return new GNUElfBinaryExecutable(this, path, IBinaryFile.EXECUTABLE);
	}

	protected IBinaryShared createBinaryShared(IPath path) throws IOException {
		return new GNUElfBinaryShared(this, path);
	}

	protected IBinaryObject createBinaryCore(IPath path) throws IOException {
		return new GNUElfBinaryObject(this, path, IBinaryFile.CORE);
	}

	protected IBinaryArchive createBinaryArchive(IPath path) throws IOException {
		return new GNUElfBinaryArchive(this, path);
	}

	@Override
	public String getFormat() {
		return "ELF"; //$NON-NLS-1$
	}

	/**
	 * Always starts the addr2line found on the PATH, as getCPPFilt does with c++filt; CDT's GNU
	 * ELF parser takes these commands from the parser's settings instead.
	 */
	@Override
	public Addr2line getAddr2line(IPath path) {
		try {
			return new Addr2line(path.toOSString());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public CPPFilt getCPPFilt() {
		try {
			return new CPPFilt();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public CygPath getCygPath() {
		try {
			return new CygPath();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? (T) this : null;
	}
}
