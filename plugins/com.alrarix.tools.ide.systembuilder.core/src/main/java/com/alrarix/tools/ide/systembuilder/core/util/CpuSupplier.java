/*
 * Supplies the key of the CPU setting on the resolver's IFS image as a string, looked up again on
 * each get call, or null when the resolver has no image.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;

class CpuSupplier implements Supplier<String> {

	final VariableResolver resolver;
	
	CpuSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	@Override
	public String get() {
		IFSImage image = resolver.getIFSImage();
		return image != null ? image.getCpu().cpu().key() : null;
	}
}
