package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * JBBT-38, JBBT-59, JBBT-61: a descriptor problem marker of code 1 on an asset is offered the
 * LD_LIBRARY_PATH fix, which adds the variable to the descriptor file and clears the marker; other
 * codes are offered nothing.
 */
public class DescriptorQuickFixTest {

	@Test
	public void missingLibraryPathIsFixedInTheDescriptor() throws Exception {
		IProject project = DeviceProject.create("bbtxmlfix", BuildStyle.MAKEFILE); //$NON-NLS-1$
		try {
			IFile descriptor = project.getFile("bar-descriptor.xml"); //$NON-NLS-1$
			IMarker marker = descriptor.createMarker("com.alrarix.tools.bbt.xml.problem"); //$NON-NLS-1$
			marker.setAttribute("code", 1); //$NON-NLS-1$
			marker.setAttribute("element", "//@assets.1"); //$NON-NLS-1$ //$NON-NLS-2$
			IMarker other = descriptor.createMarker("com.alrarix.tools.bbt.xml.problem"); //$NON-NLS-1$
			other.setAttribute("code", 2); //$NON-NLS-1$

			assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(other));
			assertTrue(IDE.getMarkerHelpRegistry().hasResolutions(marker));
			IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(marker);
			assertEquals(1, fixes.length);
			assertEquals("Add LD_LIBRARY_PATH", fixes[0].getLabel()); //$NON-NLS-1$
			UiSupport.sync(() -> {
				fixes[0].run(marker);
				return null;
			});

			String text = DeviceProject.read(descriptor);
			assertTrue(text, text.contains("<env var=\"LD_LIBRARY_PATH\" value=\"app/native/lib\"/>")); //$NON-NLS-1$
			assertTrue(text, text.contains("<id>com.example.hello</id>")); //$NON-NLS-1$
			assertFalse(marker.exists());
			assertTrue(other.exists());
		} finally {
			project.delete(true, true, null);
		}
	}
}
