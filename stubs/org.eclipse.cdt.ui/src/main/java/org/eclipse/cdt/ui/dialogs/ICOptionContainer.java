/*
 * Stand-in for CDT's ICOptionContainer (CDT is not served): what hosts C/C++ option pages (a property or preference page, a wizard).
 */
package org.eclipse.cdt.ui.dialogs;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Shell;

public interface ICOptionContainer {
	void updateContainer();

	IProject getProject();

	Preferences getPreferences();

	Shell getShell();
}
