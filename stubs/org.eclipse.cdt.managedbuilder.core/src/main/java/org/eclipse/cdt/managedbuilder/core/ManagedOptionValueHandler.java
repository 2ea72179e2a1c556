/*
 * Stand-in for CDT's ManagedOptionValueHandler (CDT is not served): the default option value handler.
 */
package org.eclipse.cdt.managedbuilder.core;

public class ManagedOptionValueHandler implements IManagedOptionValueHandler {
	private static final ManagedOptionValueHandler INSTANCE = new ManagedOptionValueHandler();

	public static ManagedOptionValueHandler getManagedOptionValueHandler() {
		return INSTANCE;
	}

	@Override
	public boolean handleValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, int event) {
		return false;
	}

	@Override
	public boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument) {
		Object v = option.getValue();
		return v == null ? option.getDefaultValue() == null : v.equals(option.getDefaultValue());
	}

	@Override
	public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument, String enumValue) {
		return true;
	}
}
