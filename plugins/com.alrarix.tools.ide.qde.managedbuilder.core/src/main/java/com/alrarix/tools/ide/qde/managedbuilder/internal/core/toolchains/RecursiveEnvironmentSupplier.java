/*
 * Supplies a configuration's build environment variables from its toolchain. getVariable matches a
 * requested name and takes its value from ToolchainUtil, from the provider's existing variable or
 * from the process environment. getVariables builds the list to publish by calling getVariable for
 * PATH, for per-target names made from each qualifying delegate's OS and CPU keys, and for
 * MAKEFLAGS and the host and target roots. Per-target names carry OS and CPU after a prefix, and
 * getVariable recovers them by splitting on underscores. Only constant fields exist, so no state
 * carries over between calls.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.GCCCapabilities;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.utils.EnvironmentReader;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvironmentVariable;
import org.eclipse.core.resources.IProject;

public class RecursiveEnvironmentSupplier implements
		IConfigurationEnvironmentVariableSupplier {
	private static final String ENV_TOOLCHAIN_PREFIX = "TOOLCHAIN_PREFIX_";
	private static final String ENV_DRIVER_SUFFIX = "DRIVER_SUFFIX_";
	private static final String ENV_INSTALL_ROOT = "INSTALL_ROOT_";
	private static final String ENV_USE_ROOT = "USE_ROOT_";

	private static final String ENV_PATH = "PATH";
	

	public RecursiveEnvironmentSupplier() {
	}

	public IBuildEnvironmentVariable getVariable(String variableName,
			IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		
		// Extension configurations have no owning project, so project stays null for them; it is
		// used only for the library path variable.
		IProject project = configuration.isExtensionElement() ? null : configuration.getOwner().getProject();
		IToolChain toolchain = ToolchainUtil.getToolchain(configuration);
		IBuildEnvironmentVariable result = null;
		// The provider's value is fetched before the name is matched, because the PATH branch
		// extends it and unmatched names fall back to it.
		IEnvironmentVariable envVar = provider.getVariable(variableName,
				configuration, false);

		if ("LINUX_TARGET".equals(variableName))
			result = new BuildEnvironmentVariable(variableName, ToolchainUtil.getLinuxTarget(toolchain));
		else if ("QNX_HOST".equals(variableName)) 
			result = new BuildEnvironmentVariable(variableName, ToolchainUtil.getQNXHost(toolchain));
		else if ("QNX_TARGET".equals(variableName)) 
			result = new BuildEnvironmentVariable(variableName, ToolchainUtil.getQNXTarget(toolchain));
		else if ("MAKEFLAGS".equals(variableName)) {
			// Provide the target's include directory to make
			String mkinclude = TargetOS.LINUX.isSupported() ? "-I${LINUX_TARGET}/usr/include" : "-I${QNX_TARGET}/usr/include"; 
			result = new BuildEnvironmentVariable(variableName, mkinclude);
		}
		else if (QNXIdePlugin.getLibPathEnvName().equals(variableName))
			result = new BuildEnvironmentVariable(variableName, QNXIdePlugin.getSpawnLibpathEnv(project));
		else if (variableName.startsWith(ENV_TOOLCHAIN_PREFIX)) {
			// For example, "TOOLCHAIN_PREFIX_linux_x86" splits into TOOLCHAIN, PREFIX, linux and
			// x86, so bits[2] is the OS and bits[3] the CPU; a name with another part count gives
			// a null result.
			String[] bits = variableName.split("_");
			if (bits.length == 4) {
				String os = bits[2].toLowerCase();
				String cpu = bits[3].toLowerCase();
				String prefix = ToolchainUtil.getToolPrefix(toolchain, os, cpu);
				if (prefix == null)
					// provide a blank so we have no risk of picking up user environment
					prefix = "";
				
				result = new BuildEnvironmentVariable(variableName, prefix);
			}
		}
		else if (variableName.startsWith(ENV_DRIVER_SUFFIX)) {
			String[] bits = variableName.split("_");
			if (bits.length == 4) {
				String os = bits[2].toLowerCase();
				String cpu = bits[3].toLowerCase();
				String suffix = ToolchainUtil.getDriverSuffix(toolchain, os, cpu);
				if (suffix == null) {
					// provide a blank so we have no risk of picking up user environment
					suffix = "";
				}
				
				result = new BuildEnvironmentVariable(variableName, suffix);
			}
		}
		else if (variableName.startsWith(ENV_USE_ROOT)
				|| variableName.startsWith(ENV_INSTALL_ROOT)) {
			String[] bits = variableName.split("_");
			if (bits.length == 4) {
				// Unlike the prefix and suffix branches, OS and CPU go to getSysroot in their
				// original case; USE_ROOT_ and INSTALL_ROOT_ names get the same sysroot value.
				String os = bits[2];
				String cpu = bits[3];
				String sysroot = ToolchainUtil.getSysroot(toolchain, os, cpu);
				if (sysroot == null) {
					// provide a blank so we have no risk of picking up user environment
					sysroot = "";
				}
				result = new BuildEnvironmentVariable(variableName, sysroot);
			}
		}
		else if (ENV_PATH.equals(variableName)) {
			// PATH starts from the provider's value, or from the process environment's PATH when
			// the provider has none, and ToolchainUtil then adds the toolchain's prefix to it.
			String currentPath = null;
			if (envVar != null) {
				currentPath = envVar.getValue();
			}
			else {
				currentPath = EnvironmentReader.get(ENV_PATH);
			}
		
			result = new BuildEnvironmentVariable(variableName, 
				ToolchainUtil.getPathWithPrefix(toolchain, currentPath));
		}
		else if (envVar != null)
			result = new BuildEnvironmentVariable(envVar);
		
		return result;
	}

	@Override
	public IBuildEnvironmentVariable[] getVariables(
			IConfiguration configuration, IEnvironmentVariableProvider provider) {
		IToolChain toolchain = ToolchainUtil.getToolchain(configuration);
		// Five is only a starting capacity; delegates can add up to four entries each.
		List<IBuildEnvironmentVariable> vars = new ArrayList<IBuildEnvironmentVariable>(5);

		// Core environment variable PATH is provided here
		vars.add(getVariable(ENV_PATH, configuration, provider));
		
		// per-target tool prefixes, sysroots and driver suffixes of non-QCC delegates
		for (IForeignToolchain delegate : ToolchainUtil.getDelegates(toolchain)) {
			// Per-target names are built as prefix + OS key + "_" + CPU key, the same pattern
			// getVariable splits back, and only for non-QCC delegates not targeting Neutrino.
			if (!delegate.isQCC() && delegate.getTargetOS() != TargetOS.NEUTRINO) {
				String os = delegate.getTargetOS().key();
				String cpu = delegate.getTargetCPU().key();
				if (!StringUtil.isBlank(delegate.getToolPrefix()))
					vars.add(getVariable(String.format("%s%s_%s", ENV_TOOLCHAIN_PREFIX, os, cpu), configuration, provider));
				// INSTALL_ROOT_ and USE_ROOT_ are both added only for GCC delegates whose
				// capabilities report a non-blank sysroot.
				if (delegate.getKind() == ToolchainKind.GCC && 
						!StringUtil.isBlank(GCCCapabilities.getInstance(delegate).getSysroot())) {			
					// GCC-specific sysroots
					vars.add(getVariable(String.format("%s%s_%s", ENV_INSTALL_ROOT, os, cpu), configuration, provider));
					vars.add(getVariable(String.format("%s%s_%s", ENV_USE_ROOT, os, cpu), configuration, provider));
				}
				if (!StringUtil.isBlank(delegate.getDriverSuffix())) {
					vars.add(getVariable(String.format("%s%s_%s", ENV_DRIVER_SUFFIX, os, cpu), configuration, provider));
				}
			}
		}
		
		// generic MAKEFLAGS
		vars.add(getVariable("MAKEFLAGS", configuration, provider));
		
		// some generic environment variables thrown in for good measure
		vars.add(getVariable("QNX_HOST", configuration, provider));
		vars.add(getVariable("QNX_TARGET", configuration, provider));
		vars.add(getVariable(QNXIdePlugin.getLibPathEnvName(), configuration, provider));
		// LINUX_TARGET is added only when Linux targets are supported, matching the MAKEFLAGS
		// choice between ${LINUX_TARGET} and ${QNX_TARGET} in getVariable.
		if (TargetOS.LINUX.isSupported())
			vars.add(getVariable("LINUX_TARGET", configuration, provider));
		
		// Entries can be null, for instance when an OS or CPU key contains an underscore and the
		// generated name no longer splits into four parts.
		return vars.toArray(new IBuildEnvironmentVariable[vars.size()]);
	}
}
