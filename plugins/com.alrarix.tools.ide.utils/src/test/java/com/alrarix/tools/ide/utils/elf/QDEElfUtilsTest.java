package com.alrarix.tools.ide.utils.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import org.eclipse.cdt.utils.elf.Elf;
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

	/** A binary as CDT's binary parser hands it out, over the ELF file. */
	private static IBinaryObject binary(final String path, final int type, final String cpu) {
		return new IBinaryObject() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public String getCPU() {
				return cpu;
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T> T getAdapter(Class<T> adapter) {
				try {
					return adapter == Elf.class ? (T) new Elf(path) : null;
				} catch (IOException e) {
					return null;
				}
			}
		};
	}

	@Test
	public void flagsOfACompiledBinaryMatchReadelf() throws Exception {
		File src = tmp.newFile("hello.c");
		Files.write(src.toPath(), "int main(void) { return 0; }\n".getBytes());
		File exe = new File(tmp.getRoot(), "hello");
		assertEquals(0, new ProcessBuilder("gcc", "-o", exe.getPath(), src.getPath()).inheritIO().start().waitFor());

		Process readelf = new ProcessBuilder("readelf", "-h", exe.getPath()).start();
		long expected = -1;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(readelf.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				Matcher m = Pattern.compile("^\\s*Flags:\\s*0x([0-9a-f]+)").matcher(line);
				if (m.find())
					expected = Long.parseLong(m.group(1), 16);
			}
		}
		assertEquals(expected, QDEElfUtils.getFlags(binary(exe.getPath(), IBinaryFile.EXECUTABLE, "x86")));
		assertEquals("x86", QDEElfUtils.getToolArchName(binary(exe.getPath(), IBinaryFile.EXECUTABLE, "x86")));
	}

	@Test
	public void armEabi5ObjectIsArmv7() throws Exception {
		String path = Paths.get(getClass().getResource("/elf/armv7-eabi5.o").toURI()).toString();
		IBinaryObject obj = binary(path, IBinaryFile.OBJECT, "arm");
		assertEquals(0x05000000L, QDEElfUtils.getArmABIVersion(obj));
		assertEquals("armv7", QDEElfUtils.getToolArchName(obj));
		// an archive is no object: no tool name
		assertNull(QDEElfUtils.getToolArchName(binary(path, IBinaryFile.ARCHIVE, "arm")));
		assertEquals(0, QDEElfUtils.getFlags((IBinaryFile) null));
	}
}
