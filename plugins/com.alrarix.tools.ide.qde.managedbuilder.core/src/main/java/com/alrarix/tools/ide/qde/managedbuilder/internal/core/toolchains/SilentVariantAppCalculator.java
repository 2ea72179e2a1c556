/*
 * Enables an option only when the build object resolves, through the inherited getConfiguration,
 * to a configuration whose ConfigurationKind is the null kind.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.alrarix.tools.utils.elements.Pair;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Mark as enabled any option which belongs to a configuration of Null type.
 */
public class SilentVariantAppCalculator extends AbstractOptionApplicability {

	@Override
	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
		// Stays false when getConfiguration cannot resolve the build object to a configuration, so
		// the option is disabled rather than failing.
		boolean result = false;
		final Pair<IConfiguration, ITool[]> cfg = getConfiguration(configuration);
		if (cfg != null) {
			result = ConfigurationKind.of(cfg.getFirst()).isNull();			
		}
		return result;
	}
}
