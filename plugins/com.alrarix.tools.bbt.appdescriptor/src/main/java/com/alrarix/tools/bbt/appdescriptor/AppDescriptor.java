package com.alrarix.tools.bbt.appdescriptor;

import org.eclipse.emf.common.util.EList;

/**
 * The application descriptor (bar-descriptor.xml) model of a project: the root {@code qnx}
 * element, itself a container of assets and settings, with its per-build configurations.
 */
public interface AppDescriptor extends Container {

	Localized getAppName();

	String getPackageName();

	String getPackageID();

	EList<Configuration> getConfigurations();
}
