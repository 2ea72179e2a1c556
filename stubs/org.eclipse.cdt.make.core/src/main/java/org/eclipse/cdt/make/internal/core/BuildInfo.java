/*
 * Part of the stand-in for CDT's make core (CDT is not served): make builder / make target settings
 * as string attributes, kept in a build command's arguments, in preferences or in a target's store.
 */
package org.eclipse.cdt.make.internal.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Preferences;

public class BuildInfo implements IMakeBuilderInfo {
	private static final String STOP_ON_ERROR = ARGS_PREFIX + ".stopOnError"; //$NON-NLS-1$
	private static final String USE_DEFAULT_CMD = ARGS_PREFIX + ".useDefaultBuildCmd"; //$NON-NLS-1$
	private static final String ERROR_PARSERS = ARGS_PREFIX + ".errorParsers"; //$NON-NLS-1$
	private static final String ENVIRONMENT = ARGS_PREFIX + ".environment"; //$NON-NLS-1$
	private static final String APPEND_ENVIRONMENT = ARGS_PREFIX + ".append_environment"; //$NON-NLS-1$
	private static final String ENABLE_AUTO = ARGS_PREFIX + ".enableAutoBuild"; //$NON-NLS-1$
	private static final String ENABLE_INCREMENTAL = ARGS_PREFIX + ".enableIncrementalBuild"; //$NON-NLS-1$
	private static final String ENABLE_FULL = ARGS_PREFIX + ".enableFullBuild"; //$NON-NLS-1$
	private static final String ENABLE_CLEAN = ARGS_PREFIX + ".enableCleanBuild"; //$NON-NLS-1$

	protected final Map<String, String> args;
	private final IProject project;
	private final String builderID;
	private final Preferences prefs;

	public BuildInfo(Map<String, String> args, IProject project, String builderID, Preferences prefs) {
		this.args = args == null ? new HashMap<>() : args;
		this.project = project;
		this.builderID = builderID;
		this.prefs = prefs;
	}

	public static BuildInfo forProject(IProject project, String builderID) throws CoreException {
		for (ICommand c : project.getDescription().getBuildSpec())
			if (c.getBuilderName().equals(builderID))
				return new BuildInfo(new LinkedHashMap<>(c.getArguments()), project, builderID, null);
		return new BuildInfo(new LinkedHashMap<>(), project, builderID, null);
	}

	public static BuildInfo forPreferences(Preferences prefs, String builderID, boolean useDefaults) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String key : useDefaults ? prefs.defaultPropertyNames() : prefs.propertyNames())
			map.put(key, useDefaults ? prefs.getDefaultString(key) : prefs.getString(key));
		return new BuildInfo(map, null, builderID, prefs);
	}

	/** Stores the attributes where they came from. */
	protected void save() throws CoreException {
		if (project != null) {
			IProjectDescription des = project.getDescription();
			ICommand[] spec = des.getBuildSpec();
			for (ICommand c : spec) {
				if (c.getBuilderName().equals(builderID)) {
					c.setArguments(args);
					des.setBuildSpec(spec);
					project.setDescription(des, null);
					return;
				}
			}
		} else if (prefs != null) {
			args.forEach(prefs::setValue);
		}
	}

	@Override
	public void setBuildAttribute(String name, String value) throws CoreException {
		if (value == null)
			args.remove(name);
		else
			args.put(name, value);
		save();
	}

	@Override
	public String getBuildAttribute(String name, String defaultValue) {
		String v = args.get(name);
		return v == null ? defaultValue : v;
	}

	private boolean flag(String key, boolean def) {
		return Boolean.parseBoolean(getBuildAttribute(key, Boolean.toString(def)));
	}

	@Override
	public IPath getBuildLocation() {
		return new Path(getBuildAttribute(BUILD_LOCATION, "")); //$NON-NLS-1$
	}

	@Override
	public IPath getBuildCommand() {
		return new Path(isDefaultBuildCmd() ? "make" : getBuildAttribute(BUILD_COMMAND, "make")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getBuildArguments() {
		return getBuildAttribute(BUILD_ARGUMENTS, ""); //$NON-NLS-1$
	}

	@Override
	public boolean isStopOnError() {
		return flag(STOP_ON_ERROR, false);
	}

	@Override
	public void setStopOnError(boolean on) throws CoreException {
		setBuildAttribute(STOP_ON_ERROR, Boolean.toString(on));
	}

	@Override
	public boolean isDefaultBuildCmd() {
		return args.get(BUILD_COMMAND) == null || flag(USE_DEFAULT_CMD, false);
	}

	@Override
	public void setUseDefaultBuildCmd(boolean on) throws CoreException {
		setBuildAttribute(USE_DEFAULT_CMD, Boolean.toString(on));
	}

	@Override
	public String[] getErrorParsers() {
		// None set: every contributed parser, like the other defaults of a builder.
		String s = getBuildAttribute(ERROR_PARSERS, ""); //$NON-NLS-1$
		return s.isEmpty() ? CCorePlugin.getDefault().getAllErrorParsersIDs() : s.split(";"); //$NON-NLS-1$
	}

	@Override
	public void setErrorParsers(String[] parsers) throws CoreException {
		setBuildAttribute(ERROR_PARSERS, String.join(";", Arrays.asList(parsers))); //$NON-NLS-1$
	}

	@Override
	public Map<String, String> getExpandedEnvironment() {
		Map<String, String> env = new LinkedHashMap<>();
		String s = getBuildAttribute(ENVIRONMENT, ""); //$NON-NLS-1$
		for (String kv : s.split("\n")) { //$NON-NLS-1$
			int eq = kv.indexOf('=');
			if (eq > 0)
				env.put(kv.substring(0, eq), kv.substring(eq + 1));
		}
		return env;
	}

	@Override
	public void setEnvironment(Map<String, String> env) throws CoreException {
		StringBuilder b = new StringBuilder();
		env.forEach((k, v) -> b.append(k).append('=').append(v).append('\n'));
		setBuildAttribute(ENVIRONMENT, b.toString());
	}

	@Override
	public boolean appendEnvironment() {
		return flag(APPEND_ENVIRONMENT, true);
	}

	@Override
	public void setAppendEnvironment(boolean append) throws CoreException {
		setBuildAttribute(APPEND_ENVIRONMENT, Boolean.toString(append));
	}

	@Override
	public boolean isAutoBuildEnable() {
		return flag(ENABLE_AUTO, false);
	}

	@Override
	public void setAutoBuildEnable(boolean enabled) throws CoreException {
		setBuildAttribute(ENABLE_AUTO, Boolean.toString(enabled));
	}

	@Override
	public String getAutoBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_AUTO, "all"); //$NON-NLS-1$
	}

	@Override
	public boolean isIncrementalBuildEnabled() {
		return flag(ENABLE_INCREMENTAL, true);
	}

	@Override
	public void setIncrementalBuildEnable(boolean enabled) throws CoreException {
		setBuildAttribute(ENABLE_INCREMENTAL, Boolean.toString(enabled));
	}

	@Override
	public String getIncrementalBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_INCREMENTAL, "all"); //$NON-NLS-1$
	}

	@Override
	public boolean isFullBuildEnabled() {
		return flag(ENABLE_FULL, true);
	}

	@Override
	public void setFullBuildEnable(boolean enabled) throws CoreException {
		setBuildAttribute(ENABLE_FULL, Boolean.toString(enabled));
	}

	@Override
	public String getFullBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_FULL, getCleanBuildTarget() + " " + getIncrementalBuildTarget()); //$NON-NLS-1$
	}

	@Override
	public boolean isCleanBuildEnabled() {
		return flag(ENABLE_CLEAN, true);
	}

	@Override
	public String getCleanBuildTarget() {
		return getBuildAttribute(BUILD_TARGET_CLEAN, "clean"); //$NON-NLS-1$
	}
}
