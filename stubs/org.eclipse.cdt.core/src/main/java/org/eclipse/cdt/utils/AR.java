/*
 * Stand-in for CDT's AR archive reader (CDT is not served): lists and extracts the members of a
 * Unix "ar" archive (GNU long-name table included) in plain Java.
 */
package org.eclipse.cdt.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AR {
	private static final String MAGIC = "!<arch>\n"; //$NON-NLS-1$
	private final String filename;
	private RandomAccessFile file;
	private ARHeader[] headers;

	public class ARHeader {
		private final String name;
		private final long dataOffset;
		private final long size;

		ARHeader(String name, long dataOffset, long size) {
			this.name = name;
			this.dataOffset = dataOffset;
			this.size = size;
		}

		public String getObjectName() {
			return name;
		}

		public String getArchiveName() {
			return filename;
		}

		public long getObjectDataOffset() {
			return dataOffset;
		}

		public long getSize() {
			return size;
		}

		public byte[] getObjectData() throws IOException {
			byte[] b = new byte[(int) size];
			synchronized (AR.this) {
				open().seek(dataOffset);
				file.readFully(b);
			}
			return b;
		}
	}

	public AR(String filename) throws IOException {
		this.filename = filename;
		byte[] magic = new byte[MAGIC.length()];
		open().readFully(magic);
		if (!MAGIC.equals(new String(magic, StandardCharsets.ISO_8859_1)))
			throw new IOException("Not an archive: " + filename); //$NON-NLS-1$
	}

	private RandomAccessFile open() throws IOException {
		if (file == null)
			file = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
		return file;
	}

	public synchronized ARHeader[] getHeaders() throws IOException {
		if (headers == null) {
			List<ARHeader> out = new ArrayList<>();
			byte[] longNames = null;
			long pos = MAGIC.length();
			byte[] hdr = new byte[60];
			RandomAccessFile f = open();
			while (pos + 60 <= f.length()) {
				f.seek(pos);
				f.readFully(hdr);
				String h = new String(hdr, StandardCharsets.ISO_8859_1);
				String name = h.substring(0, 16).trim();
				long size = Long.parseLong(h.substring(48, 58).trim());
				long data = pos + 60;
				if (name.equals("//")) { //$NON-NLS-1$
					longNames = new byte[(int) size];
					f.readFully(longNames);
				} else if (!name.equals("/") && !name.startsWith("__.SYMDEF")) { //$NON-NLS-1$ //$NON-NLS-2$
					if (name.startsWith("/") && longNames != null) { //$NON-NLS-1$
						int at = Integer.parseInt(name.substring(1));
						int end = at;
						while (end < longNames.length && longNames[end] != '/' && longNames[end] != '\n')
							end++;
						name = new String(longNames, at, end - at, StandardCharsets.ISO_8859_1);
					} else if (name.startsWith("#1/")) { //$NON-NLS-1$
						int len = Integer.parseInt(name.substring(3));
						byte[] n = new byte[len];
						f.readFully(n);
						name = new String(n, StandardCharsets.ISO_8859_1).trim();
						data += len;
						size -= len;
					} else if (name.endsWith("/")) { //$NON-NLS-1$
						name = name.substring(0, name.length() - 1);
					}
					out.add(new ARHeader(name, data, size));
				}
				pos = pos + 60 + Long.parseLong(h.substring(48, 58).trim());
				if ((pos & 1) != 0)
					pos++;
			}
			headers = out.toArray(new ARHeader[0]);
		}
		return headers;
	}

	/** Writes the named members into outdir; returns the names written. */
	public String[] extractFiles(String outdir, String[] names) throws IOException {
		Set<String> wanted = names == null ? null : new HashSet<>(Arrays.asList(names));
		List<String> written = new ArrayList<>();
		for (ARHeader h : getHeaders()) {
			if (wanted != null && !wanted.contains(h.getObjectName()))
				continue;
			try (OutputStream out = new FileOutputStream(new File(outdir, h.getObjectName()))) {
				out.write(h.getObjectData());
			}
			written.add(h.getObjectName());
		}
		return written.toArray(new String[0]);
	}

	public String[] extractFiles(String outdir) throws IOException {
		return extractFiles(outdir, null);
	}

	public synchronized void dispose() {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
			// nothing to release
		}
		file = null;
	}
}
