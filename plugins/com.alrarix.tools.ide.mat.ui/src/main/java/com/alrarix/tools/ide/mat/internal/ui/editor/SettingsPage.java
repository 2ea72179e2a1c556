/*
 * Shows memory-analysis collection statistics in a status label, hosts an options block for
 * editing data-collection settings, and adds toolbar buttons that ask the session's data
 * collection to dump leaks, snapshots or traces. createToolBarMenu and createSubDetails_1 build
 * the widgets and fields that initialize, deactivatePage, doReload and resetItems later read, so
 * those two must run first. Each toolbar command runs in an Eclipse Job off the UI thread and
 * reports back through setStatusAsync, which posts the label update to the display thread. Editing
 * options enables the Apply button, and pressing it sends the options to the collector. When the
 * session is not active, every control is disabled and the status says why.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.mat.ui.launch.MATOptionsBlock;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import java.util.Calendar;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class SettingsPage extends AMATPage {

	/**
	 * Set once in createSubDetails_1 from the session, before the options block is built, so the
	 * toolbar jobs and getStatMessage can use it even if building the options block fails.
	 */
	IDataCollection fDataCollection;
	ToolItem fItemLeaks;
	ToolItem fItemSnapshots;
	ToolItem fItemTracing;
	ToolItem fItemSettings;
	MATOptionsBlock fMATOptionsBlock;

	/**
	 * Enables Apply whenever the options block reports an edit; dispose removes it and sets it to
	 * null.
	 */
	private MATOptionsBlock.IDataCollectionOptionsBlockChangeListener fOptionsChangeListener = new MATOptionsBlock.IDataCollectionOptionsBlockChangeListener() {

		public void optionsChanged(IDataCollectionOptions options) {
			fItemSettings.setEnabled(true);
		}
	};

	/**
	 * Created in createSubDetails_1; setStatusAsync dereferences it, so no status may be posted
	 * before the page content exists.
	 */
	private Label status;

	public SettingsPage(MATEditor editor) {
		super(editor, "com.alrarix.tools.ide.mat.ui.SettingsPage", "Settings");
		// Turns off both charts and the second sub-details area, so only the status label and
		// options block are shown.
		noChart();
		noSubDetails_2();
		noChartOverview();
	}

	protected void initOverviewChart(ChartPlotter chartOverview) {
	}

	protected void initChartPlotter(ChartPlotter chart) {
	}

	protected void initialize() {
		if (fMATOptionsBlock != null)
			fMATOptionsBlock.getDataCollectionOptions();

		// Puts the toolbar into its ready state: commands enabled, Apply disabled until an option
		// changes.
		fItemLeaks.setEnabled(true);
		fItemSnapshots.setEnabled(true);
		fItemTracing.setEnabled(true);
		fItemSettings.setEnabled(false);

		// An inactive session overrides the enabling just done.
		if (!getMElement().getSession().isActive()) {
			deactivatePage();
		}
	}

	public void deactivatePage() {
		// syncExec blocks the caller until the widgets are updated on the display thread, so this
		// can be called from a background reload.
		fItemLeaks.getDisplay().syncExec(new Runnable() {

			public void run() {
				fItemLeaks.setEnabled(false);
				fItemSnapshots.setEnabled(false);
				fItemTracing.setEnabled(false);
				fItemSettings.setEnabled(false);
				if (fMATOptionsBlock != null)
					fMATOptionsBlock.setEnabled(false);
				try {
					// If the collector still answers, the current counts are kept in the message;
					// otherwise the DataCollectionException falls back to the two-argument form,
					// which renders "Error: Session is not running...: <message>".
					String message = getStatMessage();
					setStatusAsync(message + ". Session is not running. Controls are not available.", null, false);
				} catch (DataCollectionException e) {
					setStatusAsync("Session is not running. Controls are not available.", e.getMessage());
				}
			}
		});
	}

	protected void reload() {
		// Disables the controls before the superclass reload; doReload checks the session again
		// and skips querying the collector.
		if (!getMElement().getSession().isActive()) {
			deactivatePage();
		}
		super.reload();
	}

	protected void doReload() {
		if (!getMElement().getSession().isActive()) {
			deactivatePage();
			return;
		}
		try {
			// Both updates are queued to the display thread in order, so "Reloading..." is
			// replaced by the counts once they arrive.
			setStatusAsync("Reloading...", null, false);
			String message = getStatMessage();
			setStatusAsync(message, null, false);
		} catch (DataCollectionException e) {
			setStatusAsync("Reload", e.getMessage());
		}
	}

	/**
	 * Asks the collector for three counts with an empty filter map, giving e.g. "Memory Problems:
	 * 3; Memory Events: 120; Memory Snapshots: 2". Any DataCollectionException goes to the caller.
	 */
	private String getStatMessage() throws DataCollectionException {
		int errors = fDataCollection.getDataCollector().getMemoryErrorsCount(Collections.EMPTY_MAP);
		long traces = fDataCollection.getDataCollector().getMemoryTracesCount(Collections.EMPTY_MAP);
		long usage = fDataCollection.getDataCollector().getMemoryUsageCount(Collections.EMPTY_MAP);
		String statMessage = "Memory Problems: " + errors + "; Memory Events: " + traces + "; Memory Snapshots: "
				+ usage;
		return statMessage;
	}

	/**
	 * Builds the status label above the options block; if reading the options throws, only the
	 * label is shown and fMATOptionsBlock stays null, which is why initialize and deactivatePage
	 * check it.
	 */
	protected Composite createSubDetails_1(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		status = new Label(composite, SWT.NONE);
		status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		IMSession session = getMElement().getSession();

		fDataCollection = session.getDataCollection();
		try {
			IDataCollectionOptions collectionOpts = session.getDataCollection().getDataCollectionOptions();
			fMATOptionsBlock = new MATOptionsBlock();
			Composite comp = fMATOptionsBlock.createControl(composite);
			comp.setLayoutData(new GridData(GridData.FILL_BOTH));
			fMATOptionsBlock.initializeFrom(collectionOpts);
			// Added after initializeFrom, so change events fired while filling in the current
			// options cannot enable Apply.
			fMATOptionsBlock.addChangeListener(fOptionsChangeListener);
		} catch (DataCollectionException e) {
			MATUIPlugin.getDefault().log(e);
		}

		return composite;
	}

	protected void createToolBarMenu(Composite page) {
		super.createToolBarMenu(page);

		ToolBar toolBar = getToolBar();
		// Separates these commands from the items added by the superclass.
		new ToolItem(toolBar, SWT.SEPARATOR);

		fItemLeaks = new ToolItem(toolBar, SWT.PUSH);
		fItemLeaks.setToolTipText("Collect Memory Leaks");
		fItemLeaks.setSelection(true);
		fItemLeaks.setImage(MATUIPlugin.getDefault().getImage("icons/check_leaks.gif")); //$NON-NLS-1$
		fItemLeaks.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The dump runs in a Job so the UI thread does not wait on the collector; on
				// success the label reads "Command: Collect Memory Leaks is sent at <time>", on
				// failure it shows the error and the job returns an ERROR status.
				new Job("Collect Memory Leaks") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							IDataCollectionControls controls = fDataCollection.getDataCollectionControls();
							controls.dumpLeaks();

							setStatusAsync("Collect Memory Leaks", null);
						} catch (DataCollectionException e1) {
							setStatusAsync("Collect Memory Leaks", e1.getMessage());

							return new Status(Status.ERROR, "com.alrarix.tools.ide.mat.ui", e1.getMessage(), e1);
						}

						return Status.OK_STATUS;
					}

				}.schedule();

			}
		});

		// Same pattern as the leaks button, calling dumpSnapshots.
		fItemSnapshots = new ToolItem(toolBar, SWT.PUSH);
		fItemSnapshots.setToolTipText("Get Memory Snapshot");
		fItemSnapshots.setImage(MATUIPlugin.getDefault().getImage("icons/snapshots.gif")); //$NON-NLS-1$
		fItemSnapshots.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				new Job("Get Memory Snapshot") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							IDataCollectionControls controls = fDataCollection.getDataCollectionControls();
							controls.dumpSnapshots();

							setStatusAsync("Get Memory Snapshot", null);
						} catch (DataCollectionException e1) {
							setStatusAsync("Get Memory Snapshot", e1.getMessage());

							return new Status(Status.ERROR, "com.alrarix.tools.ide.mat.ui", e1.getMessage(), e1);
						}

						return Status.OK_STATUS;
					}

				}.schedule();
			}
		});

		// Same pattern again, calling dumpTraces.
		fItemTracing = new ToolItem(toolBar, SWT.PUSH);
		fItemTracing.setToolTipText("Gather Allocation Traces");
		fItemTracing.setImage(MATUIPlugin.getDefault().getImage("icons/backtrace.gif")); //$NON-NLS-1$
		fItemTracing.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				new Job("Gather Allocation Traces") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						IDataCollectionControls controls = null;
						try {
							controls = fDataCollection.getDataCollectionControls();
							controls.dumpTraces();

							setStatusAsync("Gather Allocation Traces", null);
						} catch (DataCollectionException e1) {
							setStatusAsync("Gather Allocation Traces", e1.getMessage());

							return new Status(Status.ERROR, "com.alrarix.tools.ide.mat.ui", e1.getMessage(), e1);
						}

						return Status.OK_STATUS;
					}

				}.schedule();
			}
		});

		new ToolItem(toolBar, SWT.SEPARATOR);

		// Apply button; initialize and resetItems disable it, and only the options listener
		// enables it.
		fItemSettings = new ToolItem(toolBar, SWT.PUSH);
		fItemSettings.setToolTipText("Settings");
		fItemSettings.setText("Apply");
		fItemSettings.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				resetItems();
			}

		});
	}

	/**
	 * The two-argument form always treats the label as a command, so success is shown with a
	 * timestamp.
	 */
	public void setStatusAsync(final String labelName, final String errorMessage) {
		setStatusAsync(labelName, errorMessage, true);
	}

	public void setStatusAsync(final String labelName, final String errorMessage, final boolean command) {
		status.getDisplay().asyncExec(new Runnable() {

			// With no error and command true the label reads "Command: X is sent at <time>"; with
			// command false it shows X alone; with an error it reads "Error: X: <error>".
			public void run() {
				if (errorMessage == null) {
					if (command)
						status.setText("Command: " + labelName + " is sent at " + Calendar.getInstance().getTime());
					else
						status.setText(labelName);
				} else {
					status.setText("Error: " + labelName + ": " + errorMessage);
				}
			}
		});
	}

	protected void resetItems() {
		// The options are read before the job starts, so the job sends them as they were when
		// Apply was pressed.
		final IDataCollectionOptions options = fMATOptionsBlock.getDataCollectionOptions();

		fItemLeaks.setEnabled(true);
		fItemSnapshots.setEnabled(true);
		fItemTracing.setEnabled(true);
		fItemSettings.setEnabled(false);

		// The update is sent in the background; the result appears in the status label and, on
		// failure, as the job's ERROR status.
		new Job("Updating memory analysis settings") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IDataCollectionControls controls = null;
				try {
					controls = fDataCollection.getDataCollectionControls();
					controls.update(options);

					setStatusAsync("Updating memory analysis settings", null);
				} catch (DataCollectionException e1) {
					setStatusAsync("Updating memory analysis settings", e1.getMessage());

					return new Status(Status.ERROR, "com.alrarix.tools.ide.mat.ui", e1.getMessage(), e1);
				}

				return Status.OK_STATUS;
			}

		}.schedule();
	}

	public void dispose() {
		// Removing once and nulling the field makes a second dispose a no-op.
		if (fMATOptionsBlock != null && fOptionsChangeListener != null) {
			fMATOptionsBlock.removeChangeListener(fOptionsChangeListener);
			fOptionsChangeListener = null;
		}
	}

}
