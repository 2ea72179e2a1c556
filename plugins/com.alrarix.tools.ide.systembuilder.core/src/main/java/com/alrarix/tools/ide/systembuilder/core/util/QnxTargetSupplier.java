package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;

/**
 * Supplies the target value reported by the IDE plugin's getQnxTarget, called with a null argument
 * rather than anything from the resolver.
 */
class QnxTargetSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	QnxTargetSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		return QNXIdePlugin.getQnxTarget(null);
	}
}
