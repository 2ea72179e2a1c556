/*
 * Stand-in for CDT's GNUElfBinaryObject (CDT is not served): an ELF file (or archive member) read
 * with the plain-Java Elf reader; its addr2line / c++filt helpers run this machine's binutils.
 */
package org.eclipse.cdt.utils.elf.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.IBinaryParser.ISymbol;
import org.eclipse.cdt.utils.Addr2line;
import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.CPPFilt;
import org.eclipse.cdt.utils.CygPath;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class GNUElfBinaryObject implements IBinaryObject {
	private final IBinaryParser parser;
	private final IPath path;
	private final int type;
	private final long offset;
	private final String memberName;
	private Elf.Attribute attributes;
	private ISymbol[] symbols;
	private String[] needed;
	private String soname;
	private Addr2line addr2line;
	private CPPFilt cppfilt;
	private CygPath cygpath;

	public GNUElfBinaryObject(IBinaryParser parser, IPath path, int type) {
		this(parser, path, type, 0, null);
	}

	/** An object inside an archive, at the given offset. */
	public GNUElfBinaryObject(IBinaryParser parser, IPath path, int type, long offset, String memberName) {
		this.parser = parser;
		this.path = path;
		this.type = type;
		this.offset = offset;
		this.memberName = memberName;
	}

	public IBinaryParser getBinaryParser() {
		return parser;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getName() {
		return memberName != null ? memberName : path.lastSegment();
	}

	private synchronized void load() {
		if (attributes != null)
			return;
		List<ISymbol> list = new ArrayList<>();
		try {
			Elf elf = new Elf(path.toOSString(), offset);
			attributes = elf.getAttributes();
			attributes.hasDebug();
			addSymbols(elf.getSymbols(), list);
			ElfHelper helper = new ElfHelper(elf);
			List<String> libs = new ArrayList<>();
			for (Elf.Dynamic d : helper.getNeeded())
				libs.add(d.toString());
			needed = libs.toArray(new String[0]);
			soname = helper.getSoname();
			elf.dispose();
		} catch (IOException e) {
			needed = new String[0];
			soname = ""; //$NON-NLS-1$
		}
		Collections.sort(list);
		symbols = list.toArray(new ISymbol[0]);
	}

	/** Turns the file's function and data symbols into model symbols. */
	protected void addSymbols(Elf.Symbol[] array, List<ISymbol> list) {
		for (Elf.Symbol s : array) {
			int t = s.st_type();
			if ((t != Elf.Symbol.STT_FUNC && t != Elf.Symbol.STT_OBJECT) || (s.st_shndx & 0xffff) == Elf.Symbol.SHN_UNDEF || s.toString().isEmpty())
				continue;
			list.add(new GNUSymbol(this, s.toString(), t == Elf.Symbol.STT_FUNC ? ISymbol.FUNCTION : ISymbol.VARIABLE, s.st_value, s.st_size));
		}
	}

	private Elf.Attribute attributes() {
		load();
		return attributes;
	}

	@Override
	public String getCPU() {
		return attributes() == null ? "" : attributes.getCPU(); //$NON-NLS-1$
	}

	@Override
	public boolean isLittleEndian() {
		return attributes() != null && attributes.isLittleEndian();
	}

	@Override
	public boolean hasDebug() {
		return attributes() != null && attributes.hasDebug();
	}

	@Override
	public IAddressFactory getAddressFactory() {
		return attributes() == null ? new Addr32Factory() : attributes.getAddressFactory();
	}

	@Override
	public ISymbol[] getSymbols() {
		load();
		return symbols;
	}

	@Override
	public ISymbol getSymbol(IAddress addr) {
		ISymbol[] syms = getSymbols();
		int lo = 0;
		int hi = syms.length - 1;
		ISymbol found = null;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (syms[mid].getAddress().compareTo(addr) <= 0) {
				found = syms[mid];
				lo = mid + 1;
			} else {
				hi = mid - 1;
			}
		}
		if (found != null && found.getSize() > 0 && found.getAddress().distanceTo(addr).longValue() >= found.getSize())
			return null;
		return found;
	}

	public String[] getNeededSharedLibs() {
		load();
		return needed;
	}

	public String getSoName() {
		load();
		return soname;
	}

	/**
	 * With autodisposing, the Addr2line (and the CPPFilt below) is made once and then kept for the
	 * object's whole life, whereas CDT's own object disposes it again after a spell without use.
	 * Both branches here build the tool directly with its default command, instead of asking the
	 * parser's tool factory for it.
	 */
	public synchronized Addr2line getAddr2line(boolean autodisposing) {
		try {
			if (!autodisposing)
				return new Addr2line(path.toOSString());
			if (addr2line == null)
				addr2line = new Addr2line(path.toOSString());
			return addr2line;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized CPPFilt getCPPFilt(boolean autodisposing) {
		try {
			if (!autodisposing)
				return new CPPFilt();
			if (cppfilt == null)
				cppfilt = new CPPFilt();
			return cppfilt;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized CygPath getCygPath(boolean autodisposing) {
		try {
			if (!autodisposing || cygpath == null)
				cygpath = new CygPath();
			return cygpath;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return (T) this;
		if (adapter == IFile.class || adapter == org.eclipse.core.resources.IResource.class)
			return (T) ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		if (adapter == Elf.class && offset == 0) {
			try {
				return (T) new Elf(path.toOSString());
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}
}
