/*
 * Passes short first lines of text to each content describer and checks whether it answers VALID
 * or INVALID. Build files are told apart by the bracketed attributes they use, and image makefiles
 * by the names of the image tools outside comment lines.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.contenttypes;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.ITextContentDescriber;
import org.junit.Test;

/**
 * The kinds of build file and the image makefile told apart by their first lines.
 */
public class ContentDescribersTest {

	private static int describe(ITextContentDescriber describer, String text) throws Exception {
		// Each call reads a new StringReader, and the description argument is null, so only the
		// VALID or INVALID answer is checked.
		return describer.describe(new StringReader(text), null);
	}

	@Test
	public void buildFilesAreToldApartByTheirAttributes() throws Exception {
		// The IFS sample begins with a comment and a blank line, so the describer has to look past
		// those to find the bracketed attributes.
		String ifs = "# boot image\n\n[virtual=x86,bios] .bootstrap = {\n"; //$NON-NLS-1$
		String efs = "[block_size=64k spare_blocks=1]\n/bin/sh\n"; //$NON-NLS-1$
		String etfs = "[cluster_size=2k num_blocks=1024]\n"; //$NON-NLS-1$

		assertEquals(IContentDescriber.VALID, describe(new IFSBuildFileContentDescriber(), ifs));
		assertEquals(IContentDescriber.INVALID, describe(new IFSBuildFileContentDescriber(), efs));
		assertEquals(IContentDescriber.VALID, describe(new EFSBuildFileContentDescriber(), efs));
		assertEquals(IContentDescriber.INVALID, describe(new EFSBuildFileContentDescriber(), etfs));
		assertEquals(IContentDescriber.VALID, describe(new ETFSBuildFileContentDescriber(), etfs));
		// an attribute outside brackets is not an image attribute
		assertEquals(IContentDescriber.INVALID, describe(new IFSBuildFileContentDescriber(), "image=0x400000\n")); //$NON-NLS-1$
	}

	@Test
	public void imageMakefilesNameTheImageTools() throws Exception {
		// Both a tool variable assignment and a suffix rule that names .build and .ifs count as
		// enough evidence.
		assertEquals(IContentDescriber.VALID, describe(new ImageMakefileContentDescriber(), "HOST_MKIFS := mkifs\n")); //$NON-NLS-1$
		assertEquals(IContentDescriber.VALID, describe(new ImageMakefileContentDescriber(), ".SUFFIXES: .build .ifs\n")); //$NON-NLS-1$
		// comment lines are not read
		assertEquals(IContentDescriber.INVALID, describe(new ImageMakefileContentDescriber(), "# calls mkifs\nall:\n\tcc -o app app.c\n")); //$NON-NLS-1$
	}
}
