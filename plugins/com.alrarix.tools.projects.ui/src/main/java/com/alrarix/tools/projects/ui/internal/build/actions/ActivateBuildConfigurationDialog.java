/*
 * Shows a project's build configurations in a list dialog and lets the user either pick one or
 * start a build of one. The constructor loads and sorts the configurations. createDialogArea then
 * adds a label that marks the active configuration, a Ctrl+Space key binding and a context-menu
 * item. Both build triggers call buildSelectedConfiguration, which schedules a BuildFilesJob for
 * the selected configuration and closes the dialog with OK and an empty result, so a caller that
 * activates the first result changes nothing.
 */
package com.alrarix.tools.projects.ui.internal.build.actions;

import java.util.Arrays;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.util.CDTListComparator;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class ActivateBuildConfigurationDialog extends ListDialog {
	/**
	 * The project's configurations, sorted in place and passed as the dialog input, so the table
	 * shows them in this order.
	 */
	ICConfigurationDescription[] configurations;

	public ActivateBuildConfigurationDialog(Shell parent, IProject project) {
		super(parent);
		// Needs the project to have a CDT project description, since getConfigurations is called
		// on it directly; OpenActivateBuildConfigurationDialogHandler checks for a description
		// with at least one configuration before building this dialog.
		configurations = CoreModel.getDefault().getProjectDescription(project)
				.getConfigurations();
		Arrays.sort(configurations, CDTListComparator.getInstance());
		setInput(configurations);
		setContentProvider(new ArrayContentProvider());
		// Plain text labels only until createDialogArea replaces them with the styled provider
		// once the table exists.
		setLabelProvider(new LabelProvider());
		setMessage("Select the build configuration you wish to activate.");
		setTitle("Activate Build Configuration");
	}

	protected Control createDialogArea(Composite container) {
		// The table viewer is created by the superclass call, so the key listener, label provider
		// and menu below can only be attached after it.
		Control control = super.createDialogArea(container);
		getTableViewer().getTable().addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
			}

			// Ctrl+Space builds the selected configuration
			public void keyPressed(KeyEvent e) {
				// stateMask is a bit set of modifier keys, so the mask test also accepts Ctrl held
				// together with other modifiers, e.g. Ctrl+Shift+Space.
				if (((e.stateMask & SWT.CTRL) != 0)
						&& (e.character == ' ')) {
					buildSelectedConfiguration();
				}
			}
		});
		// Replaces the label provider given in the constructor; an active configuration named
		// Debug is shown as "Debug (Active)", any other by its bare name.
		getTableViewer().setLabelProvider(new StyledCellLabelProvider() {

			public void update(ViewerCell cell) {
				ICConfigurationDescription des = (ICConfigurationDescription) cell
						.getElement();
				StyledString styledString = new StyledString(des.getName());
				if (des.isActive()) {
					styledString.append(" (Active)");
				}
				cell.setText(styledString.toString());
				cell.setStyleRanges(styledString.getStyleRanges());
				super.update(cell);
			}

		});
		final Menu menu = new Menu(getTableViewer().getControl());
		final MenuItem select = new MenuItem(menu, SWT.NONE);
		select.setText("Build configuration (ctrl+space)");
		select.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				buildSelectedConfiguration();
			};
		});
		getTableViewer().getTable().setMenu(menu);
		return control;
	}

	private void buildSelectedConfiguration() {
		// Only the first selected element is built; with nothing selected the method returns and
		// the dialog stays open.
		StructuredSelection selection = (StructuredSelection) this
				.getTableViewer().getSelection();
		if (selection != null && selection.getFirstElement() != null) {
			ICConfigurationDescription des = (ICConfigurationDescription) selection
					.getFirstElement();
			// The job is scheduled before the dialog closes, so the build keeps running in the
			// background after the dialog is gone.
			Job buildFilesJob = new BuildFilesJob(des);
			buildFilesJob.schedule();
			setSelectionResult(new Object[0]);
			// Closes the dialog with OK and the empty result, so no configuration is activated.
			setReturnCode(OK);
			close();
		}
	}

	/**
	 * Background job that builds one configuration through the managed build system and reports
	 * itself as part of the manual-build job family.
	 */
	private static final class BuildFilesJob extends Job {
		ICConfigurationDescription des;

		BuildFilesJob(ICConfigurationDescription des) {
			super("Building " + des.getName());
			this.des = des;
		}

		protected IStatus run(IProgressMonitor monitor) {
			// Maps the CDT configuration description to the managed-build configuration that
			// buildConfigurations expects.
			IConfiguration config = ManagedBuildManager
					.getConfigurationForDescription(des);
			try {
				ManagedBuildManager.buildConfigurations(
						new IConfiguration[] { config }, monitor);
			} catch (CoreException e) {
				// A failed build ends the job with an error status carrying the exception message
				// instead of letting the exception escape run.
				return new Status(IStatus.ERROR, "Error while building " + des,
						e.getLocalizedMessage());
			}
			// Cancellation is checked only after buildConfigurations returns, so a cancelled build
			// reports CANCEL rather than OK.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.done();
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family) {
			// Identity comparison with the family constant; any other family, including null,
			// returns false.
			if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
				return true;
			} else {
				return false;
			}
		}

	}

}
