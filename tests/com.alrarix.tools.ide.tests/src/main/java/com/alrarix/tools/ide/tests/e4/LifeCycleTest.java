/*
 * Checks that the product's lifeCycleURI names QNXLifeCycleManager. It then sets up a workspace
 * last run by an older UI by storing uiVersion 0 and removing the clearPersistedState property.
 * Next it runs the manager's @PostContextCreate method through the workbench context. The manager
 * must set the property to "true" and record uiVersion 1 again. The finally block restores version
 * 1 and the property's earlier value or absence.
 */
package com.alrarix.tools.ide.tests.e4;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.ui.e4.Activator;
import com.alrarix.tools.ide.ui.e4.QNXLifeCycleManager;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The product's life-cycle manager records the UI version, and a workspace of an
 * older UI version gets its persisted layout cleared.
 */
public class LifeCycleTest {

	@Test
	public void olderUiVersionClearsThePersistedState() throws Exception {
		assertEquals("bundleclass://com.alrarix.tools.ide.ui.e4/" + QNXLifeCycleManager.class.getName(), //$NON-NLS-1$
				Platform.getProduct().getProperty("lifeCycleURI")); //$NON-NLS-1$
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		// This is a precondition: the normal start-up has already recorded version 1.
		assertEquals(1, node.getInt("uiVersion", 0)); //$NON-NLS-1$
		String clear = System.getProperty("clearPersistedState"); //$NON-NLS-1$
		try {
			node.putInt("uiVersion", 0); //$NON-NLS-1$
			// The property is cleared so that the later "true" can only come from the manager.
			System.clearProperty("clearPersistedState"); //$NON-NLS-1$
			IEclipseContext context = PlatformUI.getWorkbench().getService(IEclipseContext.class);
			// make only creates the manager, so the @PostContextCreate method is invoked
			// explicitly, as the workbench does at start-up.
			ContextInjectionFactory.invoke(ContextInjectionFactory.make(QNXLifeCycleManager.class, context), PostContextCreate.class, context);
			assertEquals("true", System.getProperty("clearPersistedState")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(1, node.getInt("uiVersion", 0)); //$NON-NLS-1$
		} finally {
			node.putInt("uiVersion", 1); //$NON-NLS-1$
			if (clear == null)
				System.clearProperty("clearPersistedState"); //$NON-NLS-1$
			else
				System.setProperty("clearPersistedState", clear); //$NON-NLS-1$
		}
	}
}
