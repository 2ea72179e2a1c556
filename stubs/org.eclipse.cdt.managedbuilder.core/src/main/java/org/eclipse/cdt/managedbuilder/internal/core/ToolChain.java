/*
 * Stand-in for CDT's ToolChain (CDT is not served): tools, builder, target platform and options of
 * a configuration. A project tool chain holds its own copies of its superclass's tools, builder and
 * target platform, so their settings can change per project.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public class ToolChain extends HoldsOptions implements IToolChain {
	private FolderInfo parent;
	private final List<Tool> tools = new ArrayList<>();
	private Builder builder;
	private TargetPlatform targetPlatform;
	private Object envSupplier;
	private Object macroSupplier;

	/** An extension tool chain made from a build definition (in a configuration, or on its own). */
	public ToolChain(IFolderInfo parent, IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		this.parent = (FolderInfo) parent;
		for (IManagedConfigElement c : element.getChildren("tool")) //$NON-NLS-1$
			tools.add(new Tool(this, c, managedBuildRevision));
		for (IManagedConfigElement c : element.getChildren("builder")) //$NON-NLS-1$
			builder = new Builder(this, c, managedBuildRevision);
		for (IManagedConfigElement c : element.getChildren("targetPlatform")) //$NON-NLS-1$
			targetPlatform = new TargetPlatform(this, c, managedBuildRevision);
		ManagedBuildManager.getExtensionToolChainMap().put(getId(), this);
	}

	/** A project tool chain derived from superClass, with copies of its tools and builder. */
	public ToolChain(FolderInfo parent, ToolChain superClass, String id, String name) {
		super(superClass, id, name);
		this.parent = parent;
		for (ITool t : superClass.getTools())
			tools.add(new Tool(this, (Tool) t, ManagedBuildManager.calculateChildId(t.getId(), null), null));
		Builder b = (Builder) superClass.getBuilder();
		if (b != null)
			builder = new Builder(this, b, ManagedBuildManager.calculateChildId(b.getId(), null), null);
		TargetPlatform tp = (TargetPlatform) superClass.getTargetPlatform();
		if (tp != null)
			targetPlatform = new TargetPlatform(this, tp, ManagedBuildManager.calculateChildId(tp.getId(), null), null);
	}

	/** A copy of another project tool chain (with its settings) for another configuration. */
	ToolChain(FolderInfo parent, ToolChain from) {
		super(from.superClass, ManagedBuildManager.calculateChildId(from.superClass != null ? from.superClass.getId() : from.getId(), null), from.getName());
		this.parent = parent;
		copyOptions(from);
		if (from.isExtension) {
			superClass = from;
			attrs.put(SUPERCLASS, from.getId());
			for (ITool t : from.getTools())
				tools.add(new Tool(this, (Tool) t, ManagedBuildManager.calculateChildId(t.getId(), null), null));
			if (from.getBuilder() != null)
				builder = new Builder(this, (Builder) from.getBuilder(), ManagedBuildManager.calculateChildId(from.getBuilder().getId(), null), null);
			return;
		}
		for (Tool t : from.tools)
			tools.add(new Tool(this, t));
		if (from.builder != null)
			builder = new Builder(this, from.builder);
		if (from.targetPlatform != null)
			targetPlatform = new TargetPlatform(this, (TargetPlatform) from.targetPlatform.superClass, ManagedBuildManager.calculateChildId(from.targetPlatform.getId(), null), null);
	}

	ToolChain(FolderInfo parent, ICStorageElement stored) {
		super(stored);
		this.parent = parent;
		for (ICStorageElement c : stored.getChildrenByName("tool")) //$NON-NLS-1$
			tools.add(new Tool(this, c));
		for (ICStorageElement c : stored.getChildrenByName("builder")) //$NON-NLS-1$
			builder = new Builder(this, c);
		for (ICStorageElement c : stored.getChildrenByName("targetPlatform")) //$NON-NLS-1$
			targetPlatform = new TargetPlatform(c);
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionToolChainMap().get(id);
	}

	@Override
	public void resolveReferences() {
		if (resolved)
			return;
		super.resolveReferences();
		for (Tool t : tools)
			t.resolveReferences();
		if (builder != null)
			builder.resolveReferences();
		if (targetPlatform != null)
			targetPlatform.resolveReferences();
	}

	@Override
	public IToolChain getSuperClass() {
		return (IToolChain) superClass;
	}

	@Override
	public IConfiguration getParent() {
		return parent == null ? null : parent.getParent();
	}

	@Override
	public IFolderInfo getParentFolderInfo() {
		return parent;
	}

	void setParentFolderInfo(FolderInfo parent) {
		this.parent = parent;
	}

	public List<Tool> getToolList() {
		return tools;
	}

	public void removeTool(Tool tool) {
		tools.remove(tool);
	}

	@Override
	public ITool[] getTools() {
		List<ITool> out = new ArrayList<>(tools);
		if (isExtension && superClass instanceof ToolChain) {
			for (ITool inherited : ((ToolChain) superClass).getTools()) {
				boolean overridden = false;
				for (Tool t : tools)
					overridden |= t.superClass == inherited;
				if (!overridden)
					out.add(inherited);
			}
		}
		return out.toArray(new ITool[0]);
	}

	@Override
	public ITool getTool(String id) {
		for (ITool t : getTools())
			if (t.getId().equals(id))
				return t;
		return null;
	}

	@Override
	public ITool[] getToolsBySuperClassId(String id) {
		List<ITool> out = new ArrayList<>();
		for (ITool t : getTools())
			for (ITool s = t; s != null; s = s.getSuperClass())
				if (id.equals(s.getId())) {
					out.add(t);
					break;
				}
		return out.toArray(new ITool[0]);
	}

	/** The tool(s) named by the targetTool attribute: the one that makes the artifact. */
	ITool getTargetTool() {
		String ids = attr("targetTool"); //$NON-NLS-1$
		if (ids != null)
			for (String id : Arrays.asList(ids.split(";"))) { //$NON-NLS-1$
				ITool[] found = getToolsBySuperClassId(id.trim());
				if (found.length > 0)
					return found[0];
			}
		return null;
	}

	@Override
	public IBuilder getBuilder() {
		if (builder != null)
			return builder;
		return superClass instanceof ToolChain ? ((ToolChain) superClass).getBuilder() : null;
	}

	@Override
	public ITargetPlatform getTargetPlatform() {
		if (targetPlatform != null)
			return targetPlatform;
		return superClass instanceof ToolChain ? ((ToolChain) superClass).getTargetPlatform() : null;
	}

	/**
	 * isExtensionElement is ignored, so the new target platform is never put in the extension map,
	 * unlike CDT, which registers extension elements there.
	 */
	public ITargetPlatform createTargetPlatform(ITargetPlatform superClass, String id, String name, boolean isExtensionElement) {
		targetPlatform = new TargetPlatform(this, (TargetPlatform) superClass, id, name);
		return targetPlatform;
	}

	/**
	 * As with the target platform, isExtensionElement is ignored and the builder is never
	 * registered as an extension element, unlike CDT.
	 */
	public IBuilder createBuilder(IBuilder superClass, String id, String name, boolean isExtensionElement) {
		builder = new Builder(this, (Builder) superClass, id, name);
		return builder;
	}

	Builder getOwnBuilder() {
		return builder;
	}

	@Override
	public String getErrorParserIds() {
		return attr("errorParsers"); //$NON-NLS-1$
	}

	@Override
	public synchronized IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier() {
		if (envSupplier == null) {
			Object o = createExtension("configurationEnvironmentSupplier"); //$NON-NLS-1$
			envSupplier = o == null ? Boolean.FALSE : o;
		}
		return envSupplier instanceof IConfigurationEnvironmentVariableSupplier ? (IConfigurationEnvironmentVariableSupplier) envSupplier : null;
	}

	@Override
	public synchronized IConfigurationBuildMacroSupplier getBuildMacroSupplier() {
		if (macroSupplier == null) {
			Object o = createExtension("configurationMacroSupplier"); //$NON-NLS-1$
			macroSupplier = o == null ? Boolean.FALSE : o;
		}
		return macroSupplier instanceof IConfigurationBuildMacroSupplier ? (IConfigurationBuildMacroSupplier) macroSupplier : null;
	}

	@Override
	public boolean isAbstract() {
		return Boolean.parseBoolean(ownAttr("isAbstract")); //$NON-NLS-1$
	}

	@Override
	public void serialize(ICStorageElement e) {
		super.serialize(e);
		for (Tool t : tools)
			t.serialize(e.createChild("tool")); //$NON-NLS-1$
		if (builder != null)
			builder.serialize(e.createChild("builder")); //$NON-NLS-1$
		if (targetPlatform != null)
			targetPlatform.serialize(e.createChild("targetPlatform")); //$NON-NLS-1$
	}
}
