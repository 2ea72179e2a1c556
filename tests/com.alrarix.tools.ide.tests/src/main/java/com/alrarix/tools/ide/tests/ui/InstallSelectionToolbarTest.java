package com.alrarix.tools.ide.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The SDK combo of the window toolbar sets the workspace SDK as soon as it is changed,
 * and follows changes made elsewhere without applying them again.
 */
public class InstallSelectionToolbarTest {

	@Test
	public void toolbarComboSetsTheWorkspaceSdk() throws Exception {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String saved = node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		InstallData current = QNXIdePlugin.getCurrentInstall(null);
		try {
			Combo combo = UiSupport.sync(() -> {
				for (Combo next : UiSupport.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Combo.class))
					if (next.indexOf(current.getName()) >= 0)
						return next;
				return null;
			});
			assertNotNull("the SDK combo is in the toolbar", combo); //$NON-NLS-1$
			UiSupport.sync(() -> {
				assertEquals(current.getName(), combo.getText());
				combo.select(combo.indexOf(QnxConfig.USE_ENV_VARS));
				UiSupport.processEvents();
				return null;
			});
			InstallData fromEnv = QNXIdePlugin.getCurrentInstall(null);
			assertEquals(QnxConfig.USE_ENV_VARS, fromEnv.getName());
			// a change made elsewhere: the combo shows it without applying it again (which would
			// store the choice once more)
			QNXIdePlugin.setCurrentInstall(null, current);
			node.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			UiSupport.sync(() -> UiSupport.waitFor(() -> false, 500));
			assertEquals(current.getName(), UiSupport.sync(combo::getText));
			assertNull(node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null));
		} finally {
			QNXIdePlugin.setCurrentInstall(null, current);
			if (saved == null)
				node.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			node.flush();
		}
	}
}
