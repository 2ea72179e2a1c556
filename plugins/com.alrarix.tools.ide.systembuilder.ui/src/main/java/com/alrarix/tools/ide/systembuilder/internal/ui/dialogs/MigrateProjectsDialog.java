/*
 * Asks the user which of the given projects to migrate to the new System Builder project format,
 * with every project checked at first. Three custom buttons replace the usual OK and Cancel.
 * Migrate Now migrates the checked projects and closes with OK. Remind Me Later and Don't Ask Me
 * Again each store whether to ask again on startup and close with CANCEL. A checkbox in the dialog
 * area, seeded from a preference, chooses whether old model files are deleted.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.dialogs;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.internal.ui.actions.MigrateProjectAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.utils.ui.jface.ArrayTreeContentProvider;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class MigrateProjectsDialog extends CheckedTreeSelectionDialog {

	/**
	 * Custom button IDs, passed to createButton and matched in buttonPressed; any other ID falls
	 * through to the base dialog's handling.
	 */
	private static final int MIGRATE_NOW_ID = 1024;
	private static final int REMIND_ME_LATER_ID = 1025;
	private static final int DONT_ASK_ME_AGAIN_ID = 1026;
	
	// Collaborators
	private Button deleteOldFiles;

	public MigrateProjectsDialog(Shell parent, Iterable<IProject> projects) {
		super(parent, new WorkbenchLabelProvider(), new ArrayTreeContentProvider());
		
		setTitle("Migrate System Builder Projects");
		setMessage("Select the projects that you would like to migrate to the new System Builder project format.\n"
		 		 + "These projects will no longer be usable in older versions of the IDE.");
		
		// One copied list serves both as the tree input and as the initial checked set, so all
		// projects start checked.
		List<IProject> input = Lists.newArrayList(projects);
		setInput(input);
		setInitialElementSelections(input);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only these three buttons are created, so the base OK and Cancel buttons never appear;
		// Remind Me Later is made the default button.
		createButton(parent, MIGRATE_NOW_ID, "Migrate Now", false);
		createButton(parent, DONT_ASK_ME_AGAIN_ID, "Don't Ask Me Again", false);
		// Make this one the default button
		createButton(parent, REMIND_ME_LATER_ID, "Remind Me Later", true);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite)super.createDialogArea(parent);
		
		UIFactory factory = UIFactory.on(result, null);
		factory.composite(1);
		
		deleteOldFiles = factory.checkbox(
				"Delete old System Builder model files after migration.",
				UIPreferences.isDeleteModelInProjectMigration());
		
		return result;
	}
	
	@Override
	protected void updateButtonsEnableState(IStatus status) {
		// Replaces the base status-driven enabling: Migrate Now is enabled only while at least one
		// tree element is checked. The null and disposed checks cover calls made before the button
		// exists or after it is gone.
		Button migrateNow = getButton(MIGRATE_NOW_ID);
		if((migrateNow != null) && !migrateNow.isDisposed()) {
			migrateNow.setEnabled(getTreeViewer().getCheckedElements().length > 0);
		}
	}

	@Override
	protected void buttonPressed(int buttonID) {
		switch(buttonID) {
		case MIGRATE_NOW_ID:
			// computeResult must run first so that getResult in doMigrate holds the currently
			// checked elements.
			computeResult();
			doMigrate();
			
			setReturnCode(OK);
			close();
			break;
		case REMIND_ME_LATER_ID:
			UIPreferences.setMigrateProjectsOnStartup(true);
			
			setReturnCode(CANCEL);
			close();
			break;
		case DONT_ASK_ME_AGAIN_ID:
			UIPreferences.setMigrateProjectsOnStartup(false);
			
			setReturnCode(CANCEL);
			close();
			break;
		default:
			super.buttonPressed(buttonID);
			break;
		}
	}

	private void doMigrate() {
		// Only IProject instances are kept from the result. If none are checked, nothing is
		// migrated, but the dialog still closes with OK.
		List<IProject> projects = Lists.newArrayList(Iterables.filter(Arrays.asList(getResult()), IProject.class));
		if (!projects.isEmpty()) {
			// Migrate the projects then. Deletion of old model resources is a choice
			MigrateProjectAction.migrateProjects(projects, deleteOldFiles.getSelection(), PlatformUI.getWorkbench());
		}
	}

}
