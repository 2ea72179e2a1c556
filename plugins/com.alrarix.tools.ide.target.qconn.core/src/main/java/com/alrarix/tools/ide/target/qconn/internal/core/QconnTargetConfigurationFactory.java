/*
 * Fetches the plugin's qconn target configurations, then asks the plugin to register its resource
 * listener, on every call.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationFactory;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;

import org.eclipse.core.runtime.IProgressMonitor;

public class QconnTargetConfigurationFactory implements
		ITargetConfigurationFactory {
	public ITargetConfiguration[] getTargetConfigurations(IProgressMonitor monitor) {
		ITargetConfiguration[] configurations =  QConnCorePlugin.getDefault().getQconnTargetConfiurations();
		QConnCorePlugin.getDefault().registerResourceListener();
		return configurations;
	}

}
