/*
 * Stand-in for CDT's CEnvironmentTab (CDT is not served): the Environment tab of C/C++ launches.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.debug.ui.EnvironmentTab;

public class CEnvironmentTab extends EnvironmentTab {
}
