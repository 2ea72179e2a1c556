/*
 * Stand-in for CDT's ICPropertyProvider (CDT is not served): the C/C++ property page hosting property tabs.
 */
package org.eclipse.cdt.ui.newui;

import org.eclipse.core.resources.IProject;

public interface ICPropertyProvider {
	IProject getProject();
}
