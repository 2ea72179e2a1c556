/*
 * A dialog that runs an asynchronous target detection, lists the targets it finds in a two-column
 * table, and lets the user pick one. The first shell activation calls refreshTargets, which clears
 * the shared detectedTargets set, shows the progress part and hands a listener to the detector
 * registry. Each listener callback is posted to the UI thread, merges its results into the set and
 * calls updateUI, which redraws the table, message, buttons and selection. OK, Cancel and
 * double-click close the dialog, and the caller then reads getSelectedTarget or
 * getDetectedTargets.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.utils.TargetDetectionUIUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class TargetDetectionDialog extends TitleAreaDialog {

	/** Button id of the refresh button. */
	private static final int REFRESH_ID = 8;

	/**
	 * Progress monitor that can be driven from a non-UI thread: each override posts the superclass
	 * call to the display with asyncExec, so updates run later and in the order they were queued.
	 * A queued call is skipped if the shell has been disposed by then.
	 */
	static class AsyncProgressMonitorPart extends ProgressMonitorPart {

		/**
		 * Fetched once in the constructor, on the UI thread, so later background calls never need
		 * to query the parent widget.
		 */
		private Display display;

		Shell shell;

		public AsyncProgressMonitorPart(Composite parent, Layout layout) {
			super(parent, layout);
			shell = parent.getShell();
			display = shell.getDisplay();
		}

		public void beginTask(final String name, final int totalWork) {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.beginTask(name,
								totalWork);
					}
				}
			});
		}

		public void done() {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.done();
					}
				}
			});
		}

		public void internalWorked(final double work) {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.internalWorked(work);
					}
				}
			});
		}

		public void setTaskName(final String name) {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.setTaskName(name);
					}
				}
			});
		}

		public void subTask(final String name) {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.subTask(name);
					}
				}
			});
		}

		public void worked(final int work) {
			runInUI(new Runnable() {
				@Override
				public void run() {
					if (!shell.isDisposed()) {
						AsyncProgressMonitorPart.super.worked(work);
					}
				}
			});
		}

		/**
		 * If the display is null or disposed, the update is dropped silently and no error reaches
		 * the caller.
		 */
		private void runInUI(Runnable runnable) {
			if (display != null && !display.isDisposed()) {
				display.asyncExec(runnable);
			}
		}
	}

	/**
	 * The index chooses the column text: 0 gives the target type, 1 gives the IP, and any other
	 * index gives an empty string.
	 */
	private static class TargetColumnLabelProvider extends ColumnLabelProvider {
		private int index;

		TargetColumnLabelProvider(int index) {
			this.index = index;
		}

		public String getText(Object element) {
			switch (index) {
			case 0:
				TargetType type = ((DetectedTarget) element).getType();
				// UNKNOWN types are shown with the generic device label rather than their short
				// display name.
				if (type == TargetType.UNKNOWN) {
					return Messages.TargetDetectionDialog_device;
				}
				return type.getShortDisplayName();
			case 1:
				return ((DetectedTarget) element).getIP();
			}
			return ""; //$NON-NLS-1$
		}
	}

	private TableViewer viewer;
	private ProgressMonitorPart progressMonitorPart;
	/**
	 * A HashSet, so targets that are equal collapse into one row. It is filled across several
	 * update callbacks and emptied at the start of every refresh.
	 */
	private Set<DetectedTarget> detectedTargets;
	/**
	 * Set by the selection listener and by updateUI. It is null when nothing is selected or no
	 * targets are listed.
	 */
	private DetectedTarget selectedTarget;
	/**
	 * True from the start of refreshTargets until the error or done callback runs. While true,
	 * updateUI shows the discovering message and disables Refresh.
	 */
	private boolean refreshing;

	public TargetDetectionDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
		detectedTargets = new HashSet<DetectedTarget>();

	}
	
    @Override
    protected void configureShell(Shell newShell) {
    	super.configureShell(newShell);
    	// Detection starts on the first activation rather than in createDialogArea, so the button
    	// bar already exists when updateUI calls getButton. The listener removes itself so later
    	// re-activations do not restart detection.
    	newShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				newShell.removeShellListener(this);
    			refreshTargets();
			}
		});
    }

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, REFRESH_ID, Messages.TargetDetectionDialog_refresh, false);
        super.createButtonsForButtonBar(parent);
        // OK stays disabled until the selection listener or updateUI finds a selected row.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Kept so setProgressMonitorPartVisible can re-layout after showing or hiding the progress
	 * part.
	 */
	private Composite composite;

	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.TargetDetectionDialog_title);

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite tableComposite = new Composite(composite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 120;
		tableComposite.setLayoutData(gd);

		viewer = new TableViewer(tableComposite, SWT.SINGLE
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ArrayContentProvider());
		
		Table table = viewer.getTable();
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 120;
		table.setLayoutData(gd);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumnLayout tableColumnLayout = new TableColumnLayout();

		TableViewerColumn typeColumn = new TableViewerColumn(viewer, SWT.NONE);
		typeColumn.getColumn().setText(Messages.TargetDetectionDialog_deviceType);
		typeColumn.setLabelProvider(new TargetColumnLabelProvider(0));
		// Weights 3 and 7 give the type column 30% of the table width and the IP column 70%.
		tableColumnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(3));

		TableViewerColumn ipColumn = new TableViewerColumn(viewer, SWT.NONE);
		ipColumn.getColumn().setText(Messages.TargetDetectionDialog_ipAddress);
		ipColumn.setLabelProvider(new TargetColumnLabelProvider(1));
		tableColumnLayout.setColumnData(ipColumn.getColumn(), new ColumnWeightData(7));

		tableComposite.setLayout(tableColumnLayout);

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Double-clicking a row accepts it like OK; a double-click on empty space does
				// nothing.
				if (!event.getSelection().isEmpty()) {
					okPressed();
				}
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					// getFirstElement returns null for an empty selection, so selectedTarget is
					// cleared as well.
					selectedTarget = (DetectedTarget) ((IStructuredSelection) selection)
							.getFirstElement();
				}
				getButton(IDialogConstants.OK_ID).setEnabled(!viewer.getSelection().isEmpty());
			}
		});

		// The info row is added only when the utility returns text; otherwise the progress part
		// sits directly under the table.
		String info = TargetDetectionUIUtil.getDetectionInfo();
		if (info != null) {
			CLabel infoImage = new CLabel(composite, SWT.NONE);
			infoImage.setImage(PlatformUI.getWorkbench().getSharedImages()
					.getImage("IMG_OBJS_INFO_TSK")); //$NON-NLS-1$
			infoImage.setText(info);
		}

		progressMonitorPart = new AsyncProgressMonitorPart(composite,
				new GridLayout());
		progressMonitorPart
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;
	}

	public DetectedTarget getSelectedTarget() {
		return selectedTarget;
	}
	
	/**
	 * Returns the field itself, not a copy, so a later refresh clears and refills the set the
	 * caller holds.
	 */
	public Set<DetectedTarget> getDetectedTargets() {
		return detectedTargets;
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case IDialogConstants.OK_ID:
			// Cancelling the monitor before closing lets a detection that is still running see the
			// cancellation. Cancel does the same below.
			progressMonitorPart.setCanceled(true);
			super.buttonPressed(buttonId);
			break;
		case IDialogConstants.CANCEL_ID:
			progressMonitorPart.setCanceled(true);
			super.buttonPressed(buttonId);
			break;
		case REFRESH_ID:
			refreshTargets();
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}

	/**
	 * Updates the UI from the current contents of the detectedTargets collection
	 */
	private void updateUI() {
		// The same set object is passed each time, so refresh is needed to pick up entries added
		// since the last call.
		viewer.setInput(detectedTargets);
		viewer.refresh();
		
		// if refresh is still in progress, the refresh button is disabled
		getButton(REFRESH_ID).setEnabled(!refreshing);
		
		if (detectedTargets.size() == 0) {

			// if no targets were detected selectedTarget is cleared
			selectedTarget = null;
			
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			
			if (refreshing) {
				setMessage(Messages.TargetDetectionDialog_devicesAreBeingDiscovered,
						IMessageProvider.INFORMATION);
			} else {
				setMessage(Messages.TargetDetectionDialog_noneFound, IMessageProvider.WARNING);
			}
		} else {
			
			// Both flags end true when the set mixes simulators and devices; only these flags
			// choose the prompt shown once detection has finished.
			boolean sim = false;
			boolean device = false;
			DetectedTarget newSelectedTarget = null;

			// check if only sim or only device targets were found
			for (DetectedTarget target : detectedTargets) {
				if (target.getType() == TargetType.SIMULATOR) {
					sim = true;
				} else {
					device = true;
				}
				// find the new reference to the previously selected target
				if (selectedTarget != null && selectedTarget.getIP().equals(target.getIP())) {
					newSelectedTarget = target;
				}
			}

			if (refreshing) {
				setMessage(Messages.TargetDetectionDialog_devicesAreBeingDiscovered,
						IMessageProvider.INFORMATION);
			} else {
				if (sim && device) {
					setMessage(Messages.TargetDetectionDialog_selectDeviceSimulator);
				} else if (sim) {
					setMessage(Messages.TargetDetectionDialog_selectSimulator);
				} else {
					setMessage(Messages.TargetDetectionDialog_selectDevice);
				}
			}
			
			// if only one target was found set it as selected
			if (detectedTargets.size() == 1) {
				if (newSelectedTarget == null) {
					newSelectedTarget = detectedTargets.iterator().next();
				}
				selectedTarget = newSelectedTarget;
				viewer.setSelection(new StructuredSelection(newSelectedTarget));
			}
			
			getButton(IDialogConstants.OK_ID).setEnabled(!viewer.getSelection().isEmpty());
		}
	}

	/**
	 * Clears the already detected targets and starts asynchronous detection; the callback updates the UI
	 */
	private void refreshTargets() {
		// Set before updateUI so the empty table shows the discovering message and Refresh is
		// disabled at once.
		refreshing = true;
		detectedTargets.clear();
		
		updateUI();
		
		// Captured on the UI thread, because the callbacks below may run on another thread.
		final Display display = viewer.getTable().getShell().getDisplay();
		IAsyncTargetDetector.IAsyncTargetDetectorListener callback = new IAsyncTargetDetector.IAsyncTargetDetectorListener() {
			@Override
			public void update(final Collection<DetectedTarget> targets) {
				// Each callback posts its work to the UI thread and returns early if the dialog
				// has closed, since getShell is null after close.
				if (display != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							Shell shell = getShell();
							if( shell == null || shell.isDisposed() ) {
								return;
							}
							// Batches from successive update calls accumulate, and the set drops
							// duplicates.
							detectedTargets.addAll(targets);
							updateUI();
						}
					});
				}
			}

			@Override
			public void error(final IStatus status) {
				if (display != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							Shell shell = getShell();
							if( shell == null || shell.isDisposed() ) {
								return;
							}
							// Clearing refreshing re-enables Refresh and lets updateUI show the
							// final prompt or the none-found warning.
							MessageDialog.openError(viewer.getTable().getShell(), "An error occurred while detecting devices", status.getMessage());
							refreshing = false;
							updateUI();
						}
					});
				}
			}

			@Override
			public void done() {
				if (display != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							Shell shell = getShell();
							if( shell == null || shell.isDisposed() ) {
								return;
							}
							// The progress part is hidden only when detection completes; an error
							// leaves it visible.
							setProgressMonitorPartVisible(false);
							refreshing = false;
							updateUI();
						}
					});
				}
			}
		};

		// Shown before detection starts so the first progress calls have a visible widget to draw
		// in.
		setProgressMonitorPartVisible(true);
		
		// The progress part doubles as the detector's monitor, so OK and Cancel can stop detection
		// through setCanceled.
		IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(callback,
				Collections.singleton(TargetType.UNKNOWN), progressMonitorPart);
		
	}

	private void setProgressMonitorPartVisible(boolean visible) {
		// if progress monitor part was just disposed do nothing
		if (!progressMonitorPart.isDisposed()) {
			progressMonitorPart.setVisible(visible);
			((GridData) progressMonitorPart.getLayoutData()).exclude = !visible;
			composite.layout();
		}
	}
}
