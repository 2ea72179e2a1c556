/*
 * Sets up the shared BAR packaging flow for native projects. The base class gets the host's
 * platform-specific path to the native packager script as its only executable. This subclass adds
 * no extra command-line options and accepts every option setting as valid.
 */
package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Native BAR packager implementation
 * 
 */
public class NativeBarPackagerTool extends AbstractBarPackagerTool{


	private static final String NATIVEPACKAGER_SCRIPT = "blackberry-nativepackager"; //$NON-NLS-1$
	
	public NativeBarPackagerTool(IBlackBerryTabletSDKDescriptor sdk, 
			BlackBerryTabletHostConfiguration hostConfiguration) {
		
		// The single-entry list is the packager command the base class runs.
		super(sdk, hostConfiguration, 
				Collections.singletonList(hostConfiguration.getPlatformSpecificExecutablePath(
						NATIVEPACKAGER_SCRIPT)));
	}
	
	

	@Override
	protected String getToolName() {
		return NATIVEPACKAGER_SCRIPT;
	}


	@Override
	protected Collection<String> getPackagerSpecificOptions() {
		// An empty list adds nothing to the base command line.
		return Collections.emptyList();
	}


	@Override
	protected IStatus validateOptions() {
		return Status.OK_STATUS;
	}
	
}
