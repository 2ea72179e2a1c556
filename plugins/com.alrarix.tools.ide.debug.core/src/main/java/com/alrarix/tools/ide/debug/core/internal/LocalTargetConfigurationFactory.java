/*
 * Exposes one local configuration to the target registry.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Local target configuration factory.
 */
public class LocalTargetConfigurationFactory implements ITargetConfigurationFactory {

	/**
	 * This id is used both by the descriptor's target check and by the configuration's type
	 * lookup, so local launches match only while the two agree.
	 */
	public static final String TYPE_ID = "com.alrarix.tools.ide.debug.core.LocalTargetConnectionType"; //$NON-NLS-1$
	/**
	 * One instance per factory, so each call returns this same object inside a new one-element
	 * array.
	 */
	private LocalTargetConfiguration localTargetConfiguration = new LocalTargetConfiguration(); 
	
	public ITargetConfiguration[] getTargetConfigurations(IProgressMonitor monitor) {
		return new ITargetConfiguration[] { localTargetConfiguration };
	}
}
