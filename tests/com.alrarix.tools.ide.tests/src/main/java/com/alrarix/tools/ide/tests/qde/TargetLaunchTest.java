package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * JQDE-11 (run mode): the target application launch uploads the project's program to the upload
 * directory of the target it names (stand-in target) and starts it there.
 */
public class TargetLaunchTest {

	@Test
	public void programIsUploadedAndRunOnTheTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeLaunch"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			UiSupport.sync(() -> {
				NewQconnTargetWizard wizard = new NewQconnTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					List<Text> texts = UiSupport.find(((WizardPage) dialog.getCurrentPage()).getControl(), Text.class);
					texts.get(1).setText(target.host);
					texts.get(2).setText(Integer.toString(target.port));
					UiSupport.closingDialogs(() -> wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			registry.getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);

			// the program: writes a file in its working directory on the target
			File source = project.getLocation().append("hello.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "#include <stdio.h>\nint main(int c, char **v) { FILE *f = fopen(\"hello.out\", \"w\"); " //$NON-NLS-1$
					+ "fprintf(f, \"hello %s\\n\", v[0]); return fclose(f); }\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("hello").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);

			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "qdeHello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			// as the upload tab sets them: upload the program under its own name
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			// as the debugger tab sets it
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			launch = wc.launch(ILaunchManager.RUN_MODE, null);
			File uploaded = target.root.resolve("tmp/hello").toFile(); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(uploaded::exists, 20000));
			File atRoot = target.root.resolve("hello.out").toFile(); //$NON-NLS-1$
			File inTmp = target.root.resolve("tmp/hello.out").toFile(); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> atRoot.length() > 0 || inTmp.length() > 0, 20000));
			File out = atRoot.length() > 0 ? atRoot : inTmp;
			assertTrue(Files.readString(out.toPath()).startsWith("hello ")); //$NON-NLS-1$
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			project.delete(true, true, null);
			// the target project the wizard made, named after the host
			org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}
}
