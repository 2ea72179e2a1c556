/*
 * A resource node named by its file name that adds no children of its own and narrows its parent's
 * event filter by name.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMResource;

import java.util.Map;

public class MResource extends MData implements IMResource {

	public MResource(String name, IMElement parent) {
		super(name, 20, parent);
	}

	protected void generateInfos() {
	}

	protected synchronized Map getInternalFilter() {
		Map parentFilter = ((MData)getParent()).getInternalFilter();
		Map filter = super.getInternalFilter();
		if(parentFilter != null) {
			filter.putAll(parentFilter);
		}
		// An empty or null name leaves the parent's filter unnarrowed.
		String name = getName();
		if(name != null && name.length() > 0) {
			filter.put("event_resource", name); //$NON-NLS-1$
		}
		return filter;
	}
}
