/*
 * Builds an SWT panel that lists the debug tokens held by IDebugTokenManager.INSTANCE in a
 * sortable three-column table, with a column of buttons for create, edit, renew, import, upload,
 * remove and details. fillComposite creates the viewer and buttons, so setTargetInfo, setEnabled
 * and refresh must only be called after it. setTargetInfo can narrow the panel to one device PIN
 * and target. When it does, the table shows only tokens that list that PIN, and creating,
 * importing or renewing a single token goes on to upload it. Renew, upload and import run on a
 * forked thread inside a ProgressMonitorDialog, write their failures into shared status holders,
 * and report them once the dialog returns. Each successful action ends in update, which refreshes
 * the table, saves the manager settings and notifies registered listeners.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.DebugTokenLoadException;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.preferences.DebugTokenDetailsDialog;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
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

public class DebugTokensBlock  {
	/**
	 * Event kinds passed to listeners, one per action that completed without error.
	 */
	public enum DebugTokenBlockEvent {
		CREATE, REMOVE, EDIT, UPLOAD, RENEW, IMPORT
	}
	
	/**
	 * Gates every button in refreshButtons; while false the table also has no input.
	 */
	private boolean enabled = true;
	/**
	 * A set, so adding the same listener twice registers it once; notification order follows
	 * HashSet iteration.
	 */
	private Set<Listener> listeners = new HashSet<Listener>();
	
	/**
	 * A non-null PIN makes the filter keep only tokens whose PIN list contains it, blocks editing,
	 * and makes create, import and single renewals chain into upload. A non-null target skips the
	 * target-choice dialog in upload and adds a device mode check. The refresh re-runs the filter
	 * so the new PIN takes effect.
	 */
	public void setTargetInfo(ITarget target, DevicePIN devicePIN) {
		this.target = target;
		this.devicePIN = devicePIN;
		refresh();
	}
	
	/**
	 * Enabling restores the manager as input and lets refreshButtons decide from the selection.
	 * Disabling clears the input, so the table shows no rows, and turns off all seven buttons
	 * directly.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled  = enabled;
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
	 * Supplies the rows: any input other than the token manager, including null, yields an empty
	 * table.
	 */
	public class DebugTokenContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof IDebugTokenManager) {
				IDebugTokenManager manager = (IDebugTokenManager) inputElement;
				return manager.getDebugTokens().toArray();
			}
			return new Object[0];
		}

		public void dispose() {			
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {			
		}
	}
	
	/**
	 * One instance per column; index 0 gives the OS path, 1 the PIN list, 2 the expiry, and any
	 * other index an empty string. Tokens not in the LOADED state show the not-found text in the
	 * PIN and expiry columns.
	 */
	public class DebugTokenLabelProvider extends ColumnLabelProvider {
		private static final String DEVICE_PIN_SEPARATOR = ", ";
		int index;
		public DebugTokenLabelProvider(int index) {
			this.index = index;
		}
		public String getText(Object element) {
			IDebugToken token = (IDebugToken)element;
			switch (index) {
				case 0 :
					return token.getPath().toOSString();
				case 1 :
					StringBuffer buf = new StringBuffer(); 
					if (token.getState() == IDebugToken.State.LOADED) {
						
						// The separator is appended only when another PIN follows, so PINs p1, p2
						// and p3 render as "p1, p2, p3" with no trailing separator.
						for (Iterator<DevicePIN> it = token.getPINs().iterator();it.hasNext();) {
							buf.append(it.next());
							if (it.hasNext()) {
								buf.append(DEVICE_PIN_SEPARATOR);
							}
						}
					} else {
						buf.append(Messages.DebugTokensBlock_notFound);
										
					}
					return buf.toString();
				case 2 :
					if (token.getState() == IDebugToken.State.LOADED) {
						return token.getExpiry().toString();	
					}
					return Messages.DebugTokensBlock_notFound;
				
			}
			return ""; //$NON-NLS-1$
		}
	}
	
	private Button createButton;
	private Button editButton;
	private Button renewButton;
	private Button importButton;
	private Button uploadButton;
	private Button removeButton;
	private Button detailsButton;
	
	
	private DevicePIN devicePIN;
	private ITarget target;
	
	private TableViewer viewer;
	
	public interface Listener {
		void handleEvent(DebugTokenBlockEvent event);
	}
	
	/**
	 * Lays out a two-column grid: the table fills the left cell and the buttons stack at the top
	 * of the right cell. Rows are sorted by path and filtered by the current PIN. The input is set
	 * only after columns, sorter and filter exist, then refreshButtons sets the buttons for the
	 * empty initial selection.
	 */
	public void fillComposite(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);	
		contents.setLayoutData(gridData);
		contents.setLayout(new GridLayout(2, false));
	    
		Composite comp = new Composite(contents, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);	
		comp.setLayoutData(gridData);
		
		viewer = new TableViewer(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new DebugTokenContentProvider());
		
		String[] titles = { Messages.DebugTokensBlock_path,
				Messages.DebugTokensBlock_devicePins,
				Messages.DebugTokensBlock_expiry };
		// Initial widths in pixels, one per title in the same order; every column stays
		// user-resizable.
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
		// Sorts by the OS path string with String.compareTo, which is case-sensitive, so "B.bar"
		// sorts before "a.bar".
		viewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				IDebugToken t1 = (IDebugToken)e1;
				IDebugToken t2 = (IDebugToken)e2;
				return t1.getPath().toOSString().compareTo(t2.getPath().toOSString());
			}
		});
		viewer.setFilters(new ViewerFilter[] { new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				// Reads the field on each refresh, so changing devicePIN only takes effect after
				// refresh; with no PIN every token is shown.
				if (devicePIN == null) {
					return true;
				}
				IDebugToken t = (IDebugToken)element;
				return t.getPINs().contains(devicePIN);
			}
		}});
		
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Keeps the table at least 200 pixels tall even when the enclosing layout has little room.
		gridData.heightHint = 200;
		gridData.minimumHeight = 200;
		viewer.getTable().setLayoutData(gridData);
		
		Composite buttonComp = new Composite(contents, SWT.NONE);
		gl = new GridLayout(1, false);
	    gl.marginWidth = 0;
	    gl.marginHeight = 0;
	    buttonComp.setLayout(gl);
		
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		buttonComp.setLayoutData(gd);
	    
		createButton = new Button(buttonComp, SWT.PUSH);
		createButton.setText(Messages.DebugTokensBlock_create);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		createButton.setLayoutData(gd);
		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				create();
			}
		});
		
		editButton = new Button(buttonComp, SWT.PUSH);
		editButton.setText(Messages.DebugTokensBlock_edit);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				edit();
			}
		});
		
		renewButton = new Button(buttonComp, SWT.PUSH);
		renewButton.setText(Messages.DebugTokensBlock_renew);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		renewButton.setLayoutData(gd);
		renewButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				renew();
			}
		});
		

		importButton = new Button(buttonComp, SWT.PUSH);
		importButton.setText(Messages.DebugTokensBlock_importButton);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		importButton.setLayoutData(gd);
		importButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				importDebugToken();
			}
		});
		
		uploadButton = new Button(buttonComp, SWT.PUSH);
		uploadButton.setText(Messages.DebugTokensBlock_upload);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		uploadButton.setLayoutData(gd);
		uploadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				upload();
			}
		});
		

		removeButton = new Button(buttonComp, SWT.PUSH);
		removeButton.setText(Messages.DebugTokensBlock_remove);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				remove();
			}
		});
		

		detailsButton = new Button(buttonComp, SWT.PUSH);
		detailsButton.setText(Messages.DebugTokensBlock_detailsButton);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		detailsButton.setLayoutData(gd);
		detailsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The button is only enabled for one LOADED token, and this check repeats the
				// single-selection rule before opening the dialog.
				List<IDebugToken> tableSelection = getTableSelection();
				if (tableSelection.size() ==1) {
						DebugTokenDetailsDialog dlg = new DebugTokenDetailsDialog(detailsButton.getShell(), tableSelection.get(0));
						dlg.open();
				}
			}
		});
		

		// Any change of table selection recomputes which buttons apply.
		viewer.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refreshButtons();
			}
		});
		
		viewer.getTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click editing follows the edit button's rule of being unavailable while
				// the panel is scoped to a PIN.
				if (devicePIN == null) {
					edit();
				}
			}
		});
		
		// Setting the input last ensures the filter and comparator apply to the first population.
		viewer.setInput(IDebugTokenManager.INSTANCE);
		refreshButtons();
		
		
	}
	
	/**
	 * Re-runs filter and sort against the manager's current tokens, then recomputes the buttons
	 * for the surviving selection.
	 */
	public void refresh() {
		viewer.refresh();
		refreshButtons();
	}
	
	/**
	 * Requires a registered signer first; the dialog gets no existing token, so it creates a new
	 * one. On OK the change is saved and broadcast. With a PIN set, upload then acts on the
	 * current table selection and does nothing unless exactly one token is selected.
	 */
	private void create() {
		if (registered()) {
			CreateDebugTokenDialog dlg = new CreateDebugTokenDialog(createButton.getShell(), null, devicePIN, target);
			if (dlg.open() == Dialog.OK) {
				update(DebugTokenBlockEvent.CREATE);
				if (devicePIN != null) {
					upload();
				} 
			} 
		}
	}
	
	/**
	 * Opens the same dialog as create but with the single selected token to modify; more or fewer
	 * selected tokens do nothing.
	 */
	private void edit() {
		if (registered()) {
			List<IDebugToken> tokens = getTableSelection();
			if(tokens.size() == 1) {
				CreateDebugTokenDialog dlg = new CreateDebugTokenDialog(createButton.getShell(), tokens.get(0), devicePIN, target);
				if (dlg.open() == Dialog.OK) {
					update(DebugTokenBlockEvent.EDIT);
				}
			}
		} 
	}
			
	/**
	 * Replaces every selected token at its own path with its own PIN list. A failing token is
	 * recorded and the loop goes on to the next. Any failure shows one combined error dialog and
	 * skips update, so no RENEW event fires. Only a fully successful run saves, notifies, and,
	 * with a PIN set and exactly one token, uploads it.
	 */
	private void renew() {
		if (registered()) {
			
			final List<IDebugToken> tokens = getTableSelection();
			if (!tokens.isEmpty()) {
				// Written by the forked runnable and read on the UI thread after run returns,
				// which blocks until the runnable finishes.
				final List<IStatus> failedRenewals = new ArrayList<IStatus>();
				try {
					ProgressMonitorDialog dlg = new ProgressMonitorDialog(viewer.getTable().getShell());
					dlg.getProgressMonitor().setTaskName(Messages.DebugTokensBlock_rewewing);
					// Forked and not cancelable; one unit of work per token, so three tokens give
					// a three-step bar.
					dlg.run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(Messages.DebugTokensBlock_renewing, tokens.size());
							for (IDebugToken token : tokens) {
								try {
									IDebugTokenManager.INSTANCE.replaceDebugToken(token.getPath(), token.getPINs(), token, monitor);
								} catch (FileNotFoundException e) {
									failedRenewals.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", token.getPath().toOSString() + ": " + e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
								} catch (DebugTokenLoadException e) {
									failedRenewals.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", token.getPath().toOSString() + ": " + e.getMessage())); //$NON-NLS-1$ //$NON-NLS-2$
								}	
								monitor.worked(1);							
							}
						}
					});
				} catch (InterruptedException e) {
					failedRenewals.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage())); //$NON-NLS-1$
				} catch (InvocationTargetException e) {
					failedRenewals.add(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage())); //$NON-NLS-1$
				}
				
				if (!failedRenewals.isEmpty()) {
					MultiStatus parentStatus = new MultiStatus("com.alrarix.tools.bbt.core", IStatus.ERROR, Messages.DebugTokensBlock_unableToRenew, null); //$NON-NLS-1$
					for (IStatus status : failedRenewals) {
						parentStatus.add(status);
					}
					ErrorDialog.openError(viewer.getTable().getShell(), Messages.DebugTokensBlock_unableToRenew, Messages.DebugTokensBlock_unableToRenew, parentStatus);
				} else {
					update(DebugTokenBlockEvent.RENEW);
					if (devicePIN != null && tokens.size() == 1) {
						// upload reads the table selection, so the renewed token is selected
						// explicitly before calling it.
						viewer.setSelection(new StructuredSelection(tokens));
						upload();
					}
				}
			}
		}
	}
	
	/**
	 * Works only with exactly one selected token. The targets are either the fixed target or those
	 * chosen in a dialog; cancelling that dialog leaves the list empty and nothing is uploaded.
	 * The progress task totals 1000 units, 500 for the device check and 500 for the upload.
	 */
	private void upload() {
		final List<IDebugToken> tokens = getTableSelection();
		if (tokens.size() ==1) {
			final List<ITarget> targets = new ArrayList<ITarget>();
			if (target != null) {
				targets.add(target);
			} else {
				UploadToDeviceDebugTokenDialog dlg = new UploadToDeviceDebugTokenDialog(uploadButton.getShell(), IDebugTokenManager.INSTANCE.getSDK());
				if (dlg.open() == Dialog.OK) {
					targets.addAll(dlg.getTargets());
				}
			}
			if (!targets.isEmpty()) {
				// Shown before any work starts, on the UI thread.
				SigningUIUtils.showUploadDebugTokenModeDialog(uploadButton.getShell());
				// A one-element array so the anonymous runnable can replace the result; it stays
				// OK unless a step fails.
				final IStatus[] status = new IStatus[] { Status.OK_STATUS };
				try {
					new ProgressMonitorDialog(uploadButton.getShell()).run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(Messages.DebugTokensBlock_uploadingDebugtoken, 1000);
							if (target != null) {
								// A known target must be waiting for a debug token before uploading
								monitor.subTask(Messages.DebugTokensBlock_VerifyingDebugTokenUploadMode);
								// Queries the device info using half the task through a 500-unit
								// sub-monitor.
								SDKToolResult result = IDebugTokenManager.INSTANCE.getSDK().getBarDeployer().deploy(target, BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO, new SubProgressMonitor(monitor, 500));
								// A failed query, an unparsable reply, or a device reporting FALSE
								// for waiting each stops before the upload with that status; any
								// other waiting value proceeds.
								if (!result.getStatus().isOK()) {
									status[0] = result.getStatus();
									monitor.done();
									return;
								} else {
									DeviceInfo deviceInfo;
									try {
										deviceInfo = BarDeployerTool.parseDeviceInfoResult(result);
									} catch (CoreException e) {
										status[0] = e.getStatus();
										monitor.done();
										return;
									}
									if (deviceInfo.getDevelopmentModeWaiting() == DeviceInfo.DevelopmentModeWaiting.FALSE) {
										status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.DebugTokensBlock_deviceNotInDebugTokenUploadMode); //$NON-NLS-1$
										monitor.done();
										return;
									}
								}
							} else {
								// Without a fixed target the check is skipped, but its 500 units
								// are still counted so the bar reaches the full 1000.
								monitor.worked(500);
							}
							
							monitor.subTask(Messages.DebugTokensBlock_uploadingDebugtoken);
							status[0] = IDebugTokenManager.INSTANCE.uploadDebugToken(tokens.get(0), targets, monitor);
							monitor.worked(500);
							monitor.done();						
						}
					});
				} catch (InvocationTargetException e) {
					status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
				} catch (InterruptedException e) {
					status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
				}
				
				// The status message serves as both title and message; success saves settings and
				// broadcasts UPLOAD.
				if (!status[0].isOK()) {
					ErrorDialog.openError(uploadButton.getShell(), status[0].getMessage(), status[0].getMessage(), status[0]);
				} else {
					update(DebugTokenBlockEvent.UPLOAD);
				}
			}
		}
	}
	
	/**
	 * Removes every selected token after a Yes/No/Cancel question; Yes also passes true so the
	 * manager deletes the file from disk.
	 */
	private void remove() {
		List<IDebugToken> tokens = getTableSelection();
		if (!tokens.isEmpty()) {
			MessageDialog dialog = new MessageDialog(removeButton.getShell(),
					Messages.DebugTokensBlock_removeDebugTokens, null,
					Messages.DebugTokensBlock_removeFromDisk, MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			int result = dialog.open();
			// 0 = yes (also delete from disk), 1 = no (only remove from list), 2 = cancel
			if (result == 0 || result == 1) {
				for (IDebugToken token : tokens) {
					IDebugTokenManager.INSTANCE.removeDebugToken(token,
							result == 0);
				}
				update(DebugTokenBlockEvent.REMOVE);
			}
		}
	}
	
	/**
	 * Refreshes first so refreshButtons sees the updated rows, saves settings, then notifies, so
	 * listeners run after the new state is stored.
	 */
	private void update(DebugTokenBlockEvent event) {
		viewer.refresh();
		refreshButtons();
		IDebugTokenManager.INSTANCE.saveSettings();
		notifyListeners(event);
	}
	
	/**
	 * If no debug token key is registered, asks SigningUIUtils to create and register one and
	 * returns its result; false makes create, edit and renew do nothing. Upload, import and remove
	 * do not call this.
	 */
	private boolean registered() {
		BarSignerTool signer = IDebugTokenManager.INSTANCE.getSDK().getBarSigner();
		if (!signer.isDebugTokenRegistered()) {
			return SigningUIUtils.createAndRegisterRIMKey(editButton.getShell(), signer, true);
		} else {
			return true;
		}
	}
	
	/**
	 * Lets the user pick a .bar file; a cancelled file dialog returns null and nothing happens.
	 * The PIN check runs after the manager's import call returns: a token that does not list the
	 * current PIN yields an error status instead of being kept as the imported token.
	 */
	private void importDebugToken() {
		FileDialog fileDialog = new FileDialog(importButton.getShell(), SWT.OPEN);
		fileDialog.setText(Messages.DebugTokensBlock_import);
		fileDialog.setFilterExtensions(new String[] {"*.bar"});//$NON-NLS-1$
		final String path = fileDialog.open();
		if (path != null) {
			final IStatus[] status = new IStatus[] { Status.OK_STATUS };
			// Carries the imported token out of the forked runnable so it can be selected
			// afterwards.
			final IDebugToken[] importedToken = new IDebugToken[1];
			try {
				new ProgressMonitorDialog(importButton.getShell()).run(true, false, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						monitor.beginTask(Messages.DebugTokensBlock_importing, 1);
						try {
							IDebugToken importDebugToken = IDebugTokenManager.INSTANCE.importDebugToken(Path.fromOSString(path), monitor);
							if (devicePIN == null || importDebugToken.getPINs().contains(devicePIN))  {
								importedToken[0] = importDebugToken;
							} else {
								status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_notApplicableForDevice); //$NON-NLS-1$
							}
							
						} catch (FileNotFoundException ex) {
							status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
						} catch (DebugTokenLoadException ex) {
							status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.DebugTokensBlock_errorImporting, ex); //$NON-NLS-1$
						}
						
						monitor.worked(1);						
					}
				});
			} catch (InvocationTargetException e) {
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
			} catch (InterruptedException e) {
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage()); //$NON-NLS-1$
			}
			
			if (!status[0].isOK()) {
				// Prefers the exception's localized message when the status carries one, otherwise
				// the status message.
				MessageDialog.openError(importButton.getShell(), status[0].getMessage(), status[0].getException() != null ? status[0].getException().getLocalizedMessage() : status[0].getMessage());
			} else {
				update(DebugTokenBlockEvent.IMPORT);
				// With a PIN set, selects the imported token so upload acts on it.
				if (devicePIN != null) {
					viewer.setSelection(new StructuredSelection(importedToken[0]));
					upload();
				} 
			}
		}
	}
	
	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}

	/**
	 * Returns the selected tokens in selection order, skipping any non-token item; an empty
	 * selection gives an empty list, never null.
	 */
	private List<IDebugToken> getTableSelection() {
		List<IDebugToken> results = new ArrayList<IDebugToken>();
		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			for (Object obj : structuredSelection.toArray()) {
				if (obj instanceof IDebugToken) {
					results.add((IDebugToken)obj);
				}
			}
		}
		return results;
	}

	
	/**
	 * Derives each button from the selection. Edit, upload and details need exactly one token, and
	 * renew needs at least one; all four need every selected token LOADED. Remove needs any
	 * selection, and edit also needs no PIN. For example, two LOADED tokens enable renew and
	 * remove only, and a not-loaded token among them leaves just remove, create and import.
	 */
	private void refreshButtons() {
		List<IDebugToken> tokens = getTableSelection();
		boolean allLoaded = true;
		for (IDebugToken token : tokens) {
			if (token.getState() != IDebugToken.State.LOADED) {
				allLoaded = false;
				break;
			}
		}			
		editButton.setEnabled(enabled && tokens.size() == 1 && allLoaded && devicePIN == null);
		renewButton.setEnabled(enabled && !tokens.isEmpty() && allLoaded);
		uploadButton.setEnabled(enabled && tokens.size() == 1 && allLoaded);
		detailsButton.setEnabled(enabled && tokens.size() == 1 && allLoaded);
		removeButton.setEnabled(enabled && !tokens.isEmpty());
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
	 * Called only from update, after the settings have been saved.
	 */
	private void notifyListeners(DebugTokenBlockEvent event) {
		for (Listener listener : listeners) {
			listener.handleEvent(event);
		}
	}
}
