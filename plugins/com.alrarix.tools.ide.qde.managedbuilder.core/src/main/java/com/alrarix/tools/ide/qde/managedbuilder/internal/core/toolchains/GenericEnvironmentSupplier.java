package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.alrarix.tools.ide.core.ISDKDescriptor;
import com.alrarix.tools.ide.utils.EnvironmentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.internal.envvar.BuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;

/**
 * Supplies CC, CXX, AS, AR and LD from the tool commands of the configuration's toolchain. PATH is
 * prefixed according to that toolchain; a QCC toolchain also gets the host tools (first on PATH),
 * QNX_HOST and QNX_TARGET of its project's SDK, as a make project's builder does.
 */
public class GenericEnvironmentSupplier implements IConfigurationEnvironmentVariableSupplier {

	private static final String ENV_CC = "CC"; //$NON-NLS-1$
	private static final String ENV_CXX = "CXX"; //$NON-NLS-1$
	private static final String ENV_AS = "AS"; //$NON-NLS-1$
	private static final String ENV_AR = "AR"; //$NON-NLS-1$
	private static final String ENV_LD = "LD"; //$NON-NLS-1$
	private static final String ENV_PATH = "PATH"; //$NON-NLS-1$
	private static final String ENV_QNX_HOST = "QNX_HOST"; //$NON-NLS-1$
	private static final String ENV_QNX_TARGET = "QNX_TARGET"; //$NON-NLS-1$
	
	/**
	 * Maps each variable name to the tool ID suffix that is looked up in the toolchain.
	 */
	private final Map<String, String> variableToTool = new HashMap<String, String>();

	public GenericEnvironmentSupplier() {
		variableToTool.put(ENV_CC, ".c.compiler"); //$NON-NLS-1$
		variableToTool.put(ENV_CXX, ".cpp.compiler"); //$NON-NLS-1$
		variableToTool.put(ENV_AS, ".assembler"); //$NON-NLS-1$
		variableToTool.put(ENV_AR, ".archiver"); //$NON-NLS-1$
		variableToTool.put(ENV_LD, ".linker"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier#getVariable(java.lang.String, org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	public IBuildEnvironmentVariable getVariable(
			String variableName,
			IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		IToolChain toolchain = ToolchainUtil.getToolchain(configuration);
		// the project's SDK (without a project, the IDE's current one); a foreign toolchain brings its own tools
		ISDKDescriptor sdk = ToolchainUtil.isForeignToolchain(toolchain) ? null
				: ISDKDescriptor.IRegistry.INSTANCE.getSDK(configuration.getOwner() == null ? null : configuration.getOwner().getProject());
		IBuildEnvironmentVariable result = null;
		IEnvironmentVariable envVar = provider.getVariable(variableName, configuration, false);
		
		// PATH always yields a variable, even when it is undefined both in the provider and in the
		// process environment.
		if (ENV_PATH.equals(variableName)) {
			// the template's value, or fall back to existing PATH
			String currentPath = null;
			if (envVar != null) {
				currentPath = envVar.getValue();
			} else {
				currentPath = EnvironmentReader.get(ENV_PATH);
			}
			String[] binPaths = sdk == null ? new String[0] : sdk.getBinPaths();
			for (int i = binPaths.length - 1; i >= 0; i--) {
				String binDir = sdk.getHostPath().append(binPaths[i]).toOSString();
				currentPath = currentPath == null ? binDir : binDir + File.pathSeparator + currentPath;
			}
			result = new BuildEnvironmentVariable(variableName, ToolchainUtil.getPathWithPrefix(toolchain, currentPath));
		} else if (sdk != null && (ENV_QNX_HOST.equals(variableName) || ENV_QNX_TARGET.equals(variableName))) {
			result = new BuildEnvironmentVariable(variableName, sdk.getRequiredQNXEnvironment().get(variableName));
		} else if (envVar != null) {
			result = new BuildEnvironmentVariable(envVar);
		} else { // retrieve tool command from toolchain
			// Names other than the five tool variables give null unless the provider defines them.
			String suffix = variableToTool.get(variableName);
			if (suffix != null) {
				ITool tool = ToolchainUtil.getTool(toolchain, suffix);
				if (tool != null) {
					result = new BuildEnvironmentVariable(variableName, tool.getToolCommand());
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier#getVariables(org.eclipse.cdt.managedbuilder.core.IConfiguration, org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider)
	 */
	@Override
	public IBuildEnvironmentVariable[] getVariables(
			IConfiguration configuration,
			IEnvironmentVariableProvider provider) {
		// Entries may be null when a tool variable is neither defined nor backed by a tool in the
		// toolchain.
		List<IBuildEnvironmentVariable> vars = new ArrayList<IBuildEnvironmentVariable>(5);
		
		vars.add(getVariable(ENV_CC, configuration, provider));
		vars.add(getVariable(ENV_CXX, configuration, provider));
		vars.add(getVariable(ENV_AS, configuration, provider));
		vars.add(getVariable(ENV_AR, configuration, provider));
		vars.add(getVariable(ENV_LD, configuration, provider));
		vars.add(getVariable(ENV_PATH, configuration, provider));
		vars.add(getVariable(ENV_QNX_HOST, configuration, provider));
		vars.add(getVariable(ENV_QNX_TARGET, configuration, provider));
		
		return vars.toArray(new IBuildEnvironmentVariable[vars.size()]);
	}
}
