/*
 * Stand-in for CDT's MIUIUtils (CDT is not served): builds the shared library part of gdb launch tabs.
 */
package org.eclipse.cdt.debug.mi.ui;

import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MIUIUtils {
	/** The folder list with "load symbols automatically" and "stop on library events" check boxes. */
	public static IMILaunchConfigurationComponent createGDBSolibBlock(final IMILaunchConfigurationComponent solibSearchBlock, final boolean autoSolib,
			final boolean stopOnSolibEvents) {
		return new IMILaunchConfigurationComponent() {
			private Composite control;
			private Button auto;
			private Button stop;

			@Override
			public void createControl(Composite parent) {
				control = new Composite(parent, SWT.NONE);
				control.setLayout(new GridLayout(1, false));
				control.setLayoutData(new GridData(GridData.FILL_BOTH));
				if (solibSearchBlock != null)
					solibSearchBlock.createControl(control);
				if (autoSolib) {
					// The check boxes get no selection listener in this stub, so toggling one
					// notifies nothing until performApply reads it; CDT's block reports such
					// changes to its observers.
					auto = new Button(control, SWT.CHECK);
					auto.setText("Load shared library symbols automatically"); //$NON-NLS-1$
				}
				if (stopOnSolibEvents) {
					stop = new Button(control, SWT.CHECK);
					stop.setText("Stop on shared library events"); //$NON-NLS-1$
				}
			}

			@Override
			public Control getControl() {
				return control;
			}

			@Override
			public void initializeFrom(ILaunchConfiguration configuration) {
				if (solibSearchBlock != null)
					solibSearchBlock.initializeFrom(configuration);
				try {
					if (auto != null)
						auto.setSelection(configuration.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB, true));
					if (stop != null)
						stop.setSelection(configuration.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS, false));
				} catch (CoreException e) {
					// defaults stay
				}
			}

			@Override
			public void performApply(ILaunchConfigurationWorkingCopy configuration) {
				if (solibSearchBlock != null)
					solibSearchBlock.performApply(configuration);
				if (auto != null)
					configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB, auto.getSelection());
				if (stop != null)
					configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS, stop.getSelection());
			}

			@Override
			public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
				if (solibSearchBlock != null)
					solibSearchBlock.setDefaults(configuration);
				configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB, true);
				configuration.setAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS, false);
			}

			@Override
			public void dispose() {
				if (solibSearchBlock != null)
					solibSearchBlock.dispose();
			}
		};
	}
}
