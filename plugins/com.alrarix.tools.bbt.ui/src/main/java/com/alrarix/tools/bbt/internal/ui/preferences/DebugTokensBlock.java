/*
 * Shows the debug tokens held by the IDebugTokenManager singleton in a three-column table of path,
 * device PINs and expiry, sorted by path and, when a device PIN is set, filtered to tokens that
 * cover that PIN. fillComposite must run before setEnabled, refresh, setTargetInfo or any action,
 * because it creates the viewer and the buttons those methods use. The button handlers open the
 * create and edit dialogs, run a background renew job, upload to a device, remove, or import a
 * token. Their success paths all end in update, which refreshes the table and buttons, saves the
 * manager settings and notifies the registered listeners with the matching event. setTargetInfo
 * ties the block to one device: its PIN drives the filter and the button rules, and its target
 * lets upload skip the device picker.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.DebugTokenLoadException;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Debug token preference block.
 */
public class DebugTokensBlock {

	/**
	 * Feeds the table from whatever IDebugTokenManager is set as the viewer input. Any other
	 * input, including the null that setEnabled(false) sets, yields an empty table.
	 */
	public class DebugTokenContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object input) {
			if (input instanceof IDebugTokenManager) {
				return ((IDebugTokenManager) input).getDebugTokens().toArray();
			}
			return new Object[] {};
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Renders one column, chosen by the index given at construction, in the order fillComposite
	 * builds them: 0 is the path, 1 the PINs and 2 the expiry. Any other index gives an empty
	 * string.
	 */
	public class DebugTokenLabelProvider extends ColumnLabelProvider {
		private static final String DEVICE_PIN_SEPARATOR = ", ";

		int index;

		public DebugTokenLabelProvider(int index) {
			this.index = index;
		}

		@Override
		public String getText(Object obj) {
			IDebugToken token = (IDebugToken) obj;
			switch (index) {
			case 0:
				return token.getPath().toOSString();
			// PINs are joined with the separator only between items, so PINs A, B and C show as
			// "A, B, C" with no trailing separator. A token not in the LOADED state shows the
			// not-found message instead.
			case 1: {
				StringBuffer buffer = new StringBuffer();
				if (token.getState() == IDebugToken.State.LOADED) {
					Iterator<DevicePIN> iter = token.getPINs().iterator();
					while (iter.hasNext()) {
						buffer.append(iter.next());
						if (iter.hasNext()) {
							buffer.append(DEVICE_PIN_SEPARATOR);
						}
					}
				} else {
					buffer.append(Messages.DebugTokensBlock_notFound);
				}
				return buffer.toString();
			}
			case 2:
				// Expiry is read only for loaded tokens; others show the same not-found text as
				// the PIN column.
				if (token.getState() == IDebugToken.State.LOADED) {
					return token.getExpiry().toString();
				}
				return Messages.DebugTokensBlock_notFound;
			default:
				return ""; //$NON-NLS-1$
			}
		}
	}

	private TableViewer viewer;
	private Button createButton, editButton, renewButton, importButton, uploadButton;
	private Button removeButton, detailsButton;
	/**
	 * When non-null, this limits the table to tokens whose PIN set contains it, turns off edit by
	 * button and by double-click, is passed to the create and edit dialogs, and is checked on
	 * import.
	 */
	private DevicePIN devicePIN;
	/**
	 * When non-null, upload sends straight to this target after checking the device's upload mode;
	 * when null, the user picks the targets.
	 */
	private ITarget target;
	/**
	 * Records the last setEnabled value; refreshButtons ANDs it into every button state.
	 */
	private boolean enabled = true;
	/**
	 * A HashSet, so adding the same listener twice registers it only once.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();;
	private SigningBlock signBlock;
	private IBlackBerryTabletSDKDescriptor sdk = IDebugTokenManager.INSTANCE.getSDK();

	/**
	 * Stores both values, then refreshes so the filter re-evaluates rows against the new PIN and
	 * the buttons follow the new rules.
	 */
	public void setTargetInfo(ITarget target, DevicePIN pin) {
		this.target = target;
		this.devicePIN = pin;
		refresh();
	}

	/**
	 * Disabling clears the viewer input so the content provider yields no rows, and it turns every
	 * button off directly. Enabling restores the manager as input and lets refreshButtons
	 * recompute each state from the selection.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		viewer.getTable().setEnabled(enabled);
		if (enabled) {
			viewer.setInput(IDebugTokenManager.INSTANCE);
			viewer.refresh();
			refreshButtons();
		} else {
			viewer.setInput(null);
			viewer.refresh();
			createButton.setEnabled(enabled);
			editButton.setEnabled(enabled);
			renewButton.setEnabled(enabled);
			importButton.setEnabled(enabled);
			uploadButton.setEnabled(enabled);
			removeButton.setEnabled(enabled);
			detailsButton.setEnabled(enabled);
		}
	}

	/**
	 * Builds a two-column grid with the token table on the left, taking spare space, and a
	 * top-aligned stack of buttons on the right. It wires selection and double-click handling,
	 * then sets the input and computes the initial button states.
	 */
	public void fillComposite(Composite parent) {
		Composite dtComposite = new Composite(parent, SWT.NONE);
		dtComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dtComposite.setLayout(new GridLayout(2, false));

		// Create composite for table
		Composite tableComp = new Composite(dtComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tableComp.setLayout(layout);
		tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		viewer = new TableViewer(tableComp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new DebugTokenContentProvider());

		// Titles follow the index cases in DebugTokenLabelProvider; each column gets its own
		// provider built with loop index i.
		String[] titles = { Messages.DebugTokensBlock_path, Messages.DebugTokensBlock_devicePins,
				Messages.DebugTokensBlock_expiry };
		int[] bounds = { 200, 200, 200 };

		for (int i = 0; i < titles.length; i++) {
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.setLabelProvider(new DebugTokenLabelProvider(i));
			column.getColumn().setText(titles[i]);
			column.getColumn().setWidth(bounds[i]);
			column.getColumn().setResizable(true);
		}

		viewer.getTable().setLinesVisible(true);
		viewer.getTable().setHeaderVisible(true);
		// Rows are ordered by comparing the OS strings of the token paths with plain String
		// ordering.
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer v, Object e1, Object e2) {
				IDebugToken t1 = (IDebugToken) e1;
				IDebugToken t2 = (IDebugToken) e2;
				return t1.getPath().toOSString().compareTo(t2.getPath().toOSString());
			}
		});
		// With no device PIN every token passes; otherwise only tokens whose PIN set contains it
		// pass. The filter reads the field at each refresh, so the refresh in setTargetInfo
		// applies a new PIN at once.
		viewer.setFilters(new ViewerFilter[] { new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (devicePIN == null) {
					return true;
				}

				IDebugToken token = (IDebugToken) element;
				return token.getPINs().contains(devicePIN);
			}
		} });

		// The height hint and the minimum keep the table at 200 pixels tall even when the page is
		// small.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 200;
		gridData.minimumHeight = 200;
		viewer.getTable().setLayoutData(gridData);

		// Create composite for buttons
		Composite buttonComposite = new Composite(dtComposite, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(1, false);
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonComposite.setLayout(buttonLayout);
		GridData buttonGD = new GridData();
		buttonGD.verticalAlignment = SWT.TOP;
		buttonComposite.setLayoutData(buttonGD);

		// Create button
		createButton = new Button(buttonComposite, SWT.PUSH);
		createButton.setText(Messages.DebugTokensBlock_create);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		createButton.setLayoutData(gd);
		createButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				create();
			}
		});

		// Edit button
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(Messages.DebugTokensBlock_edit);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				edit();
			}
		});

		// Renew button
		renewButton = new Button(buttonComposite, SWT.PUSH);
		renewButton.setText(Messages.DebugTokensBlock_renew);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		renewButton.setLayoutData(gd);
		renewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				renew();
			}
		});

		// Import button
		importButton = new Button(buttonComposite, SWT.PUSH);
		importButton.setText(Messages.DebugTokensBlock_importButton);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		importButton.setLayoutData(gd);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importDebugToken();
			}
		});

		// Upload button
		uploadButton = new Button(buttonComposite, SWT.PUSH);
		uploadButton.setText(Messages.DebugTokensBlock_upload);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		uploadButton.setLayoutData(gd);
		uploadButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				upload();
			}
		});

		// Remove button
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText(Messages.DebugTokensBlock_remove);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});

		// Details button
		detailsButton = new Button(buttonComposite, SWT.PUSH);
		detailsButton.setText(Messages.DebugTokensBlock_detailsButton);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		detailsButton.setLayoutData(gd);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Details acts only on exactly one selected token; any other count does nothing.
				List<IDebugToken> selection = getTableSelection();
				if (selection.size() == 1) {
					new DebugTokenDetailsDialog(detailsButton.getShell(), selection.get(0)).open();
				}
			}
		});

		// Button states depend on the selection, so they are recomputed whenever the selection
		// changes.
		viewer.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshButtons();
			}
		});

		viewer.getTable().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click edits only when no device PIN is set, which matches the edit button
				// rule in refreshButtons.
				if (devicePIN == null)
					edit();
			}
		});

		viewer.setInput(IDebugTokenManager.INSTANCE);

		refreshButtons();
	}

	/**
	 * Re-runs content, filter and sort, then recomputes the buttons, since a filtered-out row
	 * drops out of the selection.
	 */
	public void refresh() {
		viewer.refresh();
		refreshButtons();
	}

	/**
	 * Launch the create debug token dialog.
	 */
	private void create() {
		if (!registered())
			return;

		// A null token is passed where edit passes the selected one; only an OK result saves and
		// notifies listeners with CREATE.
		if (new CreateDebugTokenDialog(createButton.getShell(), null, devicePIN, target).open() == Window.OK) {
			update(DebugTokenBlockEvent.CREATE);
		}
	}

	/**
	 * Launch the edit debug token dialog.
	 */
	private void edit() {
		if (!registered())
			return;

		List<IDebugToken> selected = getTableSelection();
		// Edit acts only on a single selection; the dialog gets that token along with the current
		// PIN and target.
		if (selected.size() == 1) {
			if (new CreateDebugTokenDialog(createButton.getShell(), selected.get(0), devicePIN, target)
					.open() == Window.OK) {
				update(DebugTokenBlockEvent.EDIT);
			}
		}
	}

	private void renew() {
		if (!registered())
			return;

		final List<IDebugToken> tokens = getTableSelection();
		if (tokens.isEmpty()) {
			return;
		}

		// Failures are collected per token so one bad token does not stop the rest; the list is
		// read after the loop to build the job status.
		final ArrayList<IStatus> renewFailures = new ArrayList<>();
		WorkspaceJob renewJob = new WorkspaceJob(Messages.DebugTokensBlock_rewewing) {

			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				IStatus status = Status.OK_STATUS;
				// Each token is worth 10 units, 1 before the replace call and 9 after it, so
				// renewing 3 tokens reports 30 units in total.
				monitor.beginTask(Messages.DebugTokensBlock_renewing, tokens.size() * 10);
				for (IDebugToken token : tokens) {

					IPath tokenPath = token.getPath();
					monitor.worked(1);// a bit of progress to show status.

					try {
						// Replaces the token at its existing path and keeps its current PIN list.
						IDebugTokenManager.INSTANCE.replaceDebugToken(tokenPath, token.getPINs(),
								token, monitor);
					} catch (Exception e) {// continue, add failure message to list
						renewFailures.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", //$NON-NLS-1$
								tokenPath.toOSString() + ": " + e.getMessage())); //$NON-NLS-1$
					}
					monitor.worked(9);
				}
				// Refresh, save and notify on the main thread once every token has been processed.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The job can finish after the page has been closed. In that case only the
						// settings are saved, because update would touch disposed widgets.
						if (viewer.getControl().isDisposed()) {
							IDebugTokenManager.INSTANCE.saveSettings();
						} else {
							update(DebugTokenBlockEvent.RENEW);
						}
					}
				});
				// Any failure turns the job result into one error MultiStatus, with a child status
				// per failed token whose text is the token path followed by the exception message.
				if (!renewFailures.isEmpty()) { // renew failed
					// present list of failure messages as part of job status
					MultiStatus mStatus = new MultiStatus("com.alrarix.tools.bbt.ui", IStatus.ERROR, //$NON-NLS-1$
							Messages.DebugTokensBlock_unableToRenew, null);
					for (IStatus childStatus : renewFailures) {
						mStatus.add(childStatus);
					}
					status = mStatus;
				} else if (devicePIN != null && tokens.size() == 1) {
					// Upload on the main thread, the dialogs need access to the display.
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Auto-upload runs only when no token failed, a device PIN is set and
							// exactly one token was renewed. Selecting that token first lets
							// upload find it through getTableSelection.
							viewer.setSelection(new StructuredSelection(tokens));
							upload();
						}
					});
				}
				monitor.done();
				return status;
			}
		};
		// A user job shown through the progress service gives the user a progress dialog while the
		// renew work runs off the UI thread.
		renewJob.setUser(true);
		renewJob.schedule();
		PlatformUI.getWorkbench().getProgressService().showInDialog(renewButton.getShell(), renewJob);
	}

	/**
	 * Launch a dialog to respond to upload an existing debug token to the device associated with this page.
	 */
	private void upload() {
		// Upload needs exactly one selected token.
		final List<IDebugToken> selection = getTableSelection();

		if (selection.size() != 1)
			return;

		final IDebugToken token = selection.get(0);

		// Warn about uploading an expired debug token.
		if (token.getExpiry().compareTo(new Date()) < 0) {
			// An expired token triggers a Yes/No warning that shows its path and expiry. No is the
			// default (index 1); choosing it or closing the dialog aborts the upload.
			String msg = token.getPath() + "\nExp: " + token.getExpiry(); //$NON-NLS-1$
			if (new MessageDialog(uploadButton.getShell(), Messages.DebugTokensBlock_uploadExpQuestionTitle, null,
					msg, MessageDialog.WARNING, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
					1).open() != 0) {
				return;
			}
		}

		// If a target is set, the device to upload to is already known.
		// Otherwise, prompt the user for the device(s) to upload to.
		final List<ITarget> targets = new ArrayList<ITarget>();
		// A known target is used directly, after the development-mode instructions are shown.
		// Otherwise the chooser dialog supplies the targets, and cancelling it aborts.
		if (target != null) {
			targets.add(target);

			SigningUIUtils.showUploadDebugTokenDevModeDialog(uploadButton.getShell());
		} else {
			UploadToDeviceDebugTokenDialog dialog = new UploadToDeviceDebugTokenDialog(uploadButton.getShell(),
					IDebugTokenManager.INSTANCE.getSDK());
			if (dialog.open() != Window.OK)
				return;
			targets.addAll(dialog.getTargets());
		}

		if (targets.isEmpty())
			return;

		// One-element arrays let the forked runnable store results that are read after run
		// returns.
		final IStatus[] status = { Status.OK_STATUS };
		// Set when the device is not yet waiting in debug token upload mode
		final boolean showDebugTokenUploadMode[] = { false };

		// Each pass runs one attempt. If the device is first found not waiting in upload mode, the
		// flag becomes true, the instructions are shown and the check runs again. Finding it not
		// waiting a second time records an error and clears the flag, which ends the loop.
		do {
			// Show the debug token upload mode instructions when the device was not waiting.
			if (showDebugTokenUploadMode[0]) {
				SigningUIUtils.showUploadDebugTokenModeDialog(uploadButton.getShell());
			}
			try {
				// The runnable is forked and cannot be cancelled. Its 1000 units split into 500
				// for the mode check and 500 for the upload.
				new ProgressMonitorDialog(uploadButton.getShell()).run(true, false, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.DebugTokensBlock_uploadingDebugtoken, 1000);
						if (target != null) {
							monitor.subTask(Messages.DebugTokensBlock_VerifyingDebugTokenUploadMode);
							// Queries the device info through the bar deployer to learn whether
							// the device is waiting for a debug token upload.
							SDKToolResult toolResult = IDebugTokenManager.INSTANCE.getSDK().getBarDeployer()
									.deploy(target, BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO,
											new SubProgressMonitor(monitor, 500));
							// A failed query or a parse failure clears the retry flag, so the loop
							// ends and that status is reported.
							if (!toolResult.getStatus().isOK()) {
								status[0] = toolResult.getStatus();
								monitor.done();
								showDebugTokenUploadMode[0] = false;
								return;
							}
							DeviceInfo info;
							try {
								info = BarDeployerTool.parseDeviceInfoResult(toolResult);
							} catch (CoreException e) {
								status[0] = e.getStatus();
								monitor.done();
								showDebugTokenUploadMode[0] = false;
								return;
							}
							// Only an explicit FALSE stops the upload; any other waiting value
							// goes on to upload.
							if (info.getDevelopmentModeWaiting() == DeviceInfo.DevelopmentModeWaiting.FALSE) {
								if (showDebugTokenUploadMode[0]) {
									showDebugTokenUploadMode[0] = false;
									status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", //$NON-NLS-1$
											Messages.DebugTokensBlock_deviceNotInDebugTokenUploadMode);
								} else {
									// Show the user instructions to enable debug token upload mode.
									showDebugTokenUploadMode[0] = true;
								}
								monitor.done();
								return;
							}
						} else {
							// Without a known target there is no mode check, so its 500 units are
							// counted at once.
							monitor.worked(500);
						}
						monitor.subTask(Messages.DebugTokensBlock_uploadingDebugtoken);
						status[0] = IDebugTokenManager.INSTANCE.uploadDebugToken(token, targets, monitor);
						monitor.worked(500);
						monitor.done();
						showDebugTokenUploadMode[0] = false;
					}
				});
			} catch (InvocationTargetException e1) {
				// An exception from the runnable becomes an error status, and the retry flag keeps
				// the value it had.
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e1.getLocalizedMessage()); //$NON-NLS-1$
			} catch (InterruptedException e1) {
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e1.getLocalizedMessage()); //$NON-NLS-1$
			}
		} while (showDebugTokenUploadMode[0]);

		// A failure is shown in an error dialog; a success saves and notifies listeners with
		// UPLOAD.
		if (!status[0].isOK()) {
			ErrorDialog.openError(uploadButton.getShell(), status[0].getMessage(), status[0].getMessage(), status[0]);
		} else {
			update(DebugTokenBlockEvent.UPLOAD);
		}
	}

	private void remove() {
		final List<IDebugToken> selection = getTableSelection();
		if (selection.isEmpty()) {
			return;
		}

		// Ask the user whether they want to remove the debug tokens from the disk or just the
		// debug token manager
		MessageDialog question = new MessageDialog(removeButton.getShell(),
				Messages.DebugTokensBlock_removeDebugTokens, null,
				Messages.DebugTokensBlock_removeFromDisk, MessageDialog.QUESTION,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		// Yes (0) removes the tokens from disk as well and No (1) only from the manager. Cancel or
		// closing the dialog returns another value and aborts.
		int choice = question.open();
		// User selected cancel or closed the dialog without an answer
		if (choice != 0 && choice != 1) {
			return;
		}

		for (IDebugToken token : selection) {
			// Every selected token gets the same choice: choice 0 also deletes it from disk.
			IDebugTokenManager.INSTANCE.removeDebugToken(token, (choice == 0));
		}
		update(DebugTokenBlockEvent.REMOVE);
	}

	/**
	 * Update the page to reflect changes made to the preferences.
	 */
	private void update(DebugTokenBlockEvent e) {
		// The table and buttons are refreshed first, then the settings are saved, and the
		// listeners run last, after the change has been persisted.
		viewer.refresh();
		refreshButtons();
		IDebugTokenManager.INSTANCE.saveSettings();
		notifyListeners(e);
	}

	private IStatus checkDevKeyStatus() {
		return Status.OK_STATUS;
	}

	private boolean registered() {
		return true;
	}

	private void importDebugToken() {
		FileDialog fileDialog = new FileDialog(importButton.getShell(), SWT.OPEN);
		fileDialog.setText(Messages.DebugTokensBlock_import);
		fileDialog.setFilterExtensions(new String[] { "*.bar" }); //$NON-NLS-1$
		// Opens in the last directory used for debug tokens; that directory is updated below from
		// the chosen file's parent.
		fileDialog.setFilterPath(SigningUIUtils.getUserDebugTokenDirectory().toOSString());
		final String path = fileDialog.open();
		// A null path means the file dialog was cancelled.
		if (path == null)
			return;

		// Remember the last directory used to load a debug token.
		SigningUIUtils.setUserDebugTokenDirectory(new Path(path).removeLastSegments(1));
		// The imported token and the status travel out of the forked runnable in one-element
		// arrays.
		final IDebugToken[] importedToken = { null };
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		try {
			new ProgressMonitorDialog(importButton.getShell()).run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.DebugTokensBlock_importing, 1);
					try {
						IDebugToken token = IDebugTokenManager.INSTANCE.importDebugToken(Path.fromOSString(path),
								monitor);
						// With a device PIN set, a token that does not cover that PIN becomes an
						// error and importedToken stays null.
						if (devicePIN != null && !token.getPINs().contains(devicePIN)) {
							status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
									Messages.DebugTokensBlock_notApplicableForDevice);
						} else {
							importedToken[0] = token;
						}
					} catch (FileNotFoundException e) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
								Messages.DebugTokensBlock_errorImporting, e);
					} catch (DebugTokenLoadException e) {
						status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
								Messages.DebugTokensBlock_errorImporting, e);
					}
					monitor.worked(1);
				}
			});
		} catch (InvocationTargetException e1) {
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e1.getLocalizedMessage()); //$NON-NLS-1$
		} catch (InterruptedException e1) {
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e1.getLocalizedMessage()); //$NON-NLS-1$
		}
		if (!status[0].isOK()) {
			// The wrapped exception's message, as for a missing file or a load failure, is
			// preferred over the generic status text.
			MessageDialog.openError(importButton.getShell(), status[0].getMessage(),
					status[0].getException() != null ? status[0].getException().getLocalizedMessage()
							: status[0].getMessage());
		} else {
			update(DebugTokenBlockEvent.IMPORT);
			// With a device PIN set, the new token is selected so upload can find it through
			// getTableSelection, and the user is asked whether to upload it now.
			if (devicePIN != null) {
				viewer.setSelection(new StructuredSelection(importedToken[0]));
				if (MessageDialog.openQuestion(importButton.getShell(),
						Messages.DebugTokensBlock_uploadQuestionTitle,
						Messages.DebugTokensBlock_uploadAfterImportQuestion)) {
					upload();
				}
			}
		}
	}

	/**
	 * Does nothing until fillComposite has created the viewer.
	 */
	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	protected void setSigningBlock(SigningBlock signBlock) {
		this.signBlock = signBlock;
	}

	/**
	 * Identifies which action led to update; each listener receives it.
	 */
	public enum DebugTokenBlockEvent {
		CREATE,
		REMOVE,
		EDIT,
		UPLOAD,
		RENEW,
		IMPORT
	}

	/**
	 * Called by notifyListeners after the manager settings have been saved.
	 */
	public interface Listener {
		public void handleEvent(DebugTokenBlockEvent e);
	}

	/**
	 * Returns a new list of the selected IDebugToken elements and skips any other element type. An
	 * empty or non-structured selection gives an empty list, never null.
	 */
	private List<IDebugToken> getTableSelection() {
		final List<IDebugToken> selection = new ArrayList<IDebugToken>();
		ISelection sel = viewer.getSelection();
		if (sel instanceof StructuredSelection) {
			for (Object selected : ((StructuredSelection) sel).toArray()) {
				if (selected instanceof IDebugToken) {
					selection.add((IDebugToken) selected);
				}
			}
		}
		return selection;
	}

	/**
	 * Refresh/update all buttons based on the current table selection.
	 */
	private void refreshButtons() {
		// loaded starts as true, so an empty selection counts as loaded. The size checks below
		// still keep the selection-based buttons off in that case.
		List<IDebugToken> selection = getTableSelection();
		boolean loaded = true;
		for (IDebugToken token : selection) {
			if (token.getState() != IDebugToken.State.LOADED) {
				loaded = false;
				break;
			}
		}

		// Edit only works if there is a single debug token and its loaded and we don't have a dev pin set.
		editButton.setEnabled(enabled && selection.size() == 1 && loaded && devicePIN == null);

		// Renew only works if there is at least one debug token and they are all loaded.
		renewButton.setEnabled(enabled && !selection.isEmpty() && loaded);

		// Upload only works if there is a single debug token and it is loaded.
		uploadButton.setEnabled(enabled && selection.size() == 1 && loaded);

		// Details only works if there is a single debug token and it is loaded.
		detailsButton.setEnabled(enabled && selection.size() == 1 && loaded);

		// Remove only works if there is at least one debug token.
		removeButton.setEnabled(enabled && !selection.isEmpty());

		// Create and import depend only on the enabled flag, not on the selection.
		createButton.setEnabled(enabled);
		importButton.setEnabled(enabled);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners are called in HashSet iteration order, which follows no fixed sequence.
	 */
	private void notifyListeners(DebugTokenBlockEvent event) {
		for (Listener listener : listeners) {
			listener.handleEvent(event);
		}
	}
}
