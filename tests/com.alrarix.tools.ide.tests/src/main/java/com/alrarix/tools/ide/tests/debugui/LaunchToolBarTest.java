package com.alrarix.tools.ide.tests.debugui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.debug.core.internal.LocalTargetConfigurationFactory;
import com.alrarix.tools.ide.debug.core.internal.LocalTargetConnectionDelegate;
import com.alrarix.tools.ide.debug.ui.internal.LaunchToolBar;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.e4.QNXTrimBarLayout;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * JQDE-65: the launch tool bar in the top trim shows the launch configurations and the target of
 * the active one; choosing a configuration makes it the manager's active one.
 */
public class LaunchToolBarTest {

	private static ILaunchConfiguration config(IProject project, String name) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.debug.core.groups.GroupLaunchConfigurationType").newInstance(null, name); //$NON-NLS-1$
		wc.setMappedResources(new IResource[] { project });
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		return wc.doSave();
	}

	@Test
	public void toolBarShowsAndSelectsTheLaunchConfigurations() throws Exception {
		Object rendered = null;
		MApplication application = PlatformUI.getWorkbench().getService(MApplication.class);
		for (MWindow window : application.getChildren())
			if ("IDEWindow".equals(window.getElementId())) //$NON-NLS-1$
				rendered = ((MToolControl) ((MTrimmedWindow) window).getTrimBars().get(0).getChildren().get(0)).getObject();
		LaunchToolBar toolBar = LaunchToolBar.getInstance();
		assertSame(toolBar, rendered);

		LaunchToolBarManager manager = LaunchToolBarManager.getInstance();
		IProject project = UiSupport.project("launchToolBarUi"); //$NON-NLS-1$
		ILaunchConfiguration first = config(project, "toolBarFirst"); //$NON-NLS-1$
		ILaunchConfiguration second = config(project, "toolBarSecond"); //$NON-NLS-1$
		try {
			assertTrue(UiSupport.waitFor(() -> manager.getLaunchConfiguration(second.getName()) != null, 5000));
			ILaunchConfigurationDescriptor firstDescriptor = manager.getLaunchConfiguration(first.getName());
			UiSupport.sync(() -> {
				CLabel target = (CLabel) toolBar.getActiveTargetControl();
				List<Combo> combos = UiSupport.find(target.getParent(), Combo.class);
				Combo configs = combos.get(1);
				assertTrue(UiSupport.waitFor(() -> Arrays.asList(configs.getItems()).contains(second.getName()), 5000));
				configs.select(configs.indexOf(first.getName()));
				configs.notifyListeners(SWT.Selection, null);
				assertSame(firstDescriptor, manager.getActiveLaunchConfiguration());
				// the modes of the chosen configuration, one of them selected
				assertTrue(UiSupport.waitFor(() -> combos.get(0).getItemCount() > 0, 5000));
				// (the mode chosen last on the bar stays selected while the configuration offers it)
				assertTrue(Arrays.asList(combos.get(0).getItems()).contains(firstDescriptor.getActiveLaunchMode().getLabel().replace("&", ""))); //$NON-NLS-1$ //$NON-NLS-2$
				assertTrue(Arrays.asList(combos.get(0).getItems()).contains(combos.get(0).getText()));
				assertEquals("No device selected", target.getText()); //$NON-NLS-1$

				// a changed target is shown again when the tool bar is told of it
				ITargetConnection local = new LocalTargetConnectionDelegate()
						.createConnection(new LocalTargetConfigurationFactory().getTargetConfigurations(null)[0], null);
				firstDescriptor.setActiveLaunchTarget(local);
				toolBar.launchTargetChanged(local);
				assertTrue(UiSupport.waitFor(() -> "Local Machine".equals(target.getText()), 5000)); //$NON-NLS-1$
				return null;
			});
		} finally {
			manager.setActiveLaunchConfiguration(null);
			first.delete();
			second.delete();
			project.delete(true, true, null);
		}
	}
}
