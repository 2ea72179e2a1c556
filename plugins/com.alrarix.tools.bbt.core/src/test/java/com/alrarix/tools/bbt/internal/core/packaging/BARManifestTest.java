/*
 * Checks how BAR archives' manifests are read: the bar helper writes a zip with the given entries
 * into a temporary file, and each test then reads it back through BARManifest or calls
 * BarManifest's static parsing helpers. The tests cover attribute lookup, a BAR with no manifest,
 * and date and list parsing.
 */
package com.alrarix.tools.bbt.internal.core.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.bbt.core.packaging.BarManifest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BARManifestTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A .bar holding the given entries (name, text, name, text...). */
	static File bar(File file, String... entries) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries come in name/text pairs, so an odd count makes entries[i + 1] go out of
			// range.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	@Test
	public void readsTheManifestOfABar() throws Exception {
		// The line after Application-Name begins with spaces, so it continues that value; the
		// expected "A long application name" keeps one of the two spaces.
		File file = bar(tmp.newFile("app.bar"), "native/app", "binary", "META-INF/MANIFEST.MF",
				"Package-Name: com.example.app\nApplication-Name: A long application\n  name\nArchive-Asset-Name: one\nArchive-Asset-Name: two\n");
		BARManifest manifest = new BARManifest(file);
		assertEquals("com.example.app", manifest.getFirstAttribute("Package-Name"));
		assertEquals("A long application name", manifest.getFirstAttribute("Application-Name"));
		// A repeated attribute yields every value in file order, while getFirstAttribute would
		// give only "one".
		assertEquals(Arrays.asList("one", "two"), manifest.getAttributes("Archive-Asset-Name"));
	}

	@Test
	public void aBarWithoutManifestIsRefused() throws Exception {
		File file = bar(tmp.newFile("nomanifest.bar"), "native/app", "binary");
		try {
			new BARManifest(file);
			fail("read a manifest from a BAR that has none");
		} catch (IOException e) {
			// The message is also the assertion text, so a failure shows what the exception
			// actually said.
			assertTrue(e.getMessage(), e.getMessage().contains("META-INF/MANIFEST.MF"));
		}
	}

	@Test
	public void debugTokenEntriesAreParsed() throws Exception {
		// A UTC calendar keeps the "Z" time's hour at 3 whatever the local time zone is.
		Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		expiry.setTime(BarManifest.parseManifestDate("2030-01-02T03:04:05Z"));
		assertEquals(2030, expiry.get(Calendar.YEAR));
		assertEquals(3, expiry.get(Calendar.HOUR_OF_DAY));
		// Each comma-separated part comes back without its surrounding blanks.
		assertEquals(Arrays.asList("123", "456"), BarManifest.splitMultiEntry(" 123 , 456"));
		try {
			BarManifest.parseManifestDate(" ");
			fail("parsed an empty date");
		} catch (java.text.ParseException e) {
			// expected
		}
	}
}
