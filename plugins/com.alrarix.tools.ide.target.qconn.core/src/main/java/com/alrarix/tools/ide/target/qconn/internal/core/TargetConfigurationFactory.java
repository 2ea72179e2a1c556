/*
 * Supplies the plugin's QConn target configurations, and on each call registers the plugin's
 * resource listener after fetching them.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationFactory;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;

import org.eclipse.core.runtime.IProgressMonitor;

public class TargetConfigurationFactory implements ITargetConfigurationFactory {

	public TargetConfigurationFactory() {
	}

	public ITargetConfiguration[] getTargetConfigurations(IProgressMonitor monitor) {
		ITargetConfiguration[] configurations = QConnCorePlugin.getDefault().getQconnTargetConfiurations();
		QConnCorePlugin.getDefault().registerResourceListener();
		return configurations;
	}

}
