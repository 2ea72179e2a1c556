/*
 * Part of the stand-in for CDT's managed build model (CDT is not served): a build object with
 * options and option categories. A project object's options override its superclass's options.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {
	protected final List<Option> options = new ArrayList<>();
	protected final List<OptionCategory> categories = new ArrayList<>();

	protected HoldsOptions(IManagedConfigElement element) {
		super(element);
		for (IManagedConfigElement c : element.getChildren("optionCategory")) //$NON-NLS-1$
			categories.add(new OptionCategory(this, c));
		for (IManagedConfigElement c : element.getChildren("option")) //$NON-NLS-1$
			new Option(this, c);
	}

	protected HoldsOptions(BuildObject superClass, String id, String name) {
		super(superClass, id, name);
	}

	protected HoldsOptions(ICStorageElement stored) {
		super(stored);
		for (ICStorageElement c : stored.getChildrenByName("option")) //$NON-NLS-1$
			options.add(new Option(this, c));
	}

	/** Copies the project options of another holder (for a copied configuration). */
	protected void copyOptions(HoldsOptions from) {
		for (Option o : from.options)
			if (!o.isExtensionElement())
				options.add(new Option(this, o));
	}

	void addOption(Option option) {
		options.add(option);
	}

	@Override
	public void resolveReferences() {
		if (resolved)
			return;
		super.resolveReferences();
		for (Option o : options)
			o.resolveReferences();
	}

	private Option overriding(IOption inherited) {
		for (Option o : options)
			if (o.superClass == inherited)
				return o;
		return null;
	}

	@Override
	public IOption[] getOptions() {
		List<IOption> out = new ArrayList<>();
		if (superClass instanceof HoldsOptions) {
			for (IOption inherited : ((HoldsOptions) superClass).getOptions()) {
				Option own = overriding(inherited);
				out.add(own != null ? own : inherited);
			}
		}
		for (Option o : options)
			if (!out.contains(o))
				out.add(o);
		return out.toArray(new IOption[0]);
	}

	@Override
	public IOption getOptionById(String id) {
		for (IOption o : getOptions())
			if (o.getId().equals(id))
				return o;
		return null;
	}

	@Override
	public IOption getOptionBySuperClassId(String id) {
		for (IOption o : getOptions())
			for (IOption s = o; s != null; s = s.getSuperClass())
				if (id.equals(s.getId()))
					return o;
		return null;
	}

	/**
	 * adjustExtension is ignored in this stub. In CDT it decides whether the option to set is made
	 * as an extension option or as a project option.
	 */
	@Override
	public IOption getOptionToSet(IOption option, boolean adjustExtension) {
		if (options.contains(option) && (!option.isExtensionElement() || isExtension))
			return option;
		if (isExtension)
			return option;
		Option own = overriding(option);
		if (own == null) {
			own = new Option(this, (Option) option, ManagedBuildManager.calculateChildId(option.getId(), null), null);
			options.add(own);
		}
		return own;
	}

	@Override
	public void removeOption(IOption option) {
		options.remove(option);
	}

	@Override
	public IOptionCategory[] getChildCategories() {
		return categories.toArray(new IOptionCategory[0]);
	}

	IOptionCategory findCategory(String id) {
		for (BuildObject h = this; h instanceof HoldsOptions; h = h.superClass)
			for (OptionCategory c : ((HoldsOptions) h).categories)
				if (c.getId().equals(id))
					return c;
		return ManagedBuildManager.getExtensionOptionCategoryMap().get(id);
	}

	@Override
	public void serialize(ICStorageElement e) {
		super.serialize(e);
		for (Option o : options)
			if (!o.isExtensionElement())
				o.serialize(e.createChild("option")); //$NON-NLS-1$
	}
}
