/*
 * Checks that the MAP and CSV readers map an address to the entry whose range holds it, and give
 * null where no range does. The ld test has gcc build prog.c and makes the linker write a map
 * through -Wl,-Map. It then takes helper's and main's start addresses from nm, so the expected
 * entries follow whatever layout the toolchain produced. The other tests use a hand-written map
 * and the CSV resource to pin down range edges. They need gcc and nm on the PATH.
 */
package com.alrarix.tools.ide.addresstranslator.core.translators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.cdt.utils.Addr32;
import org.eclipse.cdt.utils.Addr64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .map and .csv symbol files of the MAP and CSV translators: a GNU ld map written here by gcc, and a
 * hand-made CSV (src/test/resources/prog.csv).
 */
public class SymbolFileReaderTest {

	/**
	 * Each test gets a fresh directory, which is removed afterwards, so built files never clash
	 * between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ldMapFileGivesTheFunctionHoldingTheAddress() throws Exception {
		File src = new File(tmp.getRoot(), "prog.c");
		// gcc needs a real file, so the classpath resource is copied into the temporary folder
		// first.
		Files.copy(Paths.get(getClass().getResource("/prog.c").toURI()), src.toPath());
		File exe = new File(tmp.getRoot(), "prog");
		File map = new File(tmp.getRoot(), "prog.map");
		// A nonzero exit from gcc or the linker fails the test here, before any map is read.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-o", exe.getPath(), src.getPath(), "-Wl,-Map=" + map.getPath()) //$NON-NLS-1$
				.inheritIO().start().waitFor());
		long helper = 0, main = 0;
		Process nm = new ProcessBuilder("nm", exe.getPath()).start(); //$NON-NLS-1$
		try (BufferedReader r = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
			// nm prints "address type name" with the address in hex. " T " picks global text
			// symbols, and a name that never appears leaves its address at 0.
			for (String line; (line = r.readLine()) != null;) {
				if (line.endsWith(" T helper")) //$NON-NLS-1$
					helper = Long.parseLong(line.substring(0, line.indexOf(' ')), 16);
				if (line.endsWith(" T main")) //$NON-NLS-1$
					main = Long.parseLong(line.substring(0, line.indexOf(' ')), 16);
			}
		}
		MAPFileReader reader = new MAPFileReader(map.getPath());
		// The offsets +8 and +4 land inside each function rather than on its first byte, so the
		// reader must return the entry that contains the address, not an exact match.
		assertEquals("helper", reader.getAddressEntry(addr(helper + 8)).getFunction()); //$NON-NLS-1$
		assertEquals("main", reader.getAddressEntry(addr(main + 4)).getFunction()); //$NON-NLS-1$
		// An address expected to fall in no section of the generated map.
		assertNull(reader.getAddressEntry(addr(0x7fff0000L)));
	}

	@Test
	public void csvRowsGiveFunctionSourceAndLine() throws Exception {
		CSVFileReader reader = new CSVFileReader(Paths.get(getClass().getResource("/prog.csv").toURI()).toString()); //$NON-NLS-1$
		CSVFileReader.MapFileAddressEntry e = reader.getAddressEntry(new Addr32(0x1030));
		assertEquals("main", e.getFunction()); //$NON-NLS-1$
		assertEquals("prog.c", e.getSourceFile()); //$NON-NLS-1$
		assertEquals(6, e.getLineNumber());
		// the row with an empty signature has seven fields and is skipped
		assertNull(reader.getAddressEntry(new Addr32(0x2004)));
		// An address expected to fall in no CSV row.
		assertNull(reader.getAddressEntry(new Addr32(0x900)));
	}

	@Test
	public void mapSectionStartBelongsToThatSectionNotTheOneBefore() throws Exception {
		File map = tmp.newFile("adjacent.map"); //$NON-NLS-1$
		// a.o's section runs from 0x1000 for 0x20 bytes and ends just before 0x1020. 0x1020 is the
		// first byte of b.o's section, so ranges must be half-open.
		Files.write(map.toPath(), (" .text          0x0000000000001000       0x20 a.o\n" //$NON-NLS-1$
				+ "                0x0000000000001000                helper\n" //$NON-NLS-1$
				+ " .text          0x0000000000001020       0x40 b.o\n" //$NON-NLS-1$
				+ "                0x0000000000001020                main\n").getBytes()); //$NON-NLS-1$
		assertEquals("main", new MAPFileReader(map.getPath()).getAddressEntry(new Addr32(0x1020)).getFunction()); //$NON-NLS-1$
	}

	@Test
	public void csvAddressJustPastTheLastRowGivesNothing() throws Exception {
		CSVFileReader reader = new CSVFileReader(Paths.get(getClass().getResource("/prog.csv").toURI()).toString()); //$NON-NLS-1$
		// main's row is 0x1020 + 0x40, so 0x1060 is outside it
		assertNull(reader.getAddressEntry(new Addr32(0x1060)));
	}

	/**
	 * nm addresses are wrapped as 64-bit CDT addresses; the CSV test uses 32-bit ones.
	 */
	private static Addr64 addr(long a) {
		return new Addr64(BigInteger.valueOf(a));
	}
}
