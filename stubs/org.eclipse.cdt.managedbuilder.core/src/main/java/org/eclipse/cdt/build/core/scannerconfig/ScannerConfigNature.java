/*
 * Stand-in for CDT's ScannerConfigNature (CDT is not served): the scanner discovery project nature.
 */
package org.eclipse.cdt.build.core.scannerconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;

public class ScannerConfigNature {
	public static final String NATURE_ID = "org.eclipse.cdt.managedbuilder.core.ScannerConfigNature"; //$NON-NLS-1$

	public static void removeScannerConfigNature(IProject project) throws CoreException {
		IProjectDescription des = project.getDescription();
		List<String> ids = new ArrayList<>(Arrays.asList(des.getNatureIds()));
		if (ids.remove(NATURE_ID)) {
			des.setNatureIds(ids.toArray(new String[0]));
			project.setDescription(des, null);
		}
	}
}
