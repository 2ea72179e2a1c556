/*
 * Connects the shared QconnTargetBlock to the target property page. createQconnTargetBlock gives
 * the base page a plain block, and setTargetConfigurationChanges copies the block's hostname and
 * port into the working copy.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;

import org.eclipse.core.runtime.CoreException;

/**
 * 
 * Property page for managing QNX Target Properties.
 * 
 */
public class QconnTargetPropertyPage extends AbstractTargetPropertyPage {

	@Override
	public QconnTargetBlock createQconnTargetBlock() {
		return new QconnTargetBlock();
	};

	public void setTargetConfigurationChanges(QconnTargetConfigurationWorkingCopy wcConfig) throws CoreException {
		wcConfig.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, targetBlock.getHostname());
		wcConfig.setAttribute(IQconnTargetConfigurationConstants.PORT, targetBlock.getPort());
	}
}
