/*
 * Stand-in for CDT's Builder (CDT is not served): the builder of a tool chain: build command and
 * arguments, build folder, targets, whether makefiles are generated and by which generator. Its
 * make settings are the builder's attributes.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class Builder extends HoldsOptions implements IBuilder {
	public static final String INTERNAL_BUILDER_ID = "org.eclipse.cdt.build.core.internal.builder"; //$NON-NLS-1$
	private static final Map<String, String> KEYS = new LinkedHashMap<>();
	static {
		KEYS.put(BUILD_COMMAND, "command"); //$NON-NLS-1$
		KEYS.put(BUILD_ARGUMENTS, "arguments"); //$NON-NLS-1$
		KEYS.put(BUILD_LOCATION, "buildPath"); //$NON-NLS-1$
		KEYS.put(BUILD_TARGET_AUTO, "autoBuildTarget"); //$NON-NLS-1$
		KEYS.put(BUILD_TARGET_INCREMENTAL, "incrementalBuildTarget"); //$NON-NLS-1$
		KEYS.put(BUILD_TARGET_CLEAN, "cleanBuildTarget"); //$NON-NLS-1$
		KEYS.put(BUILD_TARGET_FULL, "fullBuildTarget"); //$NON-NLS-1$
	}
	private ToolChain parent;

	public Builder(IToolChain parent, IManagedConfigElement element, String managedBuildRevision) {
		super(element);
		this.parent = (ToolChain) parent;
		ManagedBuildManager.getExtensionBuilderMap().put(getId(), this);
	}

	public Builder(ToolChain parent, Builder superClass, String id, String name) {
		super(superClass, id, name);
		this.parent = parent;
	}

	/** A copy of another project builder for another tool chain. */
	Builder(ToolChain parent, Builder from) {
		super(from.superClass, ManagedBuildManager.calculateChildId(from.superClass != null ? from.superClass.getId() : from.getId(), null), null);
		this.parent = parent;
		for (Map.Entry<String, String> e : from.attrs.entrySet())
			if (!e.getKey().equals(ID) && !e.getKey().equals(SUPERCLASS))
				attrs.put(e.getKey(), e.getValue());
		copyOptions(from);
	}

	Builder(ToolChain parent, ICStorageElement stored) {
		super(stored);
		this.parent = parent;
	}

	@Override
	protected BuildObject findSuperClass(String id) {
		return (BuildObject) ManagedBuildManager.getExtensionBuilderMap().get(id);
	}

	@Override
	public IBuilder getSuperClass() {
		return (IBuilder) superClass;
	}

	@Override
	public IToolChain getParent() {
		return parent;
	}

	private static String key(String name) {
		String k = KEYS.get(name);
		return k == null ? name : k;
	}

	@Override
	public void setBuildAttribute(String name, String value) {
		setAttr(key(name), value);
	}

	@Override
	public String getBuildAttribute(String name, String defaultValue) {
		String v = attr(key(name));
		return v == null ? defaultValue : v;
	}

	@Override
	public String getCommand() {
		return getBuildAttribute(BUILD_COMMAND, "make"); //$NON-NLS-1$
	}

	@Override
	public String getArguments() {
		return getBuildAttribute(BUILD_ARGUMENTS, ""); //$NON-NLS-1$
	}

	@Override
	public String getBuildPath() {
		return attr("buildPath"); //$NON-NLS-1$
	}

	@Override
	public void setBuildPath(String path) {
		setAttr("buildPath", path); //$NON-NLS-1$
	}

	@Override
	public IPath getBuildLocation() {
		String p = getBuildPath();
		return p == null ? Path.EMPTY : new Path(p);
	}

	@Override
	public IPath getBuildCommand() {
		return new Path(getCommand());
	}

	/** The arguments with the build macros of the configuration resolved. */
	@Override
	public String getBuildArguments() {
		IConfiguration cfg = parent == null ? null : parent.getParent();
		if (cfg == null)
			return getArguments();
		try {
			return ManagedBuildManager.getBuildMacroProvider().resolveValue(getArguments(), "", " ", //$NON-NLS-1$ //$NON-NLS-2$
					IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg);
		} catch (BuildMacroException e) {
			return getArguments();
		}
	}

	@Override
	public boolean isManagedBuildOn() {
		return flag("managedBuildOn", true); //$NON-NLS-1$
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		setAttr("managedBuildOn", Boolean.toString(on)); //$NON-NLS-1$
	}

	@Override
	public boolean isInternalBuilder() {
		for (BuildObject o = this; o != null; o = o.superClass)
			if (INTERNAL_BUILDER_ID.equals(o.getId()))
				return true;
		return false;
	}

	@Override
	public IManagedBuilderMakefileGenerator getBuildFileGenerator() {
		return (IManagedBuilderMakefileGenerator) createExtension("buildfileGenerator"); //$NON-NLS-1$
	}

	@Override
	public boolean isStopOnError() {
		return flag("stopOnErr", true); //$NON-NLS-1$
	}

	@Override
	public void setStopOnError(boolean on) {
		setAttr("stopOnErr", Boolean.toString(on)); //$NON-NLS-1$
	}

	@Override
	public boolean isDefaultBuildCmd() {
		return attr("command") == null; //$NON-NLS-1$
	}

	@Override
	public void setUseDefaultBuildCmd(boolean on) {
		if (on)
			setAttr("command", null); //$NON-NLS-1$
	}

	@Override
	public String[] getErrorParsers() {
		String v = attr("errorParsers"); //$NON-NLS-1$
		if (v == null && parent != null)
			v = parent.getErrorParserIds();
		return v == null || v.isEmpty() ? new String[0] : v.split(";"); //$NON-NLS-1$
	}

	@Override
	public void setErrorParsers(String[] parsers) {
		setAttr("errorParsers", String.join(";", Arrays.asList(parsers))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This stub always returns a new, empty map, unlike CDT's Builder, which returns the
	 * environment variables set on the builder with their macros expanded.
	 */
	@Override
	public Map<String, String> getExpandedEnvironment() {
		return new LinkedHashMap<>();
	}

	/**
	 * The map is ignored here, whereas CDT's Builder keeps it as the builder's environment, so
	 * what is passed never comes back from getExpandedEnvironment.
	 */
	@Override
	public void setEnvironment(Map<String, String> env) {
	}

	/**
	 * Always true in this stub, whatever setAppendEnvironment was given, where CDT's Builder
	 * returns the stored flag.
	 */
	@Override
	public boolean appendEnvironment() {
		return true;
	}

	@Override
	public void setAppendEnvironment(boolean append) {
	}

	@Override
	public boolean isAutoBuildEnable() {
		return flag("enableAutoBuild", false); //$NON-NLS-1$
	}

	@Override
	public void setAutoBuildEnable(boolean enabled) {
		setAttr("enableAutoBuild", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public String getAutoBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_AUTO, "all"); //$NON-NLS-1$
	}

	@Override
	public boolean isIncrementalBuildEnabled() {
		return flag("enableIncrementalBuild", true); //$NON-NLS-1$
	}

	@Override
	public void setIncrementalBuildEnable(boolean enabled) {
		setAttr("enableIncrementalBuild", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public String getIncrementalBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_INCREMENTAL, "all"); //$NON-NLS-1$
	}

	@Override
	public boolean isFullBuildEnabled() {
		return flag("enableFullBuild", true); //$NON-NLS-1$
	}

	@Override
	public void setFullBuildEnable(boolean enabled) {
		setAttr("enableFullBuild", Boolean.toString(enabled)); //$NON-NLS-1$
	}

	@Override
	public String getFullBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_FULL, "clean all"); //$NON-NLS-1$
	}

	@Override
	public boolean isCleanBuildEnabled() {
		return flag("enableCleanBuild", true); //$NON-NLS-1$
	}

	@Override
	public String getCleanBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_CLEAN, "clean"); //$NON-NLS-1$
	}
}
