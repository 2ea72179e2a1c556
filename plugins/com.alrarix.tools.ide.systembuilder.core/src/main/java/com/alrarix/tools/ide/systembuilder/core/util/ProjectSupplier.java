/*
 * Supplies the file-system location of the workspace project holding the resource of the
 * resolver's context, as a string.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.resource.Resource;

class ProjectSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	ProjectSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		String result = null;
		Resource resource = resolver.context.eResource();
		// A context not attached to a resource, or whose URI maps to no workspace file, falls
		// through and yields null.
		if(resource != null) {
			IFile file = PathUtil.toIFile(resource.getURI());
			if(file != null) {
				result = file.getProject().getLocation().toString();
			}
		}
		return result;
	}
}
