/*
 * Checks QDEElfUtils against binaries handed out by CDT's GNU ELF parser. The header flags of an
 * executable compiled during the test must equal the value readelf -h prints for it. A prebuilt
 * ARM object from the test resources must give ABI version 0x05000000 and the arch name armv7. The
 * first test needs gcc and readelf on the PATH, and a null binary must give flags 0.
 */
package com.alrarix.tools.ide.utils.elf;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IBinaryParser.IBinaryFile;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.utils.elf.parser.GNUElfParser;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the ELF header flags of a binary compiled here with gcc, and of an ARM EABI5 object header
 * (src/test/resources/elf/armv7-eabi5.o).
 */
public class QDEElfUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A binary as CDT's ELF binary parser hands it out. */
	private static IBinaryFile binary(String path) throws IOException {
		return new GNUElfParser().getBinary(new Path(path));
	}

	@Test
	public void flagsOfACompiledBinaryMatchReadelf() throws Exception {
		File src = tmp.newFile("hello.c");
		Files.write(src.toPath(), "int main(void) { return 0; }\n".getBytes());
		File exe = new File(tmp.getRoot(), "hello");
		// inheritIO sends gcc's output to the test log; the build must exit with 0 before the
		// binary is read.
		assertEquals(0, new ProcessBuilder("gcc", "-o", exe.getPath(), src.getPath()).inheritIO().start().waitFor());

		Process readelf = new ProcessBuilder("readelf", "-h", exe.getPath()).start();
		// Stays -1 if readelf prints no Flags line, so the assertion then fails instead of
		// matching a flags value of 0.
		long expected = -1;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(readelf.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				// Captures the hex digits after "Flags:"; for example, "  Flags:  0x5000400, ..."
				// gives 0x5000400, which is 83887104.
				Matcher m = Pattern.compile("^\\s*Flags:\\s*0x([0-9a-f]+)").matcher(line);
				// If several lines match, the last one wins.
				if (m.find())
					expected = Long.parseLong(m.group(1), 16);
			}
		}
		IBinaryFile bin = binary(exe.getPath());
		assertEquals(expected, QDEElfUtils.getFlags(bin));
		// not ARM: the CPU name without an ABI suffix
		assertEquals(((IBinaryObject) bin).getCPU(), QDEElfUtils.getToolArchName(bin));
	}

	@Test
	public void armEabi5ObjectIsArmv7() throws Exception {
		// The resource URL goes through a URI so that escaped characters in the path are decoded.
		String path = Paths.get(getClass().getResource("/elf/armv7-eabi5.o").toURI()).toString();
		IBinaryFile obj = binary(path);
		assertEquals(IBinaryFile.OBJECT, obj.getType());
		// The ABI version is compared with the value held in the top byte of the flags,
		// 0x05000000, not with that value shifted down.
		assertEquals(0x05000000L, QDEElfUtils.getArmABIVersion(obj));
		assertEquals("armv7", QDEElfUtils.getToolArchName(obj));
		// The cast picks the IBinaryFile overload of getFlags for the null argument.
		assertEquals(0, QDEElfUtils.getFlags((IBinaryFile) null));
	}
}
