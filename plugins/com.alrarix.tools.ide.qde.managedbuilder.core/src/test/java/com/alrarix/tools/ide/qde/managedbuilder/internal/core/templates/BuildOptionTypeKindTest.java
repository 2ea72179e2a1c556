package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildOptionTypeKindTest {

	@Test
	public void libsKeyLeadsBackToLibs() {
		// an option type saved by its key is read back as the same type, feeding the same macro
		BuildOptionTypeKind read = BuildOptionTypeKind.forKey(BuildOptionTypeKind.LIBS.key());
		assertEquals(BuildOptionTypeKind.LIBS, read);
		assertEquals("LIBS", read.macroName());
	}
}
