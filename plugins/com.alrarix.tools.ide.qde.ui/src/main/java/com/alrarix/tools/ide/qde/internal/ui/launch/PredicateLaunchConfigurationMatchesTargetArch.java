/*
 * Filters launch configurations by target architecture. It resolves the configuration's program
 * path to a CDT binary in its C project, then compares the binary's CPU plus an endianness suffix
 * with the requested string, ignoring case. A null or empty architecture accepts every
 * configuration. A configuration is rejected when its binary can't be resolved or the lookup
 * throws.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * This predicate checks whether a launch configuration's architecture matches
 * the @arch
 */
public class PredicateLaunchConfigurationMatchesTargetArch implements Predicate<ILaunchConfiguration> {
	private String arch;

	public PredicateLaunchConfigurationMatchesTargetArch(String arch) {
		this.arch = arch;
	}

	public String getBinArch(IBinary bin) {
		final String cpu = bin.getCPU();
		final boolean littleEndian = bin.isLittleEndian();
		// For example, a little-endian CPU "x86" gives "x86le", and the same CPU big-endian gives
		// "x86be".
		return cpu + (littleEndian ? "le" : "be");
	}

	@Override
	public boolean apply(ILaunchConfiguration config) {
		if (arch == null || arch.equals("")) {
			return true;
		}
		try {
			IBinary bin = getCBinary(config);
			if (bin == null) {
				return false;
			} else {
				String binArch = getBinArch(bin);
				return binArch.equalsIgnoreCase(arch);
			}
		} catch (CoreException e) {
			QdeUiPlugin.log(e);
			return false;
		}
	}

	public IBinary getCBinary(ILaunchConfiguration config) throws CoreException {
		ICProject cproject = CDebugUtils.getCProject(config);
		if (cproject == null) {
			return null;
		}
		IPath path = QDELaunchUtils.getProgramPath(config);
		ICElement element = cproject.findElement(path);
		IBinary retValue = null;
		// A missing element, or one that isn't a binary, yields null.
		if ( element instanceof IBinary ) {
		    retValue = (IBinary) element;
		}
		return retValue;
	}

}
