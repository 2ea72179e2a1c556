/*
 * Supplies the endian key of the CPU setting on the resolver's IFS image, or null when no image is
 * available, reading the value fresh on each get.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;

class EndianSupplier implements Supplier<String> {

	final VariableResolver resolver;
	
	EndianSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	@Override
	public String get() {
		IFSImage image = resolver.getIFSImage();
		return image != null ? image.getCpu().endian().key() : null;
	}

}
