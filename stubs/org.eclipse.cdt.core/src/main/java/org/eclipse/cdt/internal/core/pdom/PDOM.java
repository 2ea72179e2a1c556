/*
 * Stand-in for CDT's PDOM index database (CDT is not served): CDT's indexer is a whole C/C++ parser
 * and database; this stand-in's index file (written by the GeneratePDOM application stand-in) is a
 * plain file of its own version: the version as a big-endian int, the id, then each indexed file
 * (its location in the converter's internal format) with the names it declares.
 */
package org.eclipse.cdt.internal.core.pdom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PDOM {
	/** The version of the stand-in's index file format. */
	public static final int CURRENT_VERSION = 0x53490001;

	public static boolean isSupportedVersion(int version) {
		return version == CURRENT_VERSION;
	}

	/** Writes an index file: id, then each file's internal location with its names. */
	public static void writeIndex(File file, String id, Map<String, ? extends Collection<String>> namesByFile) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(CURRENT_VERSION);
			out.writeUTF(id == null ? "" : id); //$NON-NLS-1$
			out.writeInt(namesByFile.size());
			for (Map.Entry<String, ? extends Collection<String>> e : namesByFile.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeInt(e.getValue().size());
				for (String name : e.getValue())
					out.writeUTF(name);
			}
		}
	}

	/** Reads an index file: each file's internal location with its names, in the written order. */
	public static Map<String, List<String>> readIndex(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (!isSupportedVersion(in.readInt()))
				throw new IOException("Unsupported index version: " + file); //$NON-NLS-1$
			in.readUTF();
			Map<String, List<String>> result = new LinkedHashMap<>();
			for (int files = in.readInt(); files > 0; files--) {
				String location = in.readUTF();
				List<String> names = new ArrayList<>();
				for (int n = in.readInt(); n > 0; n--)
					names.add(in.readUTF());
				result.put(location, names);
			}
			return result;
		}
	}
}
