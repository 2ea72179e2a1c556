/*
 * Stand-in for CDT's ICustomBuildOptionEditor (CDT is not served): a custom field editor of a build option (buildDefinitionsUI fieldEditor).
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ICustomBuildOptionEditor {
	boolean init(IOption option, String extraArgument, String preferenceName, Composite parent);

	Control[] getToolTipSources();
}
