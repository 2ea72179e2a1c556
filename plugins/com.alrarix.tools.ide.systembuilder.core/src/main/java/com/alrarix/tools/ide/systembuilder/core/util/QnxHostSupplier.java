package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;

/**
 * Supplies the host value reported by the IDE plugin's getQnxHost, called with a null argument, so
 * it does not depend on the resolver's context.
 */
class QnxHostSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	QnxHostSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		return QNXIdePlugin.getQnxHost(null);
	}
}
