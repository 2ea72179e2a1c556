package com.alrarix.tools.bbt.internal.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Handles reading and parsing of manifests from BAR files.
 * 
 */
public class BARManifest {
	/**
	 * The default locale for the manifest file name. Ordinarily, the default
	 * manifest is named "META-INF/MANIFEST.bbr"; this indicates the empty string
	 * is used in place of a locale identifier.
	 */
	public static final String DEFAULT_LOCALE = ""; //$NON-NLS-1$

	/**
	 * Colon followed by a space. A line such as "Name:value" without the space is not treated as
	 * an attribute.
	 */
	private static final String ATTRIBUTE_DELIM = ": "; //$NON-NLS-1$

	/**
	 * Internal representation. This is a list of name-value pairs with optional
	 * continuation lines indicated with a leading space. Multiple occurrences
	 * of an attribute can be used to represent lists.
	 */
	private LinkedHashMap<String, List<String>> attr = new LinkedHashMap<String, List<String>>();

	/**
	 * Read a BAR file's manifest from the file.
	 * 
	 * @param barFile
	 *            bar file to be read
	 * @throws CoreException
	 *             thrown if there is a problem reading the contents of the build descriptor
	 * @throws IOException
	 */
	public BARManifest(File barFile) throws CoreException, IOException  {
		// The FileInputStream is closed by readBARFileInputStream, including when reading fails.
		readBARFileInputStream(new FileInputStream(barFile));
	}

	/**
	 * Read a BAR file's manifest from the file.
	 * 
	 * @param barFile
	 *            bar file to be read
	 * @throws CoreException
	 *             thrown if there is a problem reading the contents of the build descriptor
	 * @throws IOException
	 */
	public BARManifest(IFile barFile) throws CoreException, IOException {
		readBARFileInputStream(barFile.getContents());
	}

	/**
	 * Read the BAR manifest from an arbitrary input stream.
	 * 
	 * @param in
	 *            a stream from which to read the manifest
	 * @throws IOException
	 */
	public BARManifest(InputStream in) throws IOException {
		// read() closes its reader, which also closes the caller's stream.
		read(in);
	}

	/**
	 * Read the BAR manifest from a BAR file.
	 * 
	 * @param in
	 * @throws IOException
	 */
	private void readBARFileInputStream(InputStream in) throws IOException {
		// The first IOException is the one rethrown. A close failure that follows an earlier error
		// is only logged, so the original cause is not lost.
		IOException ioe = null;
		try {
			// A null locale selects META-INF/MANIFEST.MF inside the archive.
			read(getManifestInputStream(new ZipInputStream(in), null));
		} catch (IOException e) {
			ioe = e;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				if (ioe == null) {
					ioe = e;
				} else {
					// log closure failure (see javadoc for Throwable.addSuppressed())
					BlackBerryTabletCorePlugin.error(e);
				}
			}

			if (ioe != null) {
				throw ioe;
			}
		}
	}

	/**
	 * Read the manifest text from the stream and store.
	 * 
	 * @param in
	 * @throws IOException
	 */
	private void read(InputStream in) throws IOException {
		// No charset is given, so the manifest is decoded with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));

		// read attributes and store them associated to their names
		String name = null;
		StringBuilder value = new StringBuilder();

		// just read the whole darn stream in
		String line;
		while((line = br.readLine()) != null) {
			// A continuation applies only while an attribute is open. One leading space is removed
			// and the rest is joined with no separator. For example, "Desc: ab" followed by " cd"
			// gives "abcd".
			if (name != null && line.length() > 0 && line.charAt(0) == ' ') {
				// continuation line, append to current attribute value
				value.append(line.substring(1));
			} else {
				// not a continuation line, store the current attribute if available
				if (name != null) {
					addValue(name, value.toString());
					value = new StringBuilder();
					name = null;
				}

				// now find the delimiter, which should be at the end of the string
				int idx = line.indexOf(ATTRIBUTE_DELIM);

				// Lines with no delimiter, or one at position 0, are ignored. The split is at the
				// first ": ", so "A: b: c" gives name "A" and value "b: c".
				if (idx > 0) {
					name = line.substring(0, idx);
					value.append(line.substring(idx + ATTRIBUTE_DELIM.length()));
				}
			}
		}

		// final attribute
		if (name != null) {
			addValue(name, value.toString());
		}

		br.close();
	}

	/**
	 * Add a value for the given attribute name in the internal storage space.
	 * The names are strictly case-sensitive.
	 * 
	 * @param name
	 * @param value
	 */
	private void addValue(String name, String value) {
		List<String> values = attr.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			attr.put(name, values);
		}

		// Values are stored trimmed. Repeated names accumulate in file order.
		values.add(value.trim());
	}

	/**
	 * Get the first value from the given attribute.
	 * @param key
	 * @return the value added for the given key or <code>null</code> if not;
	 *         note that for all keys which are represented in the stream, at
	 *         least one value will exist
	 */
	public String getFirstAttribute(String key) {
		List<String> list = attr.get(key);

		if (list != null && list.size() > 0) {
			return list.get(0);
		}

		return null;
	}

	/**
	 * Get all values from the given attribute as a list. Normally
	 * only one attribute is represented per key, but this is not always the
	 * case.
	 * 
	 * @param key
	 * @return the list of valeus added for the given key or <code>null</code>
	 *         if not
	 */
	public List<String> getAttributes(String key) {
		// Returns the internal list itself, or null for an unknown key.
		return attr.get(key);
	}

	/**
	 * Get the set of all attribute names represented in the manifest.
	 * @return the list of attribute names
	 */
	public Collection<String> getAttributeNames() {
		// Returns the live key set in first-seen order.
		return attr.keySet();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BARManifest other = (BARManifest) obj;
		if (attr != null) {
			if (other.attr == null)
				return false;

			// compare attributes individually
			if (attr.size() != other.attr.size()) {
				return false;
			}

			// attribute names must match in identical order
			if (!new ArrayList<String>(attr.keySet()).equals(new ArrayList<String>(other.attr.keySet()))) {
				return false;
			}

			// iterating in identical order
			Iterator<List<String>> i = attr.values().iterator();
			Iterator<List<String>> t = other.attr.values().iterator();

			while (i.hasNext()) {
				if (!equals(i.next(), t.next())) {
					return false;
				}
			}
		} else if (other.attr != null) {
			return false;
		}
		
		return true;
	}

	@Override
	public int hashCode() {
		return (attr == null) ? 0 : attr.hashCode();
	}

	/**
	 * Compare lists for equality when the lists contain string description. The
	 * strict comparison is performed using reference equality, and upon failure
	 * regular equality is used. This allows comparison of lists or static
	 * fields.
	 */
	public static boolean equals(List<String> a, List<String> b) {
		if (a == b) {
			return true;
		}

		if (a == null || b == null) {
			return false;
		}

		if (a.size() != b.size()) {
			return false;
		}

		for (int i = 0; i < a.size(); i++) {
			String av = a.get(i);
			String bv = b.get(i);

			// Null-safe element comparison: two nulls are equal, and a null never equals a
			// non-null.
			if (av != bv && (av == null || !av.equals(bv))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Create a new input stream from a file, applying filters to start the
	 * returned input stream at the manifest.
	 * 
	 * @param file the BAR file from which to locate the manifest input stream
	 * @param locale the optional locale to locate the manifest; if 
	 * 		  <code>null</code>, then a ".jar" file is assumed
	 * @throws IOException 
	 */
	public static ZipInputStream getManifestInputStream(File file, String locale) throws IOException {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(file));
		try {
			return getManifestInputStream(zin, locale);
		} catch (IOException e) {
			zin.close();
			throw e;
		}
	}

	/**
	 * Create a new input stream from a file, applying filters to start the
	 * returned input stream at the manifest.
	 * 
	 * @param in the base input stream positioned at the beginning of the ZIP archive
	 * @param locale the optional locale to locate the manifest; if 
	 * 		  <code>null</code>, then a ".jar" file is assumed
	 * @throws IOException
	 */
	public static ZipInputStream getManifestInputStream(ZipInputStream in, String locale) throws IOException {
		ZipEntry manifest = null;

		// if locale is null, it is a .jar file, otherwise a localized .bar file
		IPath manifestPath;
		// The locale is mapped to a path. null gives MANIFEST.MF, "" gives MANIFEST.bbr, and "fr"
		// gives MANIFEST_fr.bbr.
		if (locale == null) {
			manifestPath = new Path("META-INF/MANIFEST.MF"); //$NON-NLS-1$
		} else if (DEFAULT_LOCALE.equals(locale)) {
			manifestPath = new Path("META-INF/MANIFEST.bbr"); //$NON-NLS-1$
		} else {
			manifestPath = new Path("META-INF/MANIFEST_" + locale + ".bbr"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// the ZipInputStream will be positioned at the manifest if found
		for (ZipEntry next = in.getNextEntry(); next != null; next = in
				.getNextEntry()) {
			// Entries before the manifest are closed and skipped. Only the first matching entry is
			// used.
			if (manifestPath.equals(new Path(next.getName()))) {
				manifest = next;
				break;
			} else {
				// close the skipped entry
				in.closeEntry();
			}
		}

		// On failure this method closes the stream itself. On success the caller owns it and must
		// close it.
		if (manifest == null) {
			// must close the stream before bailing!
			in.close();
			throw new IOException(NLS.bind(Messages.BARManifest_noManifest, manifestPath));
		}

		// Positioned at the manifest entry, so reads return only that entry's bytes.
		return in;
	}
}
