/*
 * Checks that CompilerInfoProvider, built from a host directory, reads the compiler descriptions
 * under its etc/qcc tree. It checks the CPUs, endians, variants, C++ libraries and ids it finds,
 * the default compiler and the pooled defines. It also checks how the provider treats a host with
 * no descriptions, a subdirectory with no default file, an information block that lacks an OS, and
 * a default file that names no compiler. Each test writes any files it needs first, then builds
 * the provider with getCompInfoProvider, and after that only queries it.
 */
package com.alrarix.tools.ide.utils.compilers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the compiler descriptions (etc/qcc) of the stand-in SDK in stubs/sdk.
 */
public class CompilerInfoProviderTest {

	/**
	 * Starts from the basedir system property, or the working directory when it is unset, and
	 * climbs two levels to the SDK tree; normalize removes the ../.. so that paths built from this
	 * string compare equal, as strings, to the ones the provider reports.
	 */
	static final String SDK_HOST = new File(System.getProperty("basedir", "."), "../../stubs/sdk/sdp/host/linux/x86_64").getAbsoluteFile().toPath().normalize().toString();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheSdkCompilerDescriptions() throws Exception {
		ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(SDK_HOST);

		String[] cpus = provider.getCPUs();
		// Sorted so that the assertion does not depend on the order in which getCPUs returns the
		// names.
		Arrays.sort(cpus);
		assertArrayEquals(new String[] { "arm", "x86" }, cpus);
		assertArrayEquals(new String[] { "le" }, provider.getEndians("arm"));
		// getVariants gives one inner array per description, so a single arm description with
		// variant v7 yields {{"v7"}}.
		assertArrayEquals(new String[][] { { "v7" } }, provider.getVariants("arm"));
		assertArrayEquals(new String[] { "gpp" }, provider.getCPPLibraries());
		assertArrayEquals(new String[] { "gcc/4.7.3" }, provider.getIDs());

		// etc/qcc/default -> DIR=gcc -> DIR=4.7.3 -> CONF=gcc_ntox86
		CompilerInfo def = (CompilerInfo) provider.getDefaultCompilerInfo();
		assertEquals("gcc_ntox86", def.getName());
		assertEquals("x86le", def.getPlatform());
		assertEquals("CPU: Intel 80x86, endian: Little-endian", def.getConfigurationText());
		// Both sides are platform paths, File.getPath on one and toOSString on the other, so the
		// separators match on any host.
		assertEquals(new File(SDK_HOST, "etc/qcc/gcc/4.7.3").getPath(), def.getDirConf().toOSString());

		// the defines of all compilers of one id/version are pooled, each once and without the -D,
		// in the order of the sorted file paths (armv7le, x86, x86_cpp)
		assertArrayEquals(new String[] { "__QNX__", "__QNXNTO__", "__ARM__", "__LITTLEENDIAN__", "__X86__", "__cplusplus" },
				provider.getDefaultInternalDefines("gcc", "4.7.3"));
		// Of the three descriptions, only armv7le matches OS nto, CPU arm, little endian and
		// variant v7.
		assertEquals(1, provider.getCompilers("nto", "arm", "le", new String[] { "v7" }).length);
	}

	@Test(expected = CompInfoException.class)
	public void hostWithoutCompilerDescriptionsFails() throws Exception {
		// An empty temporary root has no etc/qcc, so building the provider throws
		// CompInfoException.
		CompilerInfoProvider.getCompInfoProvider(tmp.getRoot().getPath());
	}

	@Test
	public void skipsDirectoriesWithoutDefaultAndBadFiles() throws Exception {
		// newFolder creates etc and then etc/qcc inside the temporary root.
		File qcc = tmp.newFolder("etc", "qcc");
		// The CONF line names the description good.conf, so it should become the default compiler.
		write(new File(qcc, "default"), "CONF=good\n");
		write(new File(qcc, "good.conf"), block("x86", "le"));
		// no OS: not a valid description
		write(new File(qcc, "bad.conf"), "# %START_INFORMATION_BLOCK%\n# COMPILER=gcc\n# CPU=ppc\n# %END_INFORMATION_BLOCK%\n");
		// a subdirectory without a "default" file is not read
		File other = new File(qcc, "other");
		other.mkdir();
		write(new File(other, "mips.conf"), block("mips", "be"));

		ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(tmp.getRoot().getPath());
		// Only x86 is left: bad.conf has no OS line and is rejected, and other/ has no default
		// file, so its mips description is never read.
		assertArrayEquals(new String[] { "x86" }, provider.getCPUs());
		assertEquals("good", ((CompilerInfo) provider.getDefaultCompilerInfo()).getName());
		// A null variant array is accepted and matches the description, which has no variants.
		assertTrue(provider.doesCompilerExist("nto", "x86", "le", null));
		assertFalse(provider.doesCompilerExist("nto", "mips", "be", null));
	}

	@Test
	public void compilersThatAreNotThereAreNoneWithoutADefaultCompiler() throws Exception {
		File qcc = tmp.newFolder("etc", "qcc");
		// names no default compiler
		write(new File(qcc, "default"), "\n");
		write(new File(qcc, "x86.conf"), block("x86", "le"));

		ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(tmp.getRoot().getPath());
		// With no default compiler named, the x86 description is still listed, and asking for an
		// absent CPU gives an empty array rather than an exception.
		assertEquals(1, provider.getCompilers("nto", "x86", "le", null).length);
		assertEquals(0, provider.getCompilers("nto", "arm", "le", null).length);
	}

	private static String block(String cpu, String endian) {
		// Builds a complete information block between the start and end markers, with a fixed
		// compiler, version 4.7.3 and OS nto; only the CPU and the endian vary.
		return "# %START_INFORMATION_BLOCK%\n# COMPILER = gcc_qcc\n# COMPILER_VERSION=4.7.3\n# OS=nto\n# CPU=" + cpu
				+ "\n# ENDIAN=" + endian + "\n# %END_INFORMATION_BLOCK%\n";
	}

	private static void write(File f, String text) throws IOException {
		// Writes the text as UTF-8, creating the file or replacing what it held.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}
}
