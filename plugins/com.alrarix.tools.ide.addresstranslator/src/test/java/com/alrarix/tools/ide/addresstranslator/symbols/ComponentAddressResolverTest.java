/*
 * Checks that ComponentAddressResolver turns a relocated address into a function name, load
 * address, source file and lines. The binary is wrapped in a CodeMapping shaped like a relocated
 * library. Each test compiles prog.c with debug info and reads helper's file address from nm. The
 * second test expects null for an address outside the relocated range and for a stripped binary.
 * gcc, nm and strip must be on the PATH.
 */
package com.alrarix.tools.ide.addresstranslator.symbols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.cdt.core.IBinaryParser.IBinaryExecutable;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.cdt.utils.elf.parser.GNUElfParser;
import org.eclipse.core.runtime.Path;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Address to function, file and line for a binary compiled here with gcc -g (src/test/resources/prog.c:
 * helper() on line 2, its body on line 3), as the symbol loading API resolves it.
 */
public class ComponentAddressResolverTest {
	/**
	 * Every looked-up address is RELOC plus an nm file address. For example, RELOC + helper + 8 is
	 * eight bytes into helper once loaded.
	 */
	private static final long RELOC = 0x78000000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File exe;
	private long helper;

	/**
	 * Runs before each test, so every test gets its own build in its own folder.
	 */
	@Before
	public void build() throws Exception {
		File src = new File(tmp.getRoot(), "prog.c");
		Files.copy(Paths.get(getClass().getResource("/prog.c").toURI()), src.toPath());
		exe = new File(tmp.getRoot(), "prog");
		// -g supplies the debug line information that the file and line assertions depend on.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-o", exe.getPath(), src.getPath()).inheritIO().start().waitFor());
		Process nm = new ProcessBuilder("nm", exe.getPath()).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;)
				if (line.endsWith(" T helper"))
					helper = Long.parseLong(line.substring(0, line.indexOf(' ')), 16);
		}
	}

	private static Addr64 addr(long a) {
		return new Addr64(BigInteger.valueOf(a));
	}

	/** A library mapping of the binary relocated to RELOC, as BinaryLoader.loadLibrary makes it. */
	private ComponentAddressResolver resolver(File binary) throws Exception {
		// Base 0 and size 0x100000 make a hit need 0 <= address - RELOC < 0x100000, so helper + 8
		// must stay below 0x100000.
		CodeMapping mapping = new CodeMapping();
		// GNUElfParser is used directly rather than the project parser chain that BinaryLoader
		// walks.
		mapping.setBinary((IBinaryExecutable) new GNUElfParser().getBinary(new Path(binary.getPath())));
		mapping.setBaseAddr(addr(0));
		mapping.setSize(0x100000);
		mapping.setRelocationOffset(RELOC);
		return new ComponentAddressResolver(mapping);
	}

	@Test
	public void relocatedAddressResolvesToFunctionFileAndLine() throws Exception {
		ICodeSymbol sym = resolver(exe).findSymbol(addr(RELOC + helper + 8));
		assertNotNull(sym);
		assertEquals("helper", sym.getName()); //$NON-NLS-1$
		// The load address is the file address plus the relocation.
		assertEquals(RELOC + helper, sym.getLoadAddress().getValue().longValue());
		assertEquals("prog.c", sym.getFilename().lastSegment()); //$NON-NLS-1$
		assertEquals(2, sym.getStartLine());
		assertEquals(3, sym.getLineNumber(8));
	}

	@Test
	public void addressOutsideTheMappingOrAStrippedBinaryGivesNoSymbol() throws Exception {
		// helper without RELOC lies below the mapping's range, so nothing resolves.
		assertNull(resolver(exe).findSymbol(addr(helper)));
		File stripped = new File(tmp.getRoot(), "prog.stripped");
		// strip drops the symbol table, so the same relocated address that resolved above now
		// finds nothing.
		assertEquals(0, new ProcessBuilder("strip", "-o", stripped.getPath(), exe.getPath()).inheritIO().start().waitFor());
		assertNull(resolver(stripped).findSymbol(addr(RELOC + helper + 8)));
	}
}
