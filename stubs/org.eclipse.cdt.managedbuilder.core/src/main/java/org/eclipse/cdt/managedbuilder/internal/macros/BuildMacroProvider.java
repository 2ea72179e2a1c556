/*
 * Part of the stand-in for CDT's managed build (CDT is not served): resolves ${Name} macros in build
 * settings: the tool chain's macro supplier, then ProjName, ProjDirPath, ConfigName, WorkspaceDirPath,
 * workspace_loc[:path], then the configuration's build environment.
 */
package org.eclipse.cdt.managedbuilder.internal.macros;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;

public class BuildMacroProvider implements IBuildMacroProvider {
	private static final BuildMacroProvider INSTANCE = new BuildMacroProvider(true);
	private static final BuildMacroProvider BELOW_SUPPLIERS = new BuildMacroProvider(false);
	private final boolean withSupplier;

	private BuildMacroProvider(boolean withSupplier) {
		this.withSupplier = withSupplier;
	}
	private static final Pattern MACRO = Pattern.compile("\\$\\{([^}]+)\\}"); //$NON-NLS-1$

	public static BuildMacroProvider getDefault() {
		return INSTANCE;
	}

	/** The configuration a macro context stands for. */
	static IConfiguration configuration(int contextType, Object data) {
		Object o = data instanceof IOptionContextData ? ((IOptionContextData) data).getParent() : data;
		if (o instanceof IConfiguration)
			return (IConfiguration) o;
		if (o instanceof IResourceInfo)
			return ((IResourceInfo) o).getParent();
		if (o instanceof ITool && ((ITool) o).getParentResourceInfo() != null)
			return ((ITool) o).getParentResourceInfo().getParent();
		if (o instanceof IToolChain)
			return ((IToolChain) o).getParent();
		return null;
	}

	/**
	 * contextType and includeParentContexts play no part beyond finding the configuration, unlike
	 * CDT, which looks macros up context by context and climbs to parent contexts when asked.
	 */
	@Override
	public IBuildMacro getMacro(String name, int contextType, Object contextData, boolean includeParentContexts) {
		IConfiguration cfg = configuration(contextType, contextData);
		IToolChain tc = cfg == null ? null : cfg.getToolChain();
		IConfigurationBuildMacroSupplier supplier = tc == null || !withSupplier ? null : tc.getBuildMacroSupplier();
		if (supplier != null) {
			IBuildMacro m = supplier.getMacro(name, cfg, BELOW_SUPPLIERS);
			if (m != null)
				return m;
		}
		String value = builtIn(name, cfg);
		return value == null ? null : new BuildMacro(name, IBuildMacro.VALUE_TEXT, value);
	}

	private static String builtIn(String name, IConfiguration cfg) {
		IResource owner = cfg == null ? null : cfg.getOwner();
		switch (name) {
		case "ProjName": //$NON-NLS-1$
			return owner == null ? null : owner.getProject().getName();
		case "ProjDirPath": //$NON-NLS-1$
			return owner == null ? null : owner.getProject().getLocation().toOSString();
		case "ConfigName": //$NON-NLS-1$
			return cfg == null ? null : cfg.getName();
		case "WorkspaceDirPath": //$NON-NLS-1$
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		case "workspace_loc": //$NON-NLS-1$
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		default:
			if (name.startsWith("workspace_loc:")) { //$NON-NLS-1$
				IResource r = ResourcesPlugin.getWorkspace().getRoot().findMember(name.substring(14));
				return r == null || r.getLocation() == null ? null : r.getLocation().toOSString();
			}
			IBuildEnvironmentVariable v = ManagedBuildManager.getEnvironmentVariableProvider().getVariable(name, cfg, false);
			return v == null ? null : v.getValue();
		}
	}

	/**
	 * listDelimiter is ignored and every macro is read as text, unlike CDT, which joins the values
	 * of text-list macros with it.
	 */
	@Override
	public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType, Object contextData)
			throws BuildMacroException {
		if (value == null)
			return null;
		String result = value;
		for (int depth = 0; depth < 10 && result.contains("${"); depth++) { //$NON-NLS-1$
			Matcher m = MACRO.matcher(result);
			StringBuffer out = new StringBuffer();
			while (m.find()) {
				IBuildMacro macro = getMacro(m.group(1), contextType, contextData, true);
				String v = macro == null ? nonexistentMacrosValue : macro.getStringValue();
				m.appendReplacement(out, Matcher.quoteReplacement(v == null ? "" : v)); //$NON-NLS-1$
			}
			m.appendTail(out);
			if (out.toString().equals(result))
				break;
			result = out.toString();
		}
		return result;
	}

	/**
	 * Same as resolveValue in this stub, unlike CDT, which writes environment-variable macros as
	 * make references instead of expanding them.
	 */
	@Override
	public String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter, int contextType, Object contextData)
			throws BuildMacroException {
		return resolveValue(value, nonexistentMacrosValue, listDelimiter, contextType, contextData);
	}

}
