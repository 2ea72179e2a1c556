/*
 * Stand-in for CDT's Tool (CDT is not served): a tool of a tool chain: its command, output prefix,
 * input/output types and options.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGeneratorType;

public class Tool extends HoldsOptions implements ITool {
	private ToolChain parent;
	private final List<IOType> types = new ArrayList<>();
	private Object dependencyCalculator;

	/** An extension tool made from a build definition (of a tool chain, or on its own). */
	public Tool(IToolChain parent, IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		this.parent = (ToolChain) parent;
		for (IManagedConfigElement c : element.getChildren("inputType")) //$NON-NLS-1$
			types.add(new IOType(this, c, false));
		for (IManagedConfigElement c : element.getChildren("outputType")) //$NON-NLS-1$
			types.add(new IOType(this, c, true));
		ManagedBuildManager.getExtensionToolMap().put(getId(), this);
	}

	/** A project tool derived from superClass. */
	public Tool(ToolChain parent, Tool superClass, String id, String name) {
		super(superClass, id, name);
		this.parent = parent;
	}

	/** A copy of another project tool (with its option values), for another tool chain. */
	Tool(ToolChain parent, Tool from) {
		super(from.superClass, ManagedBuildManager.calculateChildId(from.superClass != null ? from.superClass.getId() : from.getId(), null), null);
		this.parent = parent;
		copyOptions(from);
	}

	Tool(ToolChain parent, ICStorageElement stored) {
		super(stored);
		this.parent = parent;
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionToolMap().get(id);
	}

	@Override
	public ITool getSuperClass() {
		return (ITool) superClass;
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}

	@Override
	public IResourceInfo getParentResourceInfo() {
		return parent == null ? null : parent.getParentFolderInfo();
	}

	@Override
	public String getToolCommand() {
		return attr("command"); //$NON-NLS-1$
	}

	@Override
	public String getOutputPrefix() {
		String prefix = attr("outputPrefix"); //$NON-NLS-1$
		if (prefix == null)
			for (IOutputType t : getOutputTypes())
				if ((prefix = t.getOutputPrefix()) != null)
					break;
		return prefix == null ? "" : prefix; //$NON-NLS-1$
	}

	@Override
	public synchronized IManagedDependencyGeneratorType getDependencyGeneratorForExtension(String sourceExt) {
		if (dependencyCalculator == null) {
			Object o = createExtension("dependencyCalculator"); //$NON-NLS-1$
			dependencyCalculator = o == null ? Boolean.FALSE : o;
		}
		return dependencyCalculator instanceof IManagedDependencyGeneratorType ? (IManagedDependencyGeneratorType) dependencyCalculator : null;
	}

	private List<IOType> allTypes() {
		for (BuildObject o = this; o != null; o = o.superClass)
			if (o instanceof Tool && !((Tool) o).types.isEmpty())
				return ((Tool) o).types;
		return types;
	}

	@Override
	public IInputType[] getInputTypes() {
		List<IInputType> out = new ArrayList<>();
		for (IOType t : allTypes())
			if (!t.output)
				out.add(t);
		return out.toArray(new IInputType[0]);
	}

	@Override
	public IOutputType[] getOutputTypes() {
		List<IOutputType> out = new ArrayList<>();
		for (IOType t : allTypes())
			if (t.output)
				out.add(t);
		return out.toArray(new IOutputType[0]);
	}

	/** An input or output type of a tool. */
	static class IOType extends BuildObject implements IInputType, IOutputType {
		private final Tool tool;
		final boolean output;

		IOType(Tool tool, IManagedConfigElement element, boolean output) {
			super(element);
			this.tool = tool;
			this.output = output;
		}

		/**
		 * Input and output types never get a superclass in this stub, unlike CDT, where they can
		 * name one through a superClass attribute.
		 */
		@Override
		protected BuildObject findSuperClass(String id) {
			return null;
		}

		@Override
		public ITool getParent() {
			return tool;
		}

		@Override
		public String getOutputPrefix() {
			return attr("outputPrefix"); //$NON-NLS-1$
		}
	}
}
