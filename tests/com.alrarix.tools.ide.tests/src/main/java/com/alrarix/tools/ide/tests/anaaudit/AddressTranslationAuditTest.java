package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.addresstranslator.core.AddressTranslatorManager;
import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.symbols.BinaryLoader;
import com.alrarix.tools.ide.addresstranslator.symbols.ICodeSymbol;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The .map and .csv translators of the symboltranslator extension point, reached through the
 * translation manager's translator for a program file: a GNU ld map beside a stripped program (built
 * here with gcc) names the function of an address, and a CSV symbol file gives function, file and line.
 * A library loaded by a symbol that its table lacks is left unmapped.
 */
public class AddressTranslationAuditTest {

	@Test
	public void mapFileNamesTheFunctionOfAStrippedProgram() throws Exception {
		IProject project = UiSupport.project("xlateMap"); //$NON-NLS-1$
		try {
			File dir = project.getLocation().toFile();
			Files.write(new File(dir, "mapped.c").toPath(), "int twice(int x)\n{\n\treturn x * 2;\n}\nint main(void)\n{\n\treturn twice(2);\n}\n" //$NON-NLS-1$ //$NON-NLS-2$
					.getBytes(StandardCharsets.US_ASCII));
			assertEquals(0, new ProcessBuilder("gcc", "-O0", "-no-pie", "-Wl,-Ttext-segment=0x8000000", "-Wl,-Map=mapped.map", "-o", "mapped", "mapped.c") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					.directory(dir).inheritIO().start().waitFor());
			String symbols = new String(new ProcessBuilder("nm", "mapped").directory(dir).start().getInputStream().readAllBytes(), StandardCharsets.US_ASCII); //$NON-NLS-1$ //$NON-NLS-2$
			int twice = Integer.parseUnsignedInt(symbols.replaceAll("(?s).*?([0-9a-f]+) T twice\n.*", "$1"), 16); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(0, new ProcessBuilder("strip", "mapped").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$
			project.refreshLocal(IResource.DEPTH_ONE, null);
			ICodeSymbol symbol = AddressTranslatorManager.getAddressTranlationManager().getAddressTranslator(project.getFile("mapped")) //$NON-NLS-1$
					.translateAddress(twice + 4, BinaryBlock.LIFETIME_INFINITE);
			assertEquals("twice", symbol.getName()); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void symFileBesideAStrippedProgramNamesTheFunction() throws Exception {
		IProject project = UiSupport.project("xlateSym"); //$NON-NLS-1$
		try {
			File dir = project.getLocation().toFile();
			Files.write(new File(dir, "prog.c").toPath(), "int twice(int x)\n{\n\treturn x * 2;\n}\nint main(void)\n{\n\treturn twice(2);\n}\n" //$NON-NLS-1$ //$NON-NLS-2$
					.getBytes(StandardCharsets.US_ASCII));
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-no-pie", "-Wl,-Ttext-segment=0x8000000", "-o", "prog.sym", "prog.c") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					.directory(dir).inheritIO().start().waitFor());
			String symbols = new String(new ProcessBuilder("nm", "prog.sym").directory(dir).start().getInputStream().readAllBytes(), StandardCharsets.US_ASCII); //$NON-NLS-1$ //$NON-NLS-2$
			int twice = Integer.parseUnsignedInt(symbols.replaceAll("(?s).*?([0-9a-f]+) T twice\n.*", "$1"), 16); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(0, new ProcessBuilder("strip", "-o", "prog", "prog.sym").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			project.refreshLocal(IResource.DEPTH_ONE, null);
			// the stripped program gives nothing, so the translation comes from prog.sym
			ICodeSymbol symbol = AddressTranslatorManager.getAddressTranlationManager().getAddressTranslator(project.getFile("prog")) //$NON-NLS-1$
					.translateAddress(twice + 4, BinaryBlock.LIFETIME_INFINITE);
			assertEquals("twice", symbol.getName()); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void libraryLoadedByASymbolItLacksIsNotMapped() throws Exception {
		File dir = Files.createTempDirectory("xlateLib").toFile(); //$NON-NLS-1$
		Files.write(new File(dir, "twice.c").toPath(), "int twice(int x)\n{\n\treturn x * 2;\n}\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", "libtwice.so", "twice.c").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		BinaryLoader loader = new BinaryLoader(null, null, List.of(new Path(dir.getPath())));
		loader.loadLibrary("libtwice.so", "thrice", 0x78001000L); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(loader.getCodeMappingFor(new Addr32(0x78001000L)));
	}

	@Test
	public void csvFileGivesFunctionFileAndLine() throws Exception {
		IProject project = UiSupport.project("xlateCsv"); //$NON-NLS-1$
		try {
			project.getFile("symbols.csv").create(new ByteArrayInputStream(("0x8001000,0x20,prog,helper,int helper(int),prog.c,2,4\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "0x8001020,0x40,prog,main,int main(void),prog.c,6,8\n").getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
			ICodeSymbol symbol = AddressTranslatorManager.getAddressTranlationManager().getAddressTranslator(project.getFile("symbols.csv")) //$NON-NLS-1$
					.translateAddress(new Addr32(0x8001030L), BinaryBlock.LIFETIME_INFINITE);
			assertEquals("main", symbol.getName()); //$NON-NLS-1$
			assertEquals("prog.c", symbol.getFilename().lastSegment()); //$NON-NLS-1$
			assertEquals(6, symbol.getStartLine());
		} finally {
			project.delete(true, true, null);
		}
	}
}
