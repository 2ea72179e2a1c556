/*
 * Builds a throwaway tree viewer on a new shell with the capabilities content and label providers
 * and the ProfileManager singleton as input. It then checks the flattened category/activity rows
 * and the requirement links between the internal system and system activities. All widget work
 * runs inside the UiSupport.sync lambda.
 */
package com.alrarix.tools.ide.tests.capabilities;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.capabilities.ui.internal.preferences.ActivityCategoryContentProvider;
import com.alrarix.tools.ide.capabilities.ui.internal.preferences.ActivityCategoryLabelProvider;
import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.activities.IActivity;
import org.junit.Test;

/**
 * The capabilities tree lists each profile with its activities, the licence-gated one
 * shown disabled, and knows which activities require which.
 */
public class CapabilitiesTreeTest {

	@Test
	public void treeShowsProfilesAndRequirements() throws Exception {
		String system = "com.alrarix.tools.bbt.ide.capabilities.activity.systemDeveloper"; //$NON-NLS-1$
		String internalSystem = "com.alrarix.tools.bbt.ide.capabilities.activity.qnxSystemDeveloper"; //$NON-NLS-1$
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				ActivityCategoryContentProvider content = new ActivityCategoryContentProvider();
				TreeViewer viewer = new TreeViewer(shell);
				viewer.setContentProvider(content);
				viewer.setLabelProvider(new ActivityCategoryLabelProvider(ProfileManager.getInstance()));
				viewer.setInput(ProfileManager.getInstance());
				// Without expanding, the viewer creates no real child items under the categories,
				// so the rows list would be missing every activity.
				viewer.expandAll();
				List<String> rows = new ArrayList<>();
				for (TreeItem category : viewer.getTree().getItems())
					for (TreeItem activity : category.getItems())
						rows.add(category.getText() + "/" + activity.getText()); //$NON-NLS-1$
				// Sorting by natural string order keeps the check independent of the order the
				// content provider returns categories in; the expected list is already
				// alphabetical.
				rows.sort(null);
				// the system profile is shown disabled: it needs a licence
				assertEquals(List.of("Application Developer/Application Development", "Internal Developer/Internal Development", //$NON-NLS-1$ //$NON-NLS-2$
						"Internal System Developer/Internal System Development", "System Developer (disabled)/System Development (disabled)"), rows); //$NON-NLS-1$ //$NON-NLS-2$
				// Only the first element is compared; an empty result makes next() throw, failing
				// the test.
				assertEquals(system, ((IActivity) content.getChildRequiredActivities(internalSystem).iterator().next()).getId());
				assertEquals(internalSystem, ((IActivity) content.getParentRequiredActivities(system).iterator().next()).getId());
			} finally {
				// Disposed in finally so a failed assertion still closes the shell.
				shell.dispose();
			}
			return null;
		});
	}
}
