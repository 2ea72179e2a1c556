/*
 * Stand-in for CDT's DiscoveredPathContainer (CDT is not served): the path entry container standing
 * for a project's discovered include paths and macros.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class DiscoveredPathContainer {
	public static final IPath CONTAINER_ID = new Path("org.eclipse.cdt.make.core.DISCOVERED_SCANNER_INFO"); //$NON-NLS-1$

	/** Forgets what was discovered for the project, so the next discovery starts afresh. */
	public static void reset(IProject project, IProgressMonitor monitor) {
		MakeCorePlugin.getDefault().getDiscoveryManager().removeDiscoveredInfo(project);
	}
}
