/*
 * Builds an anonymous PreferenceManager that turns stored strings into Integers and seeds a
 * default of 4 for "size". It then drives put, get, isDefault and revertToDefault through the
 * workspace level (null project) and a project, with a listener on "size" collecting change
 * events. In finally the listener is removed, the project deleted, and both the instance and
 * default nodes of the qualifier removed, so a later run starts with no stored values.
 */
package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceChangeEvent;
import com.alrarix.tools.ide.core.preferences.PreferenceManager;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

/**
 * The preference facade over the workspace, project and default scopes, as the
 * plug-ins that subclass it use it.
 */
public class PreferenceManagerTest {

	private static final String QUALIFIER = "com.alrarix.tools.ide.tests.preferences"; //$NON-NLS-1$

	@Test
	public void valuesEqualToWhatIsInheritedAreNotStored() throws Exception {
		// convertFromString is overridden so get yields Integer 4 for the stored string "4", which
		// is what assertEquals(4, ...) compares against.
		PreferenceManager manager = new PreferenceManager(QUALIFIER) {
			@Override
			protected Object convertFromString(String key, String value) {
				return Integer.valueOf(value);
			}
		};
		DefaultScope.INSTANCE.getNode(QUALIFIER).put("size", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		List<PreferenceChangeEvent> events = new ArrayList<>();
		IPreferenceListener listener = events::add;
		IProject project = UiSupport.project("preferenceManagerTest"); //$NON-NLS-1$
		manager.addListener(null, listener, "size"); //$NON-NLS-1$
		try {
			assertEquals(4, manager.get("size")); //$NON-NLS-1$
			// 4 equals the default, so nothing is stored and isDefault stays true. No event fires
			// either: after this put and the put of 8, exactly one event is counted.
			manager.put("size", 4); //$NON-NLS-1$
			assertTrue(manager.isDefault("size", null)); //$NON-NLS-1$
			manager.put("size", 8); //$NON-NLS-1$
			assertFalse(manager.isDefault("size", null)); //$NON-NLS-1$
			// The single event comes from the put of 8. Its old value is null because only the
			// default existed until then.
			assertEquals(1, events.size());
			assertNull(events.get(0).getOldValue());
			assertEquals(8, events.get(0).getNewValue());
			manager.put("other", "x"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("only the keys listened to", 1, events.size()); //$NON-NLS-1$

			// a project inherits the workspace value and stores only its own
			assertEquals(8, manager.get("size", project)); //$NON-NLS-1$
			// 8 equals the value the project inherits from the workspace, so the project still
			// counts as default.
			manager.put("size", 8, project); //$NON-NLS-1$
			assertTrue(manager.isDefault("size", project)); //$NON-NLS-1$
			manager.put("size", 16, project); //$NON-NLS-1$
			assertEquals(16, manager.get("size", project)); //$NON-NLS-1$
			// Reverting the project drops its own 16 and it inherits the workspace 8 again. That
			// change is not at workspace level, and the event count stays at 1 until the next
			// step.
			manager.revertToDefault("size", project); //$NON-NLS-1$
			assertEquals(8, manager.get("size", project)); //$NON-NLS-1$

			// Reverting the workspace value brings back the default 4 and fires the second event.
			// After the listener is removed, the put of 2 adds none.
			manager.revertToDefault("size", null); //$NON-NLS-1$
			assertEquals(4, manager.get("size")); //$NON-NLS-1$
			assertEquals(2, events.size());
			manager.removeListener(null, listener, "size"); //$NON-NLS-1$
			manager.put("size", 2); //$NON-NLS-1$
			assertEquals(2, events.size());
		} finally {
			// This removal runs again on the success path, so that a failed assertion cannot leave
			// the listener registered.
			manager.removeListener(null, listener, "size"); //$NON-NLS-1$
			project.delete(true, true, null);
			InstanceScope.INSTANCE.getNode(QUALIFIER).removeNode();
			DefaultScope.INSTANCE.getNode(QUALIFIER).removeNode();
		}
	}
}
