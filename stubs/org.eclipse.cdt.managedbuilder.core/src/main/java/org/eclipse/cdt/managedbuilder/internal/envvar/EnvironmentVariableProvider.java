/*
 * Part of the stand-in for CDT's managed build (CDT is not served): the build environment of a
 * configuration: this process's environment, then the user's variables of the configuration, then
 * the tool chain's environment supplier (which sees the levels below it).
 */
package org.eclipse.cdt.managedbuilder.internal.envvar;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;

public class EnvironmentVariableProvider implements IEnvironmentVariableProvider {
	private static final EnvironmentVariableProvider FULL = new EnvironmentVariableProvider(true);
	private static final EnvironmentVariableProvider BELOW_SUPPLIERS = new EnvironmentVariableProvider(false);
	private final boolean withSupplier;

	private EnvironmentVariableProvider(boolean withSupplier) {
		this.withSupplier = withSupplier;
	}

	public static EnvironmentVariableProvider getDefault() {
		return FULL;
	}

	private static String combine(String old, IEnvironmentVariable v) {
		String d = v.getDelimiter() == null ? java.io.File.pathSeparator : v.getDelimiter();
		switch (v.getOperation()) {
		case IEnvironmentVariable.ENVVAR_REMOVE:
			return null;
		case IEnvironmentVariable.ENVVAR_APPEND:
			return old == null || old.isEmpty() ? v.getValue() : old + d + v.getValue();
		case IEnvironmentVariable.ENVVAR_PREPEND:
			return old == null || old.isEmpty() ? v.getValue() : v.getValue() + d + old;
		default:
			return v.getValue();
		}
	}

	private Map<String, String> environment(IConfiguration cfg) {
		Map<String, String> env = new LinkedHashMap<>(System.getenv());
		ICConfigurationDescription des = ManagedBuildManager.getDescriptionForConfiguration(cfg);
		if (des != null)
			for (IEnvironmentVariable v : CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment().getVariables(des))
				env.put(v.getName(), combine(env.get(v.getName()), v));
		IConfigurationEnvironmentVariableSupplier supplier = withSupplier && cfg != null ? cfg.getEnvironmentVariableSupplier() : null;
		if (supplier != null) {
			IBuildEnvironmentVariable[] vars = supplier.getVariables(cfg, BELOW_SUPPLIERS);
			if (vars != null)
				for (IBuildEnvironmentVariable v : vars)
					if (v != null)
						env.put(v.getName(), combine(env.get(v.getName()), v));
		}
		env.values().removeIf(java.util.Objects::isNull);
		return env;
	}

	/**
	 * resolveMacros is ignored here, so the value keeps any ${...} macros, unlike CDT, which
	 * resolves them when the flag is true; getVariables does honour it.
	 */
	@Override
	public IBuildEnvironmentVariable getVariable(String name, IConfiguration cfg, boolean resolveMacros) {
		IConfigurationEnvironmentVariableSupplier supplier = withSupplier && cfg != null ? cfg.getEnvironmentVariableSupplier() : null;
		Map<String, String> env = BELOW_SUPPLIERS.environment(cfg);
		String value = env.get(name);
		if (supplier != null) {
			IBuildEnvironmentVariable v = supplier.getVariable(name, cfg, BELOW_SUPPLIERS);
			if (v != null)
				value = combine(value, v);
		}
		return value == null ? null : new BuildEnvironmentVariable(name, value);
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(IConfiguration cfg, boolean resolveMacros) {
		return environment(cfg).entrySet().stream().map(e -> new BuildEnvironmentVariable(e.getKey(), resolveMacros ? resolve(e.getValue(), cfg) : e.getValue()))
				.toArray(IBuildEnvironmentVariable[]::new);
	}

	/** A value with the build macros in it (${NAME}) resolved. */
	private static String resolve(String value, IConfiguration cfg) {
		try {
			return cfg == null || !value.contains("${") ? value //$NON-NLS-1$
					: ManagedBuildManager.getBuildMacroProvider().resolveValue(value, "", " ", IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (BuildMacroException e) {
			return value;
		}
	}
}
