/*
 * Stand-in for CDT's OptionContextData (CDT is not served): an option and the build object it is
 * looked at in.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;

public class OptionContextData implements IOptionContextData {
	private final IOption option;
	private final IBuildObject parent;

	public OptionContextData(IOption option, IBuildObject parent) {
		this.option = option;
		this.parent = parent;
	}

	@Override
	public IOption getOption() {
		return option;
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}
}
