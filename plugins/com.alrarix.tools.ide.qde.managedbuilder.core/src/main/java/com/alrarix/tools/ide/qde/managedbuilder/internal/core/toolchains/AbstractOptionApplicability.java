package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.utils.elements.Pair;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Base for option applicability calculators: an option is always visible and is used in the
 * command line exactly when it is enabled.
 */
public abstract class AbstractOptionApplicability implements IOptionApplicability {

	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return true;
	}

	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		return isOptionEnabled(configuration, holder, option);
	}

	/**
	 * The configuration of a configuration or resource build object and its filtered tools, or
	 * null for any other build object.
	 */
	protected Pair<IConfiguration, ITool[]> getConfiguration(IBuildObject configuration) {
		return MBSMetadataUtil.getConfigAndTools(configuration);
	}
}
