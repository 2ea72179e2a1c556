package com.alrarix.tools.ide.bbt.core.libraries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The library file names the Add Library wizard accepts: the libname given to the linker
 * and the SO-versioned names it refuses.
 */
public class LibraryDependencyManagerTest {

	@Test
	public void libnamesOfLibraryFiles() {
		assertEquals("foo", LibraryDependencyManager.getLibname("libfoo.so")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("foo.bar", LibraryDependencyManager.getLibname("libfoo.bar.a")); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(LibraryDependencyManager.getLibname("foo.so")); //$NON-NLS-1$
		assertNull(LibraryDependencyManager.getLibname("libfoo.so.1")); //$NON-NLS-1$
		assertTrue(LibraryDependencyManager.hasSOVersionNumber("libfoo.so.1")); //$NON-NLS-1$
		assertFalse(LibraryDependencyManager.hasSOVersionNumber("libfoo.so")); //$NON-NLS-1$
	}
}
