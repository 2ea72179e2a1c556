/*
 * Classifies CDT build configurations by their buildType build property and maps each kind to make
 * variant names. The debug kind becomes "g", the release kind becomes "r", and any other kind uses
 * the configuration's name. The default kind expands to the variants of every other configuration
 * in the project. of(IConfiguration) accepts a configuration's declared kind only if ToolchainUtil
 * reports that same configuration for that kind, and otherwise returns NULL.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.utils.IEnumerator;

import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;
import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperty;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

//TODO: rationalize configuration kinds
public enum ConfigurationKind implements IEnumerator<ConfigurationKind> {
	@NullValue
	NULL("null", "<none>"),
	DEFAULT("com.alrarix.tools.ide.qde.managedbuilder.core.buildType.default", "Default"),
	DEBUG("org.eclipse.cdt.build.core.buildType.debug", "Debug"),
	RELEASE("org.eclipse.cdt.build.core.buildType.release", "Release");

	private static final String CONFIG_KIND_PROPERTY = "org.eclipse.cdt.build.core.buildType";

	ConfigurationKind(String key, String displayName) {
		this.key = key;
		this.displayName = displayName;
	}

	public String key() {
		return this.key;
	}

	public String displayName() {
		return this.displayName;
	}

	@Override
	public boolean isNull() {
		return this == NULL;
	}

	@Override
	public ConfigurationKind[] otherValues() {
		return IEnumerator.Util.otherValues(this);
	}

	/**
	 * NULL falls into the default branch and uses the configuration's own name; DEFAULT asks the
	 * owning project for the variants of its configurations.
	 */
	public Iterable<String> getVariants(IConfiguration config) {
		Iterable<String> result;
		switch (this) {
		case DEFAULT:
			result = getVariants(config.getOwner().getProject());
			break;
		case DEBUG:
			result = Collections.singleton("g");
			break;
		case RELEASE:
			result = Collections.singleton("r");
			break;
		default:
			result = Collections.singleton(config.getName());
			break;
		}

		return result;
	}

	public static ConfigurationKind forKey(String key) {
		return IEnumerator.Util.valueForKey(ConfigurationKind.class, key);
	}

	public static ConfigurationKind of(IConfiguration config) {
		// Objects.equal compares ids in a null-safe way, so a kind for which ToolchainUtil finds
		// no configuration also yields NULL.
		ConfigurationKind result = of(config.getBuildProperties());
		IConfiguration realConfigOfThisKind = ToolchainUtil.getConfiguration(config, result);
		String realConfigID = (realConfigOfThisKind == null) ? null : realConfigOfThisKind.getId();
		if (!Objects.equal(config.getId(), realConfigID)) {
			// this is some other configuration that lies about its build type; we should not consider it
			result = NULL;
		}
		return result;
	}

	static ConfigurationKind of(IBuildProperties props) {
		IBuildProperty prop = props.getProperty(ConfigurationKind.CONFIG_KIND_PROPERTY);
		// A configuration with no buildType property is NULL; otherwise the property value's id is
		// looked up as a key.
		return (prop == null) ? NULL : forKey(prop.getValue().getId());
	}

	/**
	 * Collects one variant per project configuration in list order and skips DEFAULT ones, so
	 * Debug, Release and a custom "Profile" give ["g", "r", "Profile"].
	 */
	private static Iterable<String> getVariants(IProject project) {
		List<IConfiguration> configs = MBSMetadataUtil.getConfigurations(project);
		List<String> result = Lists.newArrayListWithCapacity(configs.size());
		for (IConfiguration next : configs) {
			// Uses the checked of(IConfiguration), so a configuration whose build type is rejected
			// there contributes its name rather than "g" or "r".
			switch (of(next)) {
			case DEFAULT:
				break; // skip it
			case DEBUG:
				result.add("g");
				break;
			case RELEASE:
				result.add("r");
				break;
			default:
				result.add(next.getName());
				break;
			}
		}

		return result;
	}

	private final String key;
	private final String displayName;
}
