/*
 * Supplies the current-directory path that the default attribute analyzer computes for the
 * resolver's context, as a string.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.util.DefaultAttributeAnalyzer;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

class CwdSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	CwdSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		// The analyzer instance is fetched for the context's model on every call, so changes to
		// the model show up in the next get.
		Path result = DefaultAttributeAnalyzer.getInstance(resolver.context.getModel()).getCD(resolver.context);
		return result.toString();
	}
}
