/*
 * Stand-in for CDT's LaunchUtils (CDT is not served): reads the program arguments of C/C++ launch configurations.
 */
package org.eclipse.cdt.launch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchUtils {
	/** The arguments, variables resolved, split at blanks outside quotes. */
	public static String[] getProgramArgumentsArray(ILaunchConfiguration config) throws CoreException {
		String args = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS, ""); //$NON-NLS-1$
		args = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(args);
		List<String> out = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		boolean any = false;
		for (char c : args.toCharArray()) {
			if (quote != 0) {
				if (c == quote)
					quote = 0;
				else
					cur.append(c);
			} else if (c == '"' || c == '\'') {
				quote = c;
				any = true;
			} else if (Character.isWhitespace(c)) {
				if (any || cur.length() > 0)
					out.add(cur.toString());
				cur.setLength(0);
				any = false;
			} else {
				cur.append(c);
			}
		}
		if (any || cur.length() > 0)
			out.add(cur.toString());
		return out.toArray(new String[0]);
	}
}
