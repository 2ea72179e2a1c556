/*
 * Stand-in for CDT's CfgInfoContext (CDT is not served): the configuration whose scanner discovery settings are meant.
 */
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public final class CfgInfoContext {
	private final IConfiguration configuration;

	public CfgInfoContext(IConfiguration configuration) {
		this.configuration = configuration;
	}

	public IConfiguration getConfiguration() {
		return configuration;
	}

	public InfoContext toInfoContext() {
		return new InfoContext(configuration.getOwner() == null ? null : configuration.getOwner().getProject(), configuration.getId());
	}

	/**
	 * The context is ignored here; CDT's version also reads resource, tool and input type from it.
	 */
	public static CfgInfoContext fromInfoContext(IConfiguration configuration, InfoContext context) {
		return new CfgInfoContext(configuration);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CfgInfoContext && ((CfgInfoContext) o).configuration == configuration;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(configuration);
	}
}
