/*
 * Stand-in for CDT's ELF reader (CDT is not served): reads the ELF header of a file in plain Java.
 */
package org.eclipse.cdt.utils.elf;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf {
	private final String file;
	private ELFhdr ehdr;

	public class ELFhdr {
		public static final int ELFCLASS64 = 2;
		public static final int ELFDATA2LSB = 1;

		public byte[] e_ident = new byte[16];
		public short e_type;
		public short e_machine;
		public long e_version;
		public long e_entry;
		public long e_flags;

		ELFhdr(byte[] head) throws IOException {
			if (head.length < 52 || head[0] != 0x7f || head[1] != 'E' || head[2] != 'L' || head[3] != 'F')
				throw new IOException("Not ELF data: " + file); //$NON-NLS-1$
			System.arraycopy(head, 0, e_ident, 0, 16);
			ByteBuffer b = ByteBuffer.wrap(head).order(e_ident[5] == ELFDATA2LSB ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
			e_type = b.getShort(16);
			e_machine = b.getShort(18);
			e_version = b.getInt(20) & 0xffffffffL;
			boolean is64 = e_ident[4] == ELFCLASS64;
			e_entry = is64 ? b.getLong(24) : b.getInt(24) & 0xffffffffL;
			e_flags = (is64 ? b.getInt(48) : b.getInt(36)) & 0xffffffffL;
		}
	}

	public Elf(String file) throws IOException {
		this.file = file;
		getELFhdr();
	}

	public ELFhdr getELFhdr() throws IOException {
		if (ehdr == null) {
			try (RandomAccessFile f = new RandomAccessFile(file, "r")) { //$NON-NLS-1$
				byte[] head = new byte[(int) Math.min(64, f.length())];
				f.readFully(head);
				ehdr = new ELFhdr(head);
			}
		}
		return ehdr;
	}

	public String getFilename() {
		return file;
	}
}
