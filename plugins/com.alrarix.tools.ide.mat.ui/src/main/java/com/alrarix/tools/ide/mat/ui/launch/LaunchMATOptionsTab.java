/*
 * Launch configuration tab that hosts an MATOptionsBlock and moves data-collection options between
 * that block and a launch configuration. setDefaults writes preference-backed options into a new
 * configuration. initializeFrom loads the configuration's options and platform attribute into the
 * block. performApply writes the block's current options back. Block change events refresh the
 * launch dialog only after a successful initializeFrom.
 */
package com.alrarix.tools.ide.mat.ui.launch;

import com.alrarix.tools.ide.mat.core.MATPreferencesDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.impl.LaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.impl.LaunchDataCollectionOptionsWorkingCopy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LaunchMATOptionsTab extends AbstractLaunchConfigurationTab {

	/**
	 * Owns the option widgets and the edited options; created in the constructor so the change
	 * listener is attached before any control exists.
	 */
	protected MATOptionsBlock fMATOptionsBlock;

	private boolean fInitialized;

	private MATOptionsBlock.IDataCollectionOptionsBlockChangeListener fOptionsChangeListener = new MATOptionsBlock.IDataCollectionOptionsBlockChangeListener() {
		public void optionsChanged(final IDataCollectionOptions options) {
			// Events fired before initializeFrom first succeeds are dropped, including any the
			// block raises while it is first being filled.
			if (!fInitialized) {
				return;
			}
			updateLaunchConfigurationDialog();
		}
	};

	public LaunchMATOptionsTab() {
		fMATOptionsBlock = new MATOptionsBlock();
		fMATOptionsBlock.addChangeListener(fOptionsChangeListener);
	}

	@Override
	public void createControl(final Composite parent) {

		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The block builds its widgets inside this one-column composite, which then becomes the
		// tab's control.
		fMATOptionsBlock.createControl(comp);
		setControl(comp);
	}

	@Override
	public void setDefaults(final ILaunchConfigurationWorkingCopy configuration) {
		// Defaults are taken from the preference store and copied into the configuration being
		// created.
		final IDataCollectionOptions options = new MATPreferencesDataCollectionOptions();
		try {
			final LaunchDataCollectionOptionsWorkingCopy opt = new LaunchDataCollectionOptionsWorkingCopy(configuration, options);
			opt.doSave(false);
		}
		catch(final DataCollectionException e) {

		}
	}

	@Override
	public void initializeFrom(final ILaunchConfiguration configuration) {
		try {
			final IDataCollectionOptions options = new LaunchDataCollectionOptions(configuration);
			// An absent platform attribute yields the empty string.
			final String platform = configuration.getAttribute("org.eclipse.cdt.launch.PLATFFORM", "");
			fMATOptionsBlock.initializeFrom(options, platform);
			// Set only after the block has been filled, so an exception from either source leaves
			// the flag unchanged.
			fInitialized = true;
		} catch (CoreException exception) {
		} catch (DataCollectionException exception) {
		}
	}

	@Override
	public void performApply(final ILaunchConfigurationWorkingCopy configuration) {
		try {
			// Whatever the block currently holds is written into the working copy that the dialog
			// passes in.
			final IDataCollectionOptions options = fMATOptionsBlock.getDataCollectionOptions();
			final IDataCollectionOptionsWorkingCopy optionsWC = new LaunchDataCollectionOptionsWorkingCopy(configuration, options);
			optionsWC.doSave(true);
		} catch (DataCollectionException exception) {
		}
	}

	@Override
	public String getName() {
		return Messages.getString("LaunchMATOptionsTab.label");
	}
}
