/*
 * Builds qconn configurations and descriptors for projects. createConfiguration names the
 * configuration after the project, and createDescriptor returns null instead of passing on a
 * CoreException from init.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.qconn.core.IQconnTargetFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * A factory to create QconnTargets
 */
public class QconnTargetFactory implements IQconnTargetFactory {
	
	public QconnTargetConfiguration createConfiguration(QconnTargetDescriptor descriptor, IProject project) {
		return new QconnTargetConfiguration().init(descriptor, project.getName());
	}
	
	public QconnTargetDescriptor createDescriptor(IProject project) {
		try {
			return new QconnTargetDescriptor().init(project);
		} catch (CoreException e) {
			return null;
		}
	}

}
