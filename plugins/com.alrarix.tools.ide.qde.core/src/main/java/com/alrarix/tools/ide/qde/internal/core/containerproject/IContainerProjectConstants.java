/*
 * Holds two shared string identifiers: the container builder ID and the container C project ID.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

public interface IContainerProjectConstants {
	public final static String CONTAINER_BUILDER_ID= "com.alrarix.tools.ide.qde.core.containerBuilder"; //$NON-NLS-1$
	public final static String CONTAINER_C_PROJECT_ID= "org.eclipse.cdt.container.project";
}
