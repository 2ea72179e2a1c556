/*
 * Edits the address-translation settings of a launch configuration through one
 * AddressTranslationBlock: createControl builds the block, initializeFrom copies three attributes
 * into it, and performApply writes its state back under the same three keys. setDefaults stores
 * false for the enabled flag and the LoggerProperties default lists for the other two. The block
 * field is assigned only in createControl, so the other methods that use it expect createControl
 * to have run first.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationBlock;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerProperties;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class KernelTraceAddressTranslationTab extends
		AbstractLaunchConfigurationTab {
	/**
	 * Null until createControl runs; initializeFrom and performApply both dereference it.
	 */
	AddressTranslationBlock addressTranslationBlock;

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		addressTranslationBlock = new AddressTranslationBlock();
		// Any change in the block asks the dialog to refresh its buttons and messages.
		addressTranslationBlock.addListener(new Listener() {
			public void handleEvent(Event e) {
				updateLaunchConfigurationDialog();
			}
		});
		addressTranslationBlock.fillComposite(composite);


		setControl(composite);
	}

	@Override
	public String getName() {
		return "Address Translation";
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// These attribute keys must match those in performApply and setDefaults; a missing
			// attribute falls back to false or to the LoggerProperties default lists.
			boolean enabled = configuration.getAttribute("Enable Address Translation", false);
			addressTranslationBlock.setAddressTranslationEnabled(enabled);

			List<String> locations = configuration.getAttribute("Binary Locations", LoggerProperties.BINARY_LOCATIONS_DEFAULT);
			addressTranslationBlock.setBinaryLookupLocationsFromPathStrings(locations);

			List<String> mappings = configuration.getAttribute("Binary Mappings", LoggerProperties.BINARY_MAPPINGS_DEFAULT);
			addressTranslationBlock.setBinaryMappingsAsStrings(mappings);
		} catch (Exception e) {
			// A read failure is logged as a warning instead of being thrown, so the block keeps
			// any values set before the failing step.
			NeutrinoPlugin.getDefault().log(new Status(IStatus.WARNING, NeutrinoPlugin.getDefault().getBundle().getSymbolicName(), "Unable to initialize launch configuration.", e));
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Writes the same keys initializeFrom reads, so saving and reloading returns the block to
		// the same state.
		configuration.setAttribute("Enable Address Translation", addressTranslationBlock.isAddressTranslationEnabled());
		configuration.setAttribute("Binary Locations", addressTranslationBlock.getBinaryLookupLocationsAsPathStrings());
		configuration.setAttribute("Binary Mappings", addressTranslationBlock.getBinaryMappingsAsStrings());
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("Enable Address Translation", false);
		configuration.setAttribute("Binary Locations", LoggerProperties.BINARY_LOCATIONS_DEFAULT);
		configuration.setAttribute("Binary Mappings", LoggerProperties.BINARY_MAPPINGS_DEFAULT);
	}
}
