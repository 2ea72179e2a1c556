/*
 * Stand-in for the tablet SDK packager library's base class. It holds what the packaging, signing
 * and deploy tools share about a BAR file: a zip whose META-INF/MANIFEST.MF holds "Name: value"
 * lines (a line starting with a space continues the value), and the package id derived from a
 * package name.
 */
package com.alrarix.bbt.packager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class AbstractPackager {

	public static final String MANIFEST = "META-INF/MANIFEST.MF";

	/**
	 * The package id of a package name: the first 20 hex digits of the SHA-1 of the name, the
	 * debug and release packages of one name getting different ids.
	 */
	public static String generatePackageId(String packageName, boolean debug) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			byte[] digest = sha.digest((packageName + (debug ? "/debug" : "")).getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 10; i++)
				b.append(String.format("%02x", digest[i]));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The main attributes of the BAR's manifest, in file order. */
	public static Map<String, String> readManifest(File bar) throws IOException {
		try (ZipFile zip = new ZipFile(bar)) {
			ZipEntry entry = zip.getEntry(MANIFEST);
			if (entry == null)
				throw new IOException(bar + " has no " + MANIFEST);
			return readManifest(zip.getInputStream(entry));
		}
	}

	public static Map<String, String> readManifest(InputStream in) throws IOException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String name = null;
		String line;
		while ((line = reader.readLine()) != null) {
			if (name != null && line.startsWith(" ")) {
				result.put(name, result.get(name) + line.substring(1));
			} else {
				int colon = line.indexOf(": ");
				name = colon > 0 ? line.substring(0, colon) : null;
				if (name != null)
					result.put(name, line.substring(colon + 2));
			}
		}
		return result;
	}

	/** Prints the attributes as manifest lines. */
	public static void printManifest(Map<String, String> manifest, PrintStream out) {
		for (Map.Entry<String, String> e : manifest.entrySet())
			out.println(e.getKey() + ": " + e.getValue());
	}
}
