/*
 * Lets the user choose which QCC build configurations and which make targets to create in the
 * project, and turns the choices into one CreateConfigurationsAndTargets action. The constructor
 * gathers configuration names from the QCC compiler infos and fixes the targets to clean, hinstall
 * and install. createComposite shows both lists as checkbox tables and restores each check from a
 * persistent property on the workspace root. collectAction writes the current checks back, then
 * gathers the checked names. createComposite must run before collectAction, because collectAction
 * reads the tables that createComposite builds.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions.impl;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.utils.compilers.ICompilerInfo;
import com.alrarix.tools.projects.core.internal.massage.actions.impl.CreateConfigurationsAndTargets;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.internal.ProjectsUIPlugin;
import com.alrarix.tools.projects.ui.massage.actions.AbstractMassageActionUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

public class CreateConfigurationsAndTargetsUI extends AbstractMassageActionUI {
	/**
	 * Each checkbox state is stored on the workspace root under "com.alrarix.tools.projects.ui" with a
	 * key like "make.target.clean".
	 */
	private final String MAKE_TARGET_PREFIX = "make.target.";
	/**
	 * Key prefix for configuration checkboxes: "build.config." followed by the configuration text,
	 * the same scheme as MAKE_TARGET_PREFIX.
	 */
	private final String BUILD_CONFIG_PREFIX = "build.config.";
	private CheckboxTableViewer buildTable;
	private CheckboxTableViewer makeTable;
	/**
	 * A set, so compiler infos that share the same configuration text produce only one row.
	 */
	private Set<String> cpus = new HashSet<String>();
	private Set<String> targets;

	public CreateConfigurationsAndTargetsUI() {
		ICompilerInfo[] infos = QCCCompilerInfo.getCompilerInfo();
		for (ICompilerInfo info : infos) {
			this.cpus.add(info.getConfigurationText());
		}
		this.targets = Sets.newHashSet("clean", "hinstall", "install");
	}

	@Override
	public void createComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns of equal width, with configurations on the left and targets on the right.
		composite.setLayout(new GridLayout(2, true));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Group group = new Group(composite, SWT.NONE);
		group.setText("Build Configurations");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.buildTable = new CheckboxTableViewer(new Table(group, SWT.CHECK));
		this.buildTable.setContentProvider(new ArrayContentProvider());

		// Sorted only for display. The restore loop below walks the unsorted set, which works
		// because checks are set per element, not per row position.
		String[] sortedCpus = cpus.toArray(new String[cpus.size()]);
		Arrays.sort(sortedCpus);
		this.buildTable.setInput(sortedCpus);
		// Restore the checkbox state remembered on the workspace root; unchecked only if stored as false
		for (String cpu : cpus) {
			try {
				String property = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName("com.alrarix.tools.projects.ui", BUILD_CONFIG_PREFIX + cpu));
				this.buildTable.setChecked(cpu, property == null ? true : Boolean.valueOf(property));
			} catch (CoreException e) {
				// When the property can't be read, the box falls back to checked, the same as when
				// no property is stored.
				this.buildTable.setChecked(cpu, true);
			}
		}

		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.verticalAlignment = SWT.TOP;
		buildTable.getTable().setLayoutData(layoutData);

		group = new Group(composite, SWT.NONE);
		group.setText("Make Targets");
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		this.makeTable = new CheckboxTableViewer(new Table(group, SWT.CHECK));
		this.makeTable.setContentProvider(new ArrayContentProvider());
		// Targets appear in the set's iteration order and are not sorted like the configurations.
		this.makeTable.setInput(targets.toArray(new String[targets.size()]));
		for (String target : targets) {
			try {
				String property = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName("com.alrarix.tools.projects.ui", MAKE_TARGET_PREFIX + target));
				this.makeTable.setChecked(target, property == null ? true : Boolean.valueOf(property));
			} catch (CoreException e) {
				this.makeTable.setChecked(target, true);
			}
		}

		layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.verticalAlignment = SWT.TOP;
		makeTable.getTable().setLayoutData(layoutData);
	}

	@Override
	public IStatus isComplete() {
		// Any choice counts as complete, including one with every box unchecked.
		return Status.OK_STATUS;
	}

	@Override
	public IMassageAction collectAction() {
		// Remember the checkbox state on the workspace root for the next run
		try {
			for (String cpu : cpus) {
				// Every row is written, checked or not, so an unchecked box is stored as "false"
				// and does not fall back to the checked default next time.
				ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName("com.alrarix.tools.projects.ui", BUILD_CONFIG_PREFIX + cpu),
						Boolean.toString(this.buildTable.getChecked(cpu)));
			}
			for (String target : targets) {
				ResourcesPlugin.getWorkspace().getRoot().setPersistentProperty(new QualifiedName("com.alrarix.tools.projects.ui", MAKE_TARGET_PREFIX + target),
						Boolean.toString(this.makeTable.getChecked(target)));
			}
		} catch (CoreException e) {
			ProjectsUIPlugin.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "Unable to persist config or target checkbox state: " + e.getLocalizedMessage()));
		}

		// The checked elements are the String inputs given to the tables, so the casts below hold.
		Object[] checkedBuildConfigs = buildTable.getCheckedElements();
		Object[] checkedMakeTargets = makeTable.getCheckedElements();
		List<String> buildConfigs = new ArrayList<String>(checkedBuildConfigs.length);
		List<String> makeTargets = new ArrayList<String>(checkedMakeTargets.length);
		for (Object config : checkedBuildConfigs) {
			buildConfigs.add((String) config);
		}
		for (Object target : checkedMakeTargets) {
			makeTargets.add((String) target);
		}
		return new CreateConfigurationsAndTargets(getProject(), buildConfigs, makeTargets);
	}

	@Override
	public boolean isEnabled() {
		// Always enabled: this UI offers no way to opt out of the step, only to leave every box
		// unchecked.
		return true;
	}
}
