/*
 * Part of the stand-in for CDT's managed build model (CDT is not served): a group of options.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Registers itself by id on construction and finds its owner category through its holder.
 */
public class OptionCategory extends BuildObject implements IOptionCategory {
	private final HoldsOptions holder;

	public OptionCategory(HoldsOptions holder, IManagedConfigElement element) {
		super(element);
		this.holder = holder;
		ManagedBuildManager.getExtensionOptionCategoryMap().put(getId(), this);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return null;
	}

	@Override
	public IOptionCategory getOwner() {
		String owner = attr("owner"); //$NON-NLS-1$
		return owner == null ? null : holder.findCategory(owner);
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return holder;
	}
}
