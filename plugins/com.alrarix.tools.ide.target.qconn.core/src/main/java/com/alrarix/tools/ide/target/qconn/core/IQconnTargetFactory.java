/*
 * Declares how a qconn target descriptor is made for a project, and how a configuration is then
 * built from that descriptor and project.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

import org.eclipse.core.resources.IProject;

/**
 * Qconn target implementation factory
 *
 */
public interface IQconnTargetFactory {

	public QconnTargetConfiguration createConfiguration(QconnTargetDescriptor desc, IProject project);

	public QconnTargetDescriptor createDescriptor(IProject project);

}
