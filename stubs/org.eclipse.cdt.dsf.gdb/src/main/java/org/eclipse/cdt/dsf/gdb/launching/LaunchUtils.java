/*
 * Stand-in for CDT's LaunchUtils (CDT is not served): checks the program of a gdb launch.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.IOException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchUtils {
	public static IPath verifyProgramPath(ILaunchConfiguration config, ICProject project) throws CoreException {
		return CDebugUtils.verifyProgramPath(config);
	}

	/** The program as a binary its project's parsers read; an error if none can. */
	public static IBinaryObject verifyBinary(ILaunchConfiguration config, IPath exePath) throws CoreException {
		ICProject project = CDebugUtils.getCProject(config);
		for (IBinaryParser parser : CCorePlugin.getDefault().getBinaryParser(project == null ? null : project.getProject())) {
			try {
				IBinaryParser.IBinaryFile f = parser.getBinary(exePath);
				if (f instanceof IBinaryObject)
					return (IBinaryObject) f;
			} catch (IOException e) {
				// try the next parser
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Program is not a recognized executable: " + exePath)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
