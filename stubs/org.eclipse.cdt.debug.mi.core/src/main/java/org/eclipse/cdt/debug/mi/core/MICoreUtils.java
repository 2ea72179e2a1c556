/*
 * Stand-in for CDT's MICoreUtils (CDT is not served): reads gdb launch attributes.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class MICoreUtils {
	/** The libraries whose symbols load automatically. */
	public static File[] getAutoSolibs(ILaunchConfiguration config) throws CoreException {
		List<File> out = new ArrayList<>();
		for (String s : config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB_LIST, new ArrayList<String>()))
			out.add(new File(s));
		return out.toArray(new File[0]);
	}
}
