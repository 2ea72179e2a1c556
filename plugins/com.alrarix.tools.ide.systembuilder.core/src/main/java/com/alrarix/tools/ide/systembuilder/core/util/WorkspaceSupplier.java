package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Supplies the file-system location of the Eclipse workspace root as a string, read on each get
 * call.
 */
class WorkspaceSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	WorkspaceSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
	}
}
