/*
 * Shows the SDK components of ISDKManager.INSTANCE in a sorted, multi-select table and runs
 * install, update, uninstall and refresh on them behind a progress dialog. The table is filled by
 * reload, which runs on the display thread. The manager listener and a background refresh job
 * reach it through reloadLater, which posts reload with asyncExec. Buttons are enabled through
 * selected, which keeps only the components a button's operation applies to. update passes those
 * lists to runUpdate and shows any error or warning status.
 */
package com.alrarix.tools.ide.sdkmanager.ui.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The SDK manager's dialog: lists the SDK components that {@link ISDKManager} knows, installed
 * and available, and installs, updates or uninstalls the selected ones through it. Opened for a
 * project (or <code>null</code> for the default SDK), an SDK installed or updated here becomes
 * that project's SDK; opened without one, the current SDKs stay as they are.
 */
public class SDKManagerDialog extends TitleAreaDialog {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.sdkmanager.ui"; //$NON-NLS-1$

	/**
	 * These button ids lie above CLIENT_ID, so they do not clash with standard ids such as
	 * CLOSE_ID; buttonPressed dispatches on them.
	 */
	private static final int INSTALL_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int UPDATE_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int UNINSTALL_ID = IDialogConstants.CLIENT_ID + 3;
	private static final int REFRESH_ID = IDialogConstants.CLIENT_ID + 4;

	private final IProject project;
	/**
	 * True only when the constructor with a project argument is used; runUpdate receives it as
	 * whether an install switches the SDK.
	 */
	private final boolean switchSDK;
	private TableViewer viewer;
	/**
	 * Name of the current install, set by reload; the label provider compares each row's name
	 * against it.
	 */
	private String currentName;

	/** Refreshes the list whenever the manager has refreshed or installed; it calls from any thread. */
	private final ISDKManagerListener listener = new ISDKManagerListener() {
		@Override
		public void handleEvent(Event e) {
			reloadLater();
		}
	};

	public SDKManagerDialog(Shell parentShell) {
		this(parentShell, null, false);
	}

	/**
	 * @param project the project whose SDK an install switches, or <code>null</code> for the
	 * default SDK
	 */
	public SDKManagerDialog(Shell parentShell, IProject project) {
		this(parentShell, project, true);
	}

	private SDKManagerDialog(Shell parentShell, IProject project, boolean switchSDK) {
		super(parentShell);
		this.project = project;
		this.switchSDK = switchSDK;
		// Adds resizing to the shell style; this must be set before the shell is created.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.SDKManagerDialog_Title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.SDKManagerDialog_Title);

		viewer = new TableViewer(area, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 640;
		gd.heightHint = 260;
		table.setLayoutData(gd);
		String[] columns = { Messages.SDKManagerDialog_Name, Messages.SDKManagerDialog_Version, Messages.SDKManagerDialog_Type,
				Messages.SDKManagerDialog_Stream, Messages.SDKManagerDialog_Status };
		// Initial column widths in pixels, paired by index with columns; both arrays must stay the
		// same length.
		int[] widths = { 240, 110, 110, 60, 160 };
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new SdkLabelProvider());
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				// Sorting follows the components' own compareTo; every element is cast, so the
				// input may hold only IInstallableSdkComponent values.
				return ((IInstallableSdkComponent) e1).compareTo((IInstallableSdkComponent) e2);
			}
		});
		viewer.addSelectionChangedListener(e -> updateButtons());

		// The listener is removed when the table is disposed, so it lives exactly as long as the
		// dialog's controls.
		ISDKManager.INSTANCE.addListener(listener);
		table.addDisposeListener(e -> ISDKManager.INSTANCE.removeListener(listener));
		// Fills the table at once from what the manager already knows, before the background
		// refresh reports.
		reload();

		// A refresh within a day of the last one only reports REFRESH_COMPLETE; the first one reads
		// the update site. A failed refresh sends no event, so the list is reloaded in any case.
		Job job = new Job(Messages.SDKManagerDialog_RefreshJob) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					ISDKManager.INSTANCE.refresh(false, monitor);
				} catch (ProvisionException e) {
					// The Jobs framework reports this error status; the finally block still
					// reloads the list.
					return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
				} finally {
					reloadLater();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, INSTALL_ID, Messages.SDKManagerDialog_Install, false);
		createButton(parent, UPDATE_ID, Messages.SDKManagerDialog_Update, false);
		createButton(parent, UNINSTALL_ID, Messages.SDKManagerDialog_Uninstall, false);
		createButton(parent, REFRESH_ID, Messages.SDKManagerDialog_Refresh, false);
		// Close is the default button. updateButtons runs again here because the reload in
		// createDialogArea ran before the buttons existed, when getButton gave null.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
		updateButtons();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// One mutable empty list stands for the operations the button does not run; the same
		// instance may be passed twice.
		List<IInstallableSdkComponent> none = new ArrayList<IInstallableSdkComponent>();
		switch (buttonId) {
		case INSTALL_ID:
			update(selected(INSTALL_ID), none, none);
			break;
		case UPDATE_ID:
			update(none, selected(UPDATE_ID), none);
			break;
		case UNINSTALL_ID:
			update(none, none, selected(UNINSTALL_ID));
			break;
		case REFRESH_ID:
			// Passes true where the opening job passes false. A ProvisionException is wrapped so
			// that run shows it in an error dialog.
			run(monitor -> {
				try {
					ISDKManager.INSTANCE.refresh(true, monitor);
				} catch (ProvisionException e) {
					throw new InvocationTargetException(e);
				}
			});
			break;
		case IDialogConstants.CLOSE_ID:
			close();
			break;
		default:
			super.buttonPressed(buttonId);
		}
	}

	/** Reloads on the display thread, from any thread, while the dialog is open. */
	private void reloadLater() {
		// viewer is null before createDialogArea, and a disposed control means the dialog has
		// closed; in either case nothing is posted.
		final Control control = viewer == null ? null : viewer.getControl();
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// Checked again on the display thread, because the dialog may close between
					// posting and running.
					if (!control.isDisposed())
						reload();
				}
			});
		}
	}

	/** Shows the manager's SDK components again, with the current SDK of the project. */
	private void reload() {
		// With a null project this is the default SDK's install, which the message below reflects.
		InstallData current = QNXIdePlugin.getCurrentInstall(project);
		currentName = current == null ? null : current.getName();
		String name = currentName == null ? Messages.SDKManagerDialog_NoSDK : currentName;
		setMessage(project == null ? NLS.bind(Messages.SDKManagerDialog_DefaultSDK, name)
				: NLS.bind(Messages.SDKManagerDialog_ProjectSDK, project.getName(), name));
		// The input is a copy of the manager's list, so the table changes only on the next reload.
		viewer.setInput(new ArrayList<IInstallableSdkComponent>(ISDKManager.INSTANCE.getAvailableSDKs()));
		updateButtons();
	}

	/** The selected components the operation of the button applies to. */
	private List<IInstallableSdkComponent> selected(int buttonId) {
		List<IInstallableSdkComponent> result = new ArrayList<IInstallableSdkComponent>();
		// Before the dialog area exists there is no selection, so no operation applies to
		// anything.
		if (viewer == null)
			return result;
		for (Object o : ((IStructuredSelection) viewer.getSelection()).toList()) {
			IInstallableSdkComponent sdk = (IInstallableSdkComponent) o;
			boolean applies;
			// Example: selecting one installed component that has an update and one that is not
			// installed gives the install button only the second and the update button only the
			// first.
			if (buttonId == INSTALL_ID)
				applies = !sdk.isInstalled();
			else if (buttonId == UPDATE_ID)
				applies = sdk.isInstalled() && sdk.hasUpdateAvailable();
			else
				applies = sdk.isInstalled() && sdk.canUninstall();
			if (applies)
				result.add(sdk);
		}
		return result;
	}

	private void updateButtons() {
		for (int id : new int[] { INSTALL_ID, UPDATE_ID, UNINSTALL_ID }) {
			// getButton gives null before createButtonsForButtonBar, so an earlier reload skips
			// the buttons.
			if (getButton(id) != null)
				getButton(id).setEnabled(!selected(id).isEmpty());
		}
	}

	/** Runs the change in the manager; its own lists stay modifiable, as the manager adds to them. */
	private void update(final List<IInstallableSdkComponent> toInstall, final List<IInstallableSdkComponent> toUpdate,
			final List<IInstallableSdkComponent> toUninstall) {
		// A one-element array lets the lambda, which runs on the progress dialog's worker thread,
		// hand the manager's status back.
		final IStatus[] status = new IStatus[1];
		// The manager takes them as install, update, uninstall.
		IStatus result = run(monitor -> status[0] = ISDKManager.INSTANCE.runUpdate(toInstall, toUpdate, toUninstall, switchSDK,
				project, monitor));
		// A cancelled or failed run keeps CANCEL_STATUS. Only a completed run takes the manager's
		// status, and a null status counts as success.
		if (result.isOK() && status[0] != null)
			result = status[0];
		// matches is true for either severity, so warnings are shown the same way as errors.
		if (result.matches(IStatus.ERROR | IStatus.WARNING))
			ErrorDialog.openError(getShell(), Messages.SDKManagerDialog_Title, Messages.SDKManagerDialog_Failed, result);
		// Reloads even after a failure, so the table shows the state the manager was left in.
		reload();
	}

	private IStatus run(IRunnableWithProgress runnable) {
		try {
			// Runs the runnable off the UI thread and lets the user cancel; this call blocks until
			// it finishes.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// String.valueOf turns a null cause message into the text null.
			IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(cause.getMessage()), cause);
			ErrorDialog.openError(getShell(), Messages.SDKManagerDialog_Title, Messages.SDKManagerDialog_Failed, status);
			// The error has already been shown, so callers get CANCEL_STATUS. That status matches
			// neither ERROR nor WARNING, so update opens no second dialog.
			return Status.CANCEL_STATUS;
		} catch (InterruptedException e) {
			// A cancelled operation is treated as cancel, with no message.
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	private final class SdkLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			IInstallableSdkComponent sdk = (IInstallableSdkComponent) element;
			switch (columnIndex) {
			case 0:
				return sdk.getName();
			case 1:
				// A null version or type shows as an empty cell.
				return sdk.getVersion() == null ? "" : sdk.getVersion().toString(); //$NON-NLS-1$
			case 2:
				return sdk.getType() == null ? "" : sdk.getType().name(); //$NON-NLS-1$
			case 3:
				return sdk.getStream();
			default:
				String state;
				// Not installed gives Recommended or Available; installed gives Update available
				// or Installed. An installed row whose name equals currentName is then wrapped in
				// the Current message.
				if (!sdk.isInstalled())
					state = sdk.isRecommended() ? Messages.SDKManagerDialog_Recommended : Messages.SDKManagerDialog_Available;
				else
					state = sdk.hasUpdateAvailable() ? Messages.SDKManagerDialog_UpdateAvailable : Messages.SDKManagerDialog_Installed;
				// the current SDK is looked up by name, as the manager does for "in use"
				if (sdk.isInstalled() && sdk.getName() != null && sdk.getName().equals(currentName))
					state = NLS.bind(Messages.SDKManagerDialog_Current, state);
				return state;
			}
		}
	}
}
