/*
 * Stand-in for CDT's IOptionContextData (CDT is not served): an option and the build object it is looked at in.
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;

public interface IOptionContextData {
	IOption getOption();

	IBuildObject getParent();
}
