/*
 * Sets up the shared BAR packaging flow for Python projects. The base class gets the host's
 * platform-specific path to the Python packager script as its only executable. This subclass adds
 * no options of its own and reports every option setting as valid.
 */
package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Python BAR packager implementation
 * 
 */
public class PythonBarPackagerTool extends AbstractBarPackagerTool {

	public PythonBarPackagerTool(IBlackBerryTabletSDKDescriptor sdk, 
			BlackBerryTabletHostConfiguration hostConfiguration) {
		
		// The script constant is declared below. As a static constant, it is set before any
		// constructor runs, so the super call can use it.
		super(sdk, hostConfiguration, 
				Collections.singletonList(hostConfiguration.getPlatformSpecificExecutablePath(
						PYTHONPACKAGER_SCRIPT)));
		
	}

	private static final String PYTHONPACKAGER_SCRIPT = "blackberry-pythonpackager"; //$NON-NLS-1$
	
	@Override
	protected String getToolName() {
		return PYTHONPACKAGER_SCRIPT;
	}



	@Override
	protected Collection<String> getPackagerSpecificOptions() {
		// No Python-specific arguments are added to the command.
		return Collections.emptyList();
	}



	@Override
	protected IStatus validateOptions() {
		return Status.OK_STATUS;
	}
	
}
