/*
 * Stand-in for CDT's ElfHelper (CDT is not served): groups an ELF file's symbols and dynamic
 * entries the way the IDE asks for them, on top of the plain-Java Elf reader.
 */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class ElfHelper {
	private final Elf elf;

	public ElfHelper(String file) throws IOException {
		elf = new Elf(file);
	}

	public ElfHelper(String file, long offset) throws IOException {
		elf = new Elf(file, offset);
	}

	public ElfHelper(Elf elf) {
		this.elf = elf;
	}

	public Elf getElf() {
		return elf;
	}

	private Elf.Symbol[] select(Elf.Symbol[] from, Predicate<Elf.Symbol> p) {
		List<Elf.Symbol> out = new ArrayList<>();
		for (Elf.Symbol s : from)
			if (p.test(s))
				out.add(s);
		return out.toArray(new Elf.Symbol[0]);
	}

	private static boolean defined(Elf.Symbol s) {
		int shndx = s.st_shndx & 0xffff;
		return shndx != Elf.Symbol.SHN_UNDEF && shndx != Elf.Symbol.SHN_COMMON;
	}

	private static boolean global(Elf.Symbol s) {
		return s.st_bind() == Elf.Symbol.STB_GLOBAL || s.st_bind() == Elf.Symbol.STB_WEAK;
	}

	/** Functions defined in this file (visible to others). */
	public Elf.Symbol[] getLocalFunctions() {
		return select(elf.getSymbols(), s -> s.st_type() == Elf.Symbol.STT_FUNC && defined(s) && global(s));
	}

	/** Data objects defined in this file (visible to others). */
	public Elf.Symbol[] getLocalObjects() {
		return select(elf.getSymbols(), s -> s.st_type() == Elf.Symbol.STT_OBJECT && defined(s) && global(s));
	}

	/** Functions this file takes from elsewhere. */
	public Elf.Symbol[] getExternalFunctions() {
		return select(elf.getDynamicSymbols(), s -> s.st_type() == Elf.Symbol.STT_FUNC && !defined(s));
	}

	/** Data objects this file takes from elsewhere. */
	public Elf.Symbol[] getExternalObjects() {
		return select(elf.getDynamicSymbols(), s -> s.st_type() == Elf.Symbol.STT_OBJECT && !defined(s));
	}

	public Elf.Symbol[] getCommonObjects() {
		return select(elf.getSymbols(), s -> (s.st_shndx & 0xffff) == Elf.Symbol.SHN_COMMON);
	}

	public Elf.Symbol[] getUndefined() {
		return select(elf.getSymbols(), s -> (s.st_shndx & 0xffff) == Elf.Symbol.SHN_UNDEF && !s.toString().isEmpty());
	}

	private Elf.Dynamic[] dynamic(long tag) throws IOException {
		List<Elf.Dynamic> out = new ArrayList<>();
		for (Elf.Section s : elf.getSections(Elf.Section.SHT_DYNAMIC))
			for (Elf.Dynamic d : elf.getDynamicSections(s))
				if (d.d_tag == tag)
					out.add(d);
		return out.toArray(new Elf.Dynamic[0]);
	}

	public Elf.Dynamic[] getNeeded() throws IOException {
		return dynamic(Elf.Dynamic.DT_NEEDED);
	}

	public String getSoname() throws IOException {
		Elf.Dynamic[] d = dynamic(Elf.Dynamic.DT_SONAME);
		return d.length > 0 ? d[0].toString() : ""; //$NON-NLS-1$
	}

	public void dispose() {
		elf.dispose();
	}
}
