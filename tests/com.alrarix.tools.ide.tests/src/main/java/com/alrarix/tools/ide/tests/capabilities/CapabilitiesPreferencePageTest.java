package com.alrarix.tools.ide.tests.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.services.IEvaluationService;
import org.junit.Test;

/**
 * The Capabilities preference page shows the activity profiles with their activities
 * checked as enabled; Apply with nothing changed changes and saves nothing; a checked activity
 * checks what it requires, is saved, enabled in the workbench and read again at the next start.
 */
public class CapabilitiesPreferencePageTest {

	private static final String PAGE = "com.alrarix.tools.ide.capabilities.ui.preferencePage"; //$NON-NLS-1$
	private static final String PREFERENCE = "enabledProfileActivityIds"; //$NON-NLS-1$
	private static final String PREFIX = "com.alrarix.tools.bbt.ide.capabilities.activity."; //$NON-NLS-1$
	private static final String SYSTEM = PREFIX + "systemDeveloper"; //$NON-NLS-1$
	private static final String INTERNAL_SYSTEM = PREFIX + "qnxSystemDeveloper"; //$NON-NLS-1$

	@Test
	public void pageAppliesTheCheckedActivities() throws Exception {
		ProfileManager profiles = ProfileManager.getInstance();
		Set<String> saved = new HashSet<>(profiles.getEnabledActivityIds());
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.capabilities.ui"); //$NON-NLS-1$
		String savedPreference = node.get(PREFERENCE, null);
		PreferenceDialog dialog = UiSupport.sync(() -> {
			PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE,
					new String[] { PAGE }, null);
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			UiSupport.sync(() -> {
				Tree tree = UiSupport.find(dialog.getShell(), Tree.class).stream().filter(t -> (t.getStyle() & SWT.CHECK) != 0).findFirst().get();
				List<String> rows = new ArrayList<>();
				for (TreeItem category : tree.getItems())
					for (TreeItem activity : category.getItems())
						rows.add(category.getText() + "/" + activity.getText() + (activity.getChecked() ? " [x]" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertEquals(List.of("Application Developer/Application Development" + (saved.contains(PREFIX + "appDeveloper") ? " [x]" : ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"Internal Developer/Internal Development" + (saved.contains(PREFIX + "qnxDeveloper") ? " [x]" : ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"Internal System Developer/Internal System Development" + (saved.contains(INTERNAL_SYSTEM) ? " [x]" : ""), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"System Developer (disabled)/System Development (disabled)" + (saved.contains(SYSTEM) ? " [x]" : "")), rows); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// nothing changed, then Apply: the enabled activities stay as they are, and nothing is saved
				apply(dialog);
				assertEquals(saved, profiles.getEnabledActivityIds());
				assertEquals(savedPreference, node.get(PREFERENCE, null));

				// checking the internal system activity checks the system activity it requires
				TreeItem internalSystem = item(tree, "Internal System Developer"); //$NON-NLS-1$
				internalSystem.setChecked(true);
				Event check = new Event();
				check.detail = SWT.CHECK;
				check.item = internalSystem;
				tree.notifyListeners(SWT.Selection, check);
				assertTrue(item(tree, "System Developer (disabled)").getChecked()); //$NON-NLS-1$
				apply(dialog);
				return null;
			});
			assertTrue(profiles.getEnabledActivityIds().containsAll(Set.of(INTERNAL_SYSTEM, SYSTEM)));
			String stored = node.get(PREFERENCE, ""); //$NON-NLS-1$
			assertTrue(stored, stored.contains(INTERNAL_SYSTEM + ",true")); //$NON-NLS-1$
			// the workbench follows: the internal system profile needs no licence, the system one does
			Set<?> enabled = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds();
			assertTrue(enabled.contains(INTERNAL_SYSTEM));
			assertFalse(enabled.contains(SYSTEM));
			// the next start reads the saved activities
			assertEquals(profiles.getEnabledActivityIds(), UiSupport.sync(() -> new ProfileManager().getEnabledActivityIds()));
		} finally {
			UiSupport.sync(dialog::close);
			profiles.setEnabledActivityIds(saved);
			if (savedPreference == null)
				node.remove(PREFERENCE);
			else
				node.put(PREFERENCE, savedPreference);
			node.flush();
			UiSupport.sync(() -> {
				PlatformUI.getWorkbench().getService(IEvaluationService.class).requestEvaluation("com.alrarix.tools.ide.activityProfile.isEnabled"); //$NON-NLS-1$
				return null;
			});
		}
	}

	private static TreeItem item(Tree tree, String category) {
		for (TreeItem item : tree.getItems())
			if (item.getText().equals(category))
				return item.getItems()[0];
		throw new AssertionError(category);
	}

	private static void apply(PreferenceDialog dialog) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class))
			if (button.getText().replace("&", "").equals("Apply")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				button.notifyListeners(SWT.Selection, new Event());
	}
}
