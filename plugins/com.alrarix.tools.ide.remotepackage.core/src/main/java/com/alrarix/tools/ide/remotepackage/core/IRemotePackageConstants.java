/*
 * String constants for remote package handling: the default definition file location, package type
 * values, a project name suffix and the default source depth.
 */
package com.alrarix.tools.ide.remotepackage.core;

public interface IRemotePackageConstants {

	String DEFAULTPACKAGEDEFINITIONFILE = "http://community.vendor.example/sf/docman/do/downloadDocument/projects.ide/docman.root/doc1635" ; //$NON-NLS-1$
	String SOURCEDEFINITIONFILE = "source.xml" ; //$NON-NLS-1$
	
	String PACKAGETYPE_BSP = "bsp" ; //$NON-NLS-1$
	String PACKAGETYPE_QNXC = "qnxc" ; //$NON-NLS-1$
	String PACKAGETYPE_STDMAKE = "stdMake" ; //$NON-NLS-1$
	String PACKAGETYPE_NONE = "none" ; //$NON-NLS-1$
	String SOURCEPROJECTPOSTFIX = "-src" ; //$NON-NLS-1$
	/**
	 * RemoteSource.getDepth returns this when a source has no depth of its own.
	 */
	String REMOTESOURCEDEFAULTDEPTH = "dir" ; //$NON-NLS-1$
}
