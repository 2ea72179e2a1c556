package com.alrarix.tools.ide.systembuilder.core.util;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Supplier;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.core.util.PathUtil.VariableResolver;
import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.utils.target.TargetCPU;

import java.util.Set;

/**
 * Supplies the CPU variants of the resolver's IFS image, joined into one dash-separated string, or
 * null when there is no image.
 */
class VariantSupplier implements Supplier<String> {

	final VariableResolver resolver;

	VariantSupplier(VariableResolver resolver) {
		this.resolver = resolver;
	}

	public String get() {
		String result = null;
		IFSImage image = resolver.getIFSImage();
		if(image != null) {
			// Only CPUVariant entries are kept; Sets.filter returns a filtered view of the
			// variants set, not a copy.
			Set<IVariant> variant = Sets.filter(image.getCpu().variants(), Predicates.instanceOf(TargetCPU.CPUVariant.class));
			// An empty set yields null rather than an empty string, and two variants A and B give
			// "A-B" in the set's iteration order.
			if(!variant.isEmpty()) {
				result = Joiner.on("-").join(variant); //$NON-NLS-1$
			}
		}
		return result;
	}
}
