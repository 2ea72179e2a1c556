package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.alrarix.tools.utils.elements.Pair;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Enables an option only while the boolean option of another tool of the same configuration whose
 * ID contains {@link #getSourceToolOptionIDFragment()} is set (e.g. the linker's mudflap library
 * follows the compiler's mudflap switch).
 */
public abstract class CoordinatingApplicabilityCalculator extends AbstractOptionApplicability {

	abstract String getSourceToolOptionIDFragment();

	@Override
	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		Pair<IConfiguration, ITool[]> cfg = getConfiguration(configuration);
		if (cfg == null)
			return false;
		String fragment = getSourceToolOptionIDFragment();
		for (ITool tool : cfg.getSecond()) {
			if (tool == holder)
				continue;
			for (IOption source : tool.getOptions()) {
				if (source.getId().contains(fragment)) {
					try {
						if (source.getValueType() == IOption.BOOLEAN)
							return source.getBooleanValue();
					} catch (BuildException e) {
						return false;
					}
				}
			}
		}
		return false;
	}
}
