/*
 * Stand-in for CDT's CSourceLookupTab (CDT is not served): the Source tab of C/C++ launches.
 */
package org.eclipse.cdt.launch.ui;

import org.eclipse.debug.ui.sourcelookup.SourceLookupTab;

public class CSourceLookupTab extends SourceLookupTab {
}
