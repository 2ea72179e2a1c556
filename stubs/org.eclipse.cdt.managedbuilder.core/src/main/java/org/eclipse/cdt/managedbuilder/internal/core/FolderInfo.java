/*
 * Part of the stand-in for CDT's managed build model (CDT is not served): the settings of a folder
 * of a configuration; the root folder (path "") holds the configuration's tool chain.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FolderInfo extends BuildObject implements IFolderInfo {
	private final Configuration parent;
	private ToolChain toolChain;

	FolderInfo(Configuration parent, IManagedConfigElement toolChainElement, String revision) {
		super(toolChainElement);
		this.parent = parent;
		attrs.put(ID, parent.getId() + "/"); //$NON-NLS-1$
		toolChain = new ToolChain(this, toolChainElement, revision);
	}

	FolderInfo(Configuration parent, ToolChain superClass, String toolChainId, String name) {
		super(null, parent.getId() + "/", name); //$NON-NLS-1$
		this.parent = parent;
		toolChain = superClass.isExtensionElement() ? new ToolChain(this, superClass, toolChainId, name) : new ToolChain(this, superClass);
	}

	FolderInfo(Configuration parent, ICStorageElement stored) {
		super(stored);
		this.parent = parent;
		for (ICStorageElement c : stored.getChildrenByName("toolChain")) //$NON-NLS-1$
			toolChain = new ToolChain(this, c);
	}

	/** The root folder of an older project's configuration, holding the tool chain stored in it. */
	FolderInfo(Configuration parent, ICStorageElement[] toolChains) {
		super(null, parent.getId() + "/", parent.getName()); //$NON-NLS-1$
		this.parent = parent;
		for (ICStorageElement c : toolChains)
			toolChain = new ToolChain(this, c);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return null;
	}

	@Override
	public void resolveReferences() {
		super.resolveReferences();
		if (toolChain != null)
			toolChain.resolveReferences();
	}

	@Override
	public IConfiguration getParent() {
		return parent;
	}

	@Override
	public IPath getPath() {
		String p = attr("resourcePath"); //$NON-NLS-1$
		return p == null ? Path.EMPTY : new Path(p);
	}

	@Override
	public int getKind() {
		return KIND_FOLDER;
	}

	@Override
	public IToolChain getToolChain() {
		return toolChain;
	}

	@Override
	public ITool[] getTools() {
		return toolChain == null ? new ITool[0] : toolChain.getTools();
	}

	/**
	 * The tools for the project's language (their natureFilter): a project of the C++ nature leaves
	 * out the tools for C alone ("cnature"), one of the C nature alone those for C++ ("ccnature").
	 */
	@Override
	public ITool[] getFilteredTools() {
		IResource owner = parent.getOwner();
		if (owner == null)
			return getTools();
		String other = CoreModel.hasCCNature(owner.getProject()) ? "cnature" : CoreModel.hasCNature(owner.getProject()) ? "ccnature" : null; //$NON-NLS-1$ //$NON-NLS-2$
		List<ITool> result = new ArrayList<>();
		for (ITool tool : getTools())
			if (other == null || !other.equals(((Tool) tool).attr("natureFilter"))) //$NON-NLS-1$
				result.add(tool);
		return result.toArray(new ITool[0]);
	}

	@Override
	public IToolChain changeToolChain(IToolChain newSuperClass, String id, String name) throws BuildException {
		if (newSuperClass == null)
			throw new BuildException("No tool chain"); //$NON-NLS-1$
		toolChain = new ToolChain(this, (ToolChain) newSuperClass, id != null ? id : ManagedBuildManager.calculateChildId(newSuperClass.getId(), null), name);
		parent.setRebuildState(true);
		return toolChain;
	}

	/**
	 * Unlike CDT, which leaves an option alone when the new value equals its current value, this
	 * stub always does three things: it takes the holder's own copy of the option, sets the value
	 * and marks the configuration for rebuild, even when the value does not change.
	 */
	private IOption set(IHoldsOptions holder, IOption option, Object value) throws BuildException {
		Option o = (Option) holder.getOptionToSet(option, false);
		o.setValue(value);
		parent.setRebuildState(true);
		return o;
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, boolean value) throws BuildException {
		return set(holder, option, Boolean.valueOf(value));
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String value) throws BuildException {
		return set(holder, option, value);
	}

	@Override
	public IOption setOption(IHoldsOptions holder, IOption option, String[] value) throws BuildException {
		return set(holder, option, value);
	}

	@Override
	public void serialize(ICStorageElement e) {
		super.serialize(e);
		if (toolChain != null)
			toolChain.serialize(e.createChild("toolChain")); //$NON-NLS-1$
	}
}
