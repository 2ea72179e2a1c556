/*
 * Builds a page with one radio button per mode, a read-only combo of the enabled adapter
 * descriptors, a wrapped description label and a stacked area for adapter configurations.
 * createContents builds the widgets and then calls select with the stored adapter and mode, which
 * ends in adapterChanged. That method enables only the modes the adapter provides, creates the
 * adapter's configuration the first time it is chosen and raises its control. Configurations stay
 * cached by descriptor id while the page lives, so switching adapters back and forth keeps unsaved
 * edits, and updateStatus takes the page's error message and validity from the selected adapter's
 * configuration.
 */
package com.alrarix.tools.ide.bugreport.ui.preferences;

import com.alrarix.tools.ide.bugreport.adapters.IBugReportAdapter;
import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.ui.adapters.AbstractAdapterConfiguration;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Chooses when bug reports are sent (BugReportUtil's report state) and the active bug report
 * adapter (BugReportAdapterRegistry), both kept in this plug-in's instance preferences, and shows
 * the configuration of the selected adapter.
 */
public class BugReportPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public static final String PAGE_ID = "com.alrarix.tools.ide.bugreport.ui.preferences.BugReportPreferencePage"; //$NON-NLS-1$

	/**
	 * The index links this array to modeButtons and to the modeLabels array in createContents, so
	 * all three must keep the same order.
	 */
	private static final ReportOnError[] MODES = { ReportOnError.PROMPT, ReportOnError.BACKGROUND, ReportOnError.NEVER };

	private final Button[] modeButtons = new Button[MODES.length];
	/**
	 * Kept parallel to the combo's items: combo index i shows descriptors.get(i).
	 */
	private final List<IBugReportAdapter.Descriptor> descriptors = new ArrayList<IBugReportAdapter.Descriptor>();
	/**
	 * Keyed by descriptor id; a null value records that create found no configuration, and the
	 * containsKey check then keeps it from being tried again.
	 */
	private final Map<String, AbstractAdapterConfiguration> configurations = new HashMap<String, AbstractAdapterConfiguration>();
	/**
	 * Holds the control built by each non-null configuration, raised as the StackLayout's top
	 * control when its adapter is selected.
	 */
	private final Map<String, Control> configurationControls = new HashMap<String, Control>();
	private Combo adapterCombo;
	private Label descriptionLabel;
	private Composite configurationArea;
	/**
	 * Shown when no adapter is selected or the selected adapter has no configuration.
	 */
	private Control emptyConfiguration;

	/**
	 * Configurations of adapters that are not selected stay cached but hidden, so their changes
	 * must not decide the page's status.
	 */
	private final AbstractAdapterConfiguration.Listener configurationListener = new AbstractAdapterConfiguration.Listener() {
		public void configurationChanged(AbstractAdapterConfiguration configuration) {
			if (configuration == getConfiguration()) {
				updateStatus();
			}
		}
	};

	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		Group modeGroup = new Group(composite, SWT.NONE);
		modeGroup.setText(Messages.BugReportPreferencePage_modeGroup);
		modeGroup.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		modeGroup.setLayoutData(gd);
		String[] modeLabels = { Messages.BugReportPreferencePage_prompt, Messages.BugReportPreferencePage_background, Messages.BugReportPreferencePage_never };
		for (int i = 0; i < MODES.length; i++) {
			modeButtons[i] = new Button(modeGroup, SWT.RADIO);
			modeButtons[i].setText(modeLabels[i]);
			modeButtons[i].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio group also sends a selection event to the button losing its
					// selection; only the newly selected button goes on to modeChanged.
					if (((Button) e.widget).getSelection()) {
						modeChanged();
					}
				}
			});
		}

		new Label(composite, SWT.NONE).setText(Messages.BugReportPreferencePage_adapter);
		adapterCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		adapterCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Items are added in the order the registry returns them, the same order as the
		// descriptors list.
		for (IBugReportAdapter.Descriptor descriptor : BugReportAdapterRegistry.getInstance().getEnabledAdapterDescriptors()) {
			descriptors.add(descriptor);
			adapterCombo.add(descriptor.getName());
		}
		adapterCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adapterChanged();
			}
		});

		descriptionLabel = new Label(composite, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 300;
		descriptionLabel.setLayoutData(gd);

		configurationArea = new Composite(composite, SWT.NONE);
		configurationArea.setLayout(new StackLayout());
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		configurationArea.setLayoutData(gd);
		// A child of configurationArea, so that StackLayout can show it as the top control.
		emptyConfiguration = new Composite(configurationArea, SWT.NONE);

		// Must run after every widget exists, because adapterChanged writes to the description
		// label and the configuration area.
		select(BugReportAdapterRegistry.getInstance().getActiveAdapterDescriptor(), BugReportUtil.getReportOnError());
		return composite;
	}

	private void select(IBugReportAdapter.Descriptor descriptor, ReportOnError mode) {
		// indexOf gives -1 for null or for a descriptor that is not among the enabled ones.
		adapterCombo.select(descriptors.indexOf(descriptor));
		for (int i = 0; i < MODES.length; i++) {
			modeButtons[i].setSelection(MODES[i] == mode);
		}
		// Called after the mode buttons are set, because it may replace an unsupported mode with
		// NEVER.
		adapterChanged();
	}

	private IBugReportAdapter.Descriptor getDescriptor() {
		int index = adapterCombo.getSelectionIndex();
		// getSelectionIndex is -1 when no item is selected, which maps to null.
		return index >= 0 ? descriptors.get(index) : null;
	}

	private AbstractAdapterConfiguration getConfiguration() {
		IBugReportAdapter.Descriptor descriptor = getDescriptor();
		// Also null when the cache holds null for the selected descriptor.
		return descriptor != null ? configurations.get(descriptor.getId()) : null;
	}

	private ReportOnError getMode() {
		for (int i = 0; i < MODES.length; i++) {
			if (modeButtons[i].getSelection()) {
				return MODES[i];
			}
		}
		// Reached when no button is selected.
		return ReportOnError.NEVER;
	}

	private void adapterChanged() {
		IBugReportAdapter.Descriptor descriptor = getDescriptor();
		IBugReportAdapter adapter = descriptor != null ? descriptor.getAdapter() : null;
		// only the modes the adapter provides can be chosen: BugReportUtil reads any other as NEVER
		for (int i = 0; i < MODES.length; i++) {
			// With no adapter every mode button is disabled.
			modeButtons[i].setEnabled(adapter != null && adapter.provides(MODES[i]));
		}
		// For example, if BACKGROUND was selected and the new adapter provides only PROMPT and
		// NEVER, the selection moves to NEVER.
		if (adapter != null && !adapter.provides(getMode())) {
			for (int i = 0; i < MODES.length; i++) {
				modeButtons[i].setSelection(MODES[i] == ReportOnError.NEVER);
			}
		}
		String description = descriptor != null ? descriptor.getDescription() : null;
		descriptionLabel.setText(description != null ? description : ""); //$NON-NLS-1$

		Control top = emptyConfiguration;
		if (descriptor != null) {
			// First selection of this adapter; a null result is stored too.
			if (!configurations.containsKey(descriptor.getId())) {
				AbstractAdapterConfiguration configuration = AbstractAdapterConfiguration.create(adapter);
				configurations.put(descriptor.getId(), configuration);
				if (configuration != null) {
					// The mode is given before createControl, so the configuration knows it when
					// it builds its control.
					configuration.setReportOnError(getMode());
					configuration.addListener(configurationListener);
					configurationControls.put(descriptor.getId(), configuration.createControl(configurationArea));
				}
			}
			AbstractAdapterConfiguration configuration = configurations.get(descriptor.getId());
			if (configuration != null) {
				// Given again on every change, because the mode may have been forced to NEVER
				// above since the configuration last saw it.
				configuration.setReportOnError(getMode());
				top = configurationControls.get(descriptor.getId());
			}
		}
		((StackLayout) configurationArea.getLayout()).topControl = top;
		// Without layout() the newly chosen top control would not be shown.
		configurationArea.layout();
		updateStatus();
	}

	private void modeChanged() {
		AbstractAdapterConfiguration configuration = getConfiguration();
		if (configuration != null) {
			configuration.setReportOnError(getMode());
		}
		updateStatus();
	}

	private void updateStatus() {
		AbstractAdapterConfiguration configuration = getConfiguration();
		// With no configuration the error message is cleared and the page is valid.
		setErrorMessage(configuration != null ? configuration.getErrorMessage() : null);
		setValid(configuration == null || configuration.isValid());
	}

	@Override
	protected void performDefaults() {
		// Resets to the registry's default adapter with NEVER, then resets the configuration of
		// that adapter.
		select(BugReportAdapterRegistry.getInstance().getDefaultAdapterDescriptor(), ReportOnError.NEVER);
		AbstractAdapterConfiguration configuration = getConfiguration();
		if (configuration != null) {
			configuration.performDefaults();
		}
		updateStatus();
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// The mode and the active adapter are stored before the configuration's performOk, so they
		// are kept even when that call returns false and the page stays open.
		BugReportUtil.setReportOnError(getMode());
		BugReportAdapterRegistry.getInstance().setActiveAdapter(getDescriptor());
		AbstractAdapterConfiguration configuration = getConfiguration();
		return configuration == null || configuration.performOk();
	}
}
