/*
 * Supplies the name of the image held by the model of the resolver's context.
 */
package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.Image;

class ImageNameSupplier implements Supplier<String> {

	final VariableResolver resolver;
	
	ImageNameSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}
	@Override
	public String get() {
		Image image = resolver.context.getModel().getImage();
		// A model without an image yields null instead of throwing, so callers must handle a
		// missing name.
		return image == null ? null : image.getName();
	}
	
}
