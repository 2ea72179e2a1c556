/*
 * Stand-in for CDT's CommonTabLite (CDT is not served): the Common tab of C/C++ launches.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.debug.ui.CommonTab;

public class CommonTabLite extends CommonTab {
}
