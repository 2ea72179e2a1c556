package com.alrarix.tools.ide.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.Messages;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates.TargetPlatformPage;
import com.alrarix.tools.ide.qde.managedbuilder.ui.Activator;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.qdetemplate.NewCProjectWizard;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.ui.newui.CDTPrefUtil;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * The managed-build UI seeds the preferred tool chains, its target platform page
 * reports the OSes and CPU variants of the shared template defaults, the templates that show it
 * refuse a project name the SDK's make cannot build, and the linker soname problem offers its
 * quick fix.
 */
public class ManagedBuilderUiTest {

	@Test
	public void startSeedsThePreferredToolchains() throws Exception {
		Platform.getBundle(Activator.PLUGIN_ID).start();
		assertTrue(CDTPrefUtil.getPreferredTCs().containsAll(Arrays.asList(Activator.PREFERRED_TOOLCHAIN_IDS)));
	}

	@Test
	public void targetPlatformPageTakesTheKnownDefaults() throws Exception {
		Map<String, String> defaults = TemplateEngine.getSharedDefaults();
		defaults.remove("com.alrarix.QNXProject.os"); //$NON-NLS-1$
		defaults.remove("com.alrarix.QNXProject.cpu"); //$NON-NLS-1$
		Map<String, String> data = UiSupport.sync(() -> new TargetPlatformPage().getPageData());
		assertEquals("CPU", data.get("list")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(TargetOS.NEUTRINO.key(), data.get("com.alrarix.QNXProject.os")); //$NON-NLS-1$
		assertEquals(TargetCPU.X86.le().key(), data.get("com.alrarix.QNXProject.cpu")); //$NON-NLS-1$
		// keys no variant has are dropped
		defaults.put("com.alrarix.QNXProject.cpu", "noSuchCpu|" + TargetCPU.X86.le().key()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			data = UiSupport.sync(() -> new TargetPlatformPage().getPageData());
			assertEquals(TargetCPU.X86.le().key(), data.get("com.alrarix.QNXProject.cpu")); //$NON-NLS-1$
		} finally {
			defaults.remove("com.alrarix.QNXProject.cpu"); //$NON-NLS-1$
		}
	}

	/** The target platform page's templates refuse a project name with a space; other templates take it. */
	@Test
	public void projectNameWithASpaceIsRefusedByTheTargetPlatformTemplates() throws Exception {
		NewCProjectWizard.open(dialog -> {
			NewCProjectWizard.choose(dialog, "with space", "C Project", null); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Messages.QNXNewProjectMainPage_badProjectName, dialog.getCurrentPage().getErrorMessage());
			assertFalse(NewCProjectWizard.isEnabled(dialog, IDialogConstants.FINISH_LABEL));
			assertFalse(NewCProjectWizard.isEnabled(dialog, IDialogConstants.NEXT_LABEL));
			NewCProjectWizard.choose(dialog, "with space", "Hello World ANSI C Project", null); //$NON-NLS-1$ //$NON-NLS-2$
			assertNull(dialog.getCurrentPage().getErrorMessage());
			assertTrue(NewCProjectWizard.isEnabled(dialog, IDialogConstants.FINISH_LABEL));
		});
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("with space").exists()); //$NON-NLS-1$
	}

	@Test
	public void sonameProblemOffersItsQuickFix() throws Exception {
		IProject project = UiSupport.project("sonameQuickFix"); //$NON-NLS-1$
		try {
			IMarker soname = project.createMarker("com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem"); //$NON-NLS-1$
			soname.setAttribute("rule", "com.alrarix.qcc.linker.soname"); //$NON-NLS-1$ //$NON-NLS-2$
			IMarker other = project.createMarker("com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem"); //$NON-NLS-1$
			other.setAttribute("rule", "com.alrarix.qcc.other"); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				IMarkerResolution[] fixes = IDE.getMarkerHelpRegistry().getResolutions(soname);
				assertEquals(1, fixes.length);
				assertEquals("Update the library internal name linker option", fixes[0].getLabel()); //$NON-NLS-1$
				assertFalse(IDE.getMarkerHelpRegistry().hasResolutions(other));
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}
}
