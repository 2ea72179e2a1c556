/*
 * Stand-in for CDT's ELF reader (CDT is not served): reads ELF headers, sections, symbols, program
 * headers and the dynamic section of a file (or of an archive member at an offset) in plain Java.
 */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.core.IAddressFactory;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.Addr32Factory;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.cdt.utils.Addr64Factory;

public class Elf {
	private final String file;
	private final long base;
	private ByteBuffer data;
	private ELFhdr ehdr;
	private Section[] sections;
	private Symbol[] symbols;
	private Symbol[] dynamicSymbols;

	public class ELFhdr {
		public static final int ELFCLASS32 = 1;
		public static final int ELFCLASS64 = 2;
		public static final int ELFDATA2LSB = 1;
		public static final int ELFDATA2MSB = 2;
		public static final int ET_NONE = 0;
		public static final int ET_REL = 1;
		public static final int ET_EXEC = 2;
		public static final int ET_DYN = 3;
		public static final int ET_CORE = 4;
		public static final int EM_386 = 3;
		public static final int EM_MIPS = 8;
		public static final int EM_PPC = 20;
		public static final int EM_PPC64 = 21;
		public static final int EM_ARM = 40;
		public static final int EM_SH = 42;
		public static final int EM_X86_64 = 62;
		public static final int EM_AARCH64 = 183;

		public byte[] e_ident = new byte[16];
		public short e_type;
		public short e_machine;
		public long e_version;
		public IAddress e_entry;
		public long e_phoff;
		public long e_shoff;
		public long e_flags;
		public short e_ehsize;
		public short e_phentsize;
		public short e_phnum;
		public short e_shentsize;
		public short e_shnum;
		public short e_shstrndx;

		ELFhdr() throws IOException {
			if (data.limit() < 52 || data.get(0) != 0x7f || data.get(1) != 'E' || data.get(2) != 'L' || data.get(3) != 'F')
				throw new IOException("Not ELF data: " + file); //$NON-NLS-1$
			data.get(0, e_ident);
			data.order(e_ident[5] == ELFDATA2MSB ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
			e_type = data.getShort(16);
			e_machine = data.getShort(18);
			e_version = data.getInt(20) & 0xffffffffL;
			if (is64()) {
				e_entry = new Addr64(java.math.BigInteger.valueOf(data.getLong(24)));
				e_phoff = data.getLong(32);
				e_shoff = data.getLong(40);
				e_flags = data.getInt(48) & 0xffffffffL;
				readSizes(52);
			} else {
				e_entry = new Addr32(data.getInt(24));
				e_phoff = data.getInt(28) & 0xffffffffL;
				e_shoff = data.getInt(32) & 0xffffffffL;
				e_flags = data.getInt(36) & 0xffffffffL;
				readSizes(40);
			}
		}

		private void readSizes(int at) {
			e_ehsize = data.getShort(at);
			e_phentsize = data.getShort(at + 2);
			e_phnum = data.getShort(at + 4);
			e_shentsize = data.getShort(at + 6);
			e_shnum = data.getShort(at + 8);
			e_shstrndx = data.getShort(at + 10);
		}

		boolean is64() {
			return e_ident[4] == ELFCLASS64;
		}
	}

	public class Section {
		public static final int SHT_NULL = 0;
		public static final int SHT_PROGBITS = 1;
		public static final int SHT_SYMTAB = 2;
		public static final int SHT_STRTAB = 3;
		public static final int SHT_NOBITS = 8;
		public static final int SHT_DYNAMIC = 6;
		public static final int SHT_DYNSYM = 11;

		public long sh_name;
		public long sh_type;
		public long sh_flags;
		public IAddress sh_addr;
		public long sh_offset;
		public long sh_size;
		public long sh_link;
		public long sh_info;
		public long sh_addralign;
		public long sh_entsize;
		private String name;

		public byte[] loadSectionData() throws IOException {
			if (sh_type == SHT_NOBITS)
				return new byte[0];
			if (sh_offset + sh_size > data.limit())
				throw new IOException("Section outside the file: " + this); //$NON-NLS-1$
			byte[] out = new byte[(int) sh_size];
			data.get((int) sh_offset, out);
			return out;
		}

		@Override
		public String toString() {
			if (name == null) {
				Section[] all = sections;
				int strndx = ehdr.e_shstrndx & 0xffff;
				name = all != null && strndx < all.length ? string(all[strndx], sh_name) : ""; //$NON-NLS-1$
			}
			return name;
		}
	}

	public class Symbol implements Comparable<Object> {
		public static final int STB_LOCAL = 0;
		public static final int STB_GLOBAL = 1;
		public static final int STB_WEAK = 2;
		public static final int STT_NOTYPE = 0;
		public static final int STT_OBJECT = 1;
		public static final int STT_FUNC = 2;
		public static final int STT_SECTION = 3;
		public static final int STT_FILE = 4;
		public static final int SHN_UNDEF = 0;
		public static final int SHN_ABS = 0xfff1;
		public static final int SHN_COMMON = 0xfff2;

		public long st_name;
		public IAddress st_value;
		public long st_size;
		public short st_info;
		public short st_other;
		public short st_shndx;
		String name = ""; //$NON-NLS-1$

		public int st_type() {
			return st_info & 0xf;
		}

		public int st_bind() {
			return (st_info >> 4) & 0xf;
		}

		@Override
		public int compareTo(Object o) {
			return st_value.compareTo(((Symbol) o).st_value);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public class PHdr {
		public static final int PT_NULL = 0;
		public static final int PT_LOAD = 1;
		public static final int PT_DYNAMIC = 2;
		public static final int PT_INTERP = 3;
		public static final int PF_X = 1;
		public static final int PF_W = 2;
		public static final int PF_R = 4;

		public long p_type;
		public long p_offset;
		public IAddress p_vaddr;
		public IAddress p_paddr;
		public long p_filesz;
		public long p_memsz;
		public long p_flags;
		public long p_align;
	}

	public class Dynamic {
		public static final int DT_NULL = 0;
		public static final int DT_NEEDED = 1;
		public static final int DT_SONAME = 14;
		public static final int DT_RPATH = 15;
		public static final int DT_RUNPATH = 29;

		public long d_tag;
		public long d_val;
		private final Section strtab;

		Dynamic(Section strtab) {
			this.strtab = strtab;
		}

		@Override
		public String toString() {
			return d_tag == DT_NEEDED || d_tag == DT_SONAME || d_tag == DT_RPATH || d_tag == DT_RUNPATH
					? string(strtab, d_val) : Long.toString(d_val);
		}
	}

	public class Attribute {
		public static final int ELF_TYPE_EXE = 1;
		public static final int ELF_TYPE_SHLIB = 2;
		public static final int ELF_TYPE_OBJ = 3;
		public static final int ELF_TYPE_CORE = 4;

		public String getCPU() {
			switch (ehdr.e_machine) {
			case ELFhdr.EM_386: return "x86"; //$NON-NLS-1$
			case ELFhdr.EM_X86_64: return "x86_64"; //$NON-NLS-1$
			case ELFhdr.EM_ARM: return "arm"; //$NON-NLS-1$
			case ELFhdr.EM_AARCH64: return "aarch64"; //$NON-NLS-1$
			case ELFhdr.EM_PPC: return "ppc"; //$NON-NLS-1$
			case ELFhdr.EM_PPC64: return "ppc64"; //$NON-NLS-1$
			case ELFhdr.EM_SH: return "sh"; //$NON-NLS-1$
			case ELFhdr.EM_MIPS: return "mips"; //$NON-NLS-1$
			default: return "none"; //$NON-NLS-1$
			}
		}

		public int getType() {
			switch (ehdr.e_type) {
			case ELFhdr.ET_EXEC: return ELF_TYPE_EXE;
			case ELFhdr.ET_DYN: return isPie() ? ELF_TYPE_EXE : ELF_TYPE_SHLIB;
			case ELFhdr.ET_CORE: return ELF_TYPE_CORE;
			default: return ELF_TYPE_OBJ;
			}
		}

		/** A position-independent executable: a dynamic object asking for a program interpreter. */
		private boolean isPie() {
			try {
				for (PHdr p : getPHdrs())
					if (p.p_type == PHdr.PT_INTERP)
						return true;
			} catch (IOException e) {
				// no program headers: a shared library
			}
			return false;
		}

		public boolean hasDebug() {
			try {
				for (Section s : getSections())
					if (s.toString().startsWith(".debug") || s.toString().equals(".stab")) //$NON-NLS-1$ //$NON-NLS-2$
						return true;
			} catch (IOException e) {
				// no sections: no debug
			}
			return false;
		}

		public boolean isLittleEndian() {
			return ehdr.e_ident[5] == ELFhdr.ELFDATA2LSB;
		}

		public int getWidth() {
			return ehdr.is64() ? 64 : 32;
		}

		public IAddressFactory getAddressFactory() {
			return ehdr.is64() ? new Addr64Factory() : new Addr32Factory();
		}
	}

	public Elf(String file) throws IOException {
		this(file, 0);
	}

	/**
	 * CDT's Elf reads from the file as it needs data. This stub copies everything from offset to
	 * the end of the file into one array up front. A file whose remainder after offset is longer
	 * than Integer.MAX_VALUE therefore fails here with IOException.
	 */
	public Elf(String file, long offset) throws IOException {
		this.file = file;
		this.base = offset;
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) { //$NON-NLS-1$
			long len = f.length() - offset;
			if (len < 0 || len > Integer.MAX_VALUE)
				throw new IOException("Cannot read ELF data: " + file); //$NON-NLS-1$
			byte[] b = new byte[(int) len];
			f.seek(offset);
			f.readFully(b);
			data = ByteBuffer.wrap(b);
		}
		ehdr = new ELFhdr();
	}

	public static Attribute getAttributes(String file) throws IOException {
		Elf elf = new Elf(file);
		Attribute attr = elf.getAttributes();
		elf.getSections();
		return attr;
	}

	public Attribute getAttributes() {
		return new Attribute();
	}

	public ELFhdr getELFhdr() throws IOException {
		return ehdr;
	}

	public String getFilename() {
		return file;
	}

	public long getOffset() {
		return base;
	}

	public Section[] getSections() throws IOException {
		if (sections == null) {
			int n = ehdr.e_shnum & 0xffff;
			int size = ehdr.e_shentsize & 0xffff;
			if (ehdr.e_shoff == 0 || ehdr.e_shoff + (long) n * size > data.limit())
				n = 0;
			Section[] out = new Section[n];
			for (int i = 0; i < n; i++) {
				int at = (int) (ehdr.e_shoff + (long) i * size);
				Section s = new Section();
				s.sh_name = u32(at);
				s.sh_type = u32(at + 4);
				if (ehdr.is64()) {
					s.sh_flags = data.getLong(at + 8);
					s.sh_addr = new Addr64(java.math.BigInteger.valueOf(data.getLong(at + 16)));
					s.sh_offset = data.getLong(at + 24);
					s.sh_size = data.getLong(at + 32);
					s.sh_link = u32(at + 40);
					s.sh_info = u32(at + 44);
					s.sh_addralign = data.getLong(at + 48);
					s.sh_entsize = data.getLong(at + 56);
				} else {
					s.sh_flags = u32(at + 8);
					s.sh_addr = new Addr32(u32(at + 12));
					s.sh_offset = u32(at + 16);
					s.sh_size = u32(at + 20);
					s.sh_link = u32(at + 24);
					s.sh_info = u32(at + 28);
					s.sh_addralign = u32(at + 32);
					s.sh_entsize = u32(at + 36);
				}
				out[i] = s;
			}
			sections = out;
		}
		return sections;
	}

	public Section[] getSections(int type) throws IOException {
		List<Section> out = new ArrayList<>();
		for (Section s : getSections())
			if (s.sh_type == type)
				out.add(s);
		return out.toArray(new Section[0]);
	}

	public Section getSectionByName(String name) throws IOException {
		for (Section s : getSections())
			if (s.toString().equals(name))
				return s;
		return null;
	}

	public void loadSymbols() throws IOException {
		if (symbols == null) {
			symbols = readSymbols(Section.SHT_SYMTAB);
			dynamicSymbols = readSymbols(Section.SHT_DYNSYM);
			if (symbols.length == 0)
				symbols = dynamicSymbols;
		}
	}

	/**
	 * This stub loads the symbol tables on the first call and gives empty arrays if reading them
	 * fails. CDT's Elf instead returns whatever loadSymbols has already stored, which is null
	 * until loadSymbols has been called.
	 */
	public Symbol[] getSymbols() {
		ensureSymbols();
		return symbols;
	}

	public Symbol[] getDynamicSymbols() {
		ensureSymbols();
		return dynamicSymbols;
	}

	private void ensureSymbols() {
		try {
			loadSymbols();
		} catch (IOException e) {
			symbols = dynamicSymbols = new Symbol[0];
		}
	}

	private Symbol[] readSymbols(int type) throws IOException {
		List<Symbol> out = new ArrayList<>();
		Section[] all = getSections();
		for (Section s : getSections(type)) {
			Section strtab = s.sh_link < all.length ? all[(int) s.sh_link] : null;
			int entsize = ehdr.is64() ? 24 : 16;
			long count = s.sh_size / entsize;
			for (long i = 1; i < count; i++) {
				int at = (int) (s.sh_offset + i * entsize);
				if (at + entsize > data.limit())
					break;
				Symbol sym = new Symbol();
				sym.st_name = u32(at);
				if (ehdr.is64()) {
					sym.st_info = (short) (data.get(at + 4) & 0xff);
					sym.st_other = (short) (data.get(at + 5) & 0xff);
					sym.st_shndx = data.getShort(at + 6);
					sym.st_value = new Addr64(java.math.BigInteger.valueOf(data.getLong(at + 8)));
					sym.st_size = data.getLong(at + 16);
				} else {
					sym.st_value = new Addr32(u32(at + 4));
					sym.st_size = u32(at + 8);
					sym.st_info = (short) (data.get(at + 12) & 0xff);
					sym.st_other = (short) (data.get(at + 13) & 0xff);
					sym.st_shndx = data.getShort(at + 14);
				}
				sym.name = string(strtab, sym.st_name);
				out.add(sym);
			}
		}
		Symbol[] result = out.toArray(new Symbol[0]);
		Arrays.sort(result);
		return result;
	}

	public PHdr[] getPHdrs() throws IOException {
		int n = ehdr.e_phnum & 0xffff;
		int size = ehdr.e_phentsize & 0xffff;
		if (ehdr.e_phoff == 0 || ehdr.e_phoff + (long) n * size > data.limit())
			return new PHdr[0];
		PHdr[] out = new PHdr[n];
		for (int i = 0; i < n; i++) {
			int at = (int) (ehdr.e_phoff + (long) i * size);
			PHdr p = new PHdr();
			p.p_type = u32(at);
			if (ehdr.is64()) {
				p.p_flags = u32(at + 4);
				p.p_offset = data.getLong(at + 8);
				p.p_vaddr = new Addr64(java.math.BigInteger.valueOf(data.getLong(at + 16)));
				p.p_paddr = new Addr64(java.math.BigInteger.valueOf(data.getLong(at + 24)));
				p.p_filesz = data.getLong(at + 32);
				p.p_memsz = data.getLong(at + 40);
				p.p_align = data.getLong(at + 48);
			} else {
				p.p_offset = u32(at + 4);
				p.p_vaddr = new Addr32(u32(at + 8));
				p.p_paddr = new Addr32(u32(at + 12));
				p.p_filesz = u32(at + 16);
				p.p_memsz = u32(at + 20);
				p.p_flags = u32(at + 24);
				p.p_align = u32(at + 28);
			}
			out[i] = p;
		}
		return out;
	}

	public Dynamic[] getDynamicSections(Section section) throws IOException {
		Section[] all = getSections();
		Section strtab = section.sh_link < all.length ? all[(int) section.sh_link] : null;
		int entsize = ehdr.is64() ? 16 : 8;
		List<Dynamic> out = new ArrayList<>();
		for (long i = 0; i < section.sh_size / entsize; i++) {
			int at = (int) (section.sh_offset + i * entsize);
			Dynamic d = new Dynamic(strtab);
			d.d_tag = ehdr.is64() ? data.getLong(at) : data.getInt(at);
			d.d_val = ehdr.is64() ? data.getLong(at + 8) : u32(at + 4);
			if (d.d_tag == Dynamic.DT_NULL)
				break;
			out.add(d);
		}
		return out.toArray(new Dynamic[0]);
	}

	public void dispose() {
		data = ByteBuffer.allocate(0);
	}

	private long u32(int at) {
		return data.getInt(at) & 0xffffffffL;
	}

	String string(Section strtab, long index) {
		if (strtab == null || index >= strtab.sh_size)
			return ""; //$NON-NLS-1$
		int start = (int) (strtab.sh_offset + index);
		int end = start;
		while (end < data.limit() && data.get(end) != 0)
			end++;
		byte[] b = new byte[end - start];
		data.get(start, b);
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
