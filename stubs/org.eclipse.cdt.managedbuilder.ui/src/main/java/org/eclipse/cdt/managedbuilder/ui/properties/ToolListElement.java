/*
 * Stand-in for CDT's ToolListElement (CDT is not served): an entry of the tool settings tree: a tool or tool chain, or one of its option categories.
 */
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;

public class ToolListElement {
	private final IHoldsOptions holder;
	private final IOptionCategory category;

	public ToolListElement(IHoldsOptions holder, IOptionCategory category) {
		this.holder = holder;
		this.category = category;
	}

	public IHoldsOptions getHoldOptions() {
		return holder;
	}

	public IOptionCategory getOptionCategory() {
		return category;
	}

	@Override
	public String toString() {
		return category != null ? category.getName() : holder.getName();
	}
}
