package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.ide.target.qconn.core.IQconnTargetFactory;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Makes the descriptors and configurations of target projects with the device target nature
 * (registered on the qconnTarget extension point).
 */
public class BBTTargetFactory implements IQconnTargetFactory {

	public QconnTargetConfiguration createConfiguration(QconnTargetDescriptor desc, IProject project) {
		return new BBTTargetConfiguration().init(desc, project.getName());
	}

	public QconnTargetDescriptor createDescriptor(IProject project) {
		try {
			return new BBTTargetDescriptor().init(project);
		} catch (CoreException e) {
			BBTTargetCore.log(e.getStatus());
			return null;
		}
	}
}
