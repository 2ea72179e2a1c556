/*
 * Supplies the key of the whole CPU setting on the resolver's IFS image, unlike the CPU supplier,
 * which goes through cpu() first, or null without an image.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;

class ProcessorSupplier implements Supplier<String> {
	final VariableResolver resolver;
	
	ProcessorSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	
	@Override
	public String get() {
		IFSImage image = resolver.getIFSImage();
		return image != null ? image.getCpu().key() : null;
	}
}
