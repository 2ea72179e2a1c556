package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.internal.AddVariant;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * The internal make block of a recursive-make project is written to the project's
 * .qnx_internal.mk from the block bundled for the SDK's version (the stand-in SDK is 6.6.0, so
 * neither the 6.3.2 nor the 6.4.x block), and rewritten when another block is asked for.
 */
public class InternalMakeBlockTest {

	@Test
	public void blockOfTheSdkVersionIsWrittenAndReplaced() throws Exception {
		IProject project = UiSupport.project("qdeInternalBlock"); //$NON-NLS-1$
		try {
			AddVariant addVariant = new AddVariant(project, project.getLocation(), null);
			File written = MakeQNXCommonFile.prepareInternalBlock(project, addVariant.getInternalBlock2());
			assertEquals(project.getLocation().append(".qnx_internal.mk").toFile(), written); //$NON-NLS-1$
			List<String> lines = Files.readAllLines(written.toPath());
			assertEquals("#QNX internal start", lines.get(0)); //$NON-NLS-1$
			assertEquals("#QNX internal end", lines.get(lines.size() - 1)); //$NON-NLS-1$

			MakeQNXCommonFile.prepareInternalBlock(project, AddVariant.getInternalBlockForRawProject(project));
			lines = Files.readAllLines(written.toPath());
			assertEquals("#QNX internal start raw", lines.get(0)); //$NON-NLS-1$
			assertTrue(lines.stream().noneMatch(l -> l.startsWith("BUILDNAME"))); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}
}
