/*
 * Represents a shared library as a model element of type 13 that generates no children and filters
 * by its parent's filter plus its own name.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;

import java.util.Map;

public class MSharedLib extends MData implements IMSharedLib {

	public MSharedLib(String name, IMElement parent) {
		// 13 is the shared library element type
		super(name, 13, parent);
	}

	protected void generateInfos() {}
	
	protected synchronized Map getInternalFilter() {
		// The parent must be an MData, since its filter is read through that class.
		Map parentFilter = ((MData) getParent()).getInternalFilter();
		Map filter = super.getInternalFilter();
		if (parentFilter != null) {
			// Parent entries overwrite any entries with the same key in this element's own filter.
			filter.putAll(parentFilter);
		}

		String name = getName();
		if (name != null && name.length() > 0) {
			// Added last, the name overrides any event_source_name taken from the parent; a null
			// or empty name leaves the parent's value in place.
			filter.put("event_source_name", name); //$NON-NLS-1$
		}
		return filter;
	}
}
