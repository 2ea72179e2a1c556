/*
 * Tests the compiler information provider against the qnxhost test resource tree, passed in as an
 * absolute host path. They check the set of CPUs, lookups by OS, CPU, endianness and variant, and
 * the labels of the default compiler. They also check that a filtered CPU query leaves the full
 * list intact, and that a best-fit provider finds a compiler for an unlisted version where an
 * exact provider finds none.
 */
package com.alrarix.tools.utils.compilers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * Compiler information read from a host tree's etc/qcc configuration files.
 */
public class CompilerInfoProviderTest {

	@Test
	public void readsQccConfigurations() throws Exception {
		// The resource must be a directory on the test classpath; converting it through toURI and
		// File gives a plain file-system path.
		String host = new File(getClass().getResource("/qnxhost").toURI()).getAbsolutePath(); //$NON-NLS-1$
		ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(host, null);
		// The order of getCPUs is not relied on, so the result is compared after sorting.
		assertEquals(Arrays.asList("arm", "x86"), sorted(provider.getCPUs())); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(provider.doesCompilerExist("nto", "arm", "le", new String[] { "v7" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// No mips big-endian configuration is expected in the resource tree.
		assertFalse(provider.doesCompilerExist("nto", "mips", "be", new String[0])); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		ICompilerInfo def = provider.getDefaultCompilerInfo();
		assertEquals("arm", def.getCPU()); //$NON-NLS-1$
		assertEquals("ARM ARMv7 (Little Endian)", def.getConfigurationText()); //$NON-NLS-1$
	}

	@Test
	public void filteredListsDoNotReplaceTheFullOnes() throws Exception {
		String host = new File(getClass().getResource("/qnxhost").toURI()).getAbsolutePath(); //$NON-NLS-1$
		ICompilerInfoProvider provider = CompilerInfoProvider.getCompInfoProvider(host, null);
		// A filter that matches nothing returns an empty array, and the full query that follows
		// must still list arm and x86, so the filtered result must not replace the full one.
		assertEquals(0, provider.getCPUs("none", "*").length); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("arm", "x86"), sorted(provider.getCPUs())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void exactPolicyIsKeptBesideBestFit() throws Exception {
		String host = new File(getClass().getResource("/qnxhost").toURI()).getAbsolutePath(); //$NON-NLS-1$
		// Version 9.9 is expected to have no exact configuration, so best fit falls back to one
		// compiler while exact matching returns none.
		ICompilerInfoProvider bestFit = CompilerInfoProvider.getCompInfoProvider(host, true, null);
		ICompilerInfoProvider exact = CompilerInfoProvider.getCompInfoProvider(host, false, null);
		String[] v7 = { "v7" }; //$NON-NLS-1$
		assertEquals(1, bestFit.getCompilers("nto", "arm", "le", v7, "gcc", "9.9", "*").length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals(0, exact.getCompilers("nto", "arm", "le", v7, "gcc", "9.9", "*").length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static java.util.List<String> sorted(String[] values) {
		// Sorting a clone leaves the array returned by the provider untouched.
		String[] copy = values.clone();
		Arrays.sort(copy);
		return Arrays.asList(copy);
	}
}
