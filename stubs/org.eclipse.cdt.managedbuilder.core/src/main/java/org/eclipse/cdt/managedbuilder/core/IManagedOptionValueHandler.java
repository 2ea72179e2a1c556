/*
 * Stand-in for CDT's IManagedOptionValueHandler (CDT is not served): reacts to option value events (open, apply, load ...).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedOptionValueHandler {
	int EVENT_OPEN = 1;
	int EVENT_CLOSE = 2;
	int EVENT_SETDEFAULT = 3;
	int EVENT_APPLY = 4;
	int EVENT_LOAD = 5;

	boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event);

	boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument);

	boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, String enumValue);
}
