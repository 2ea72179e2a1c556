package com.alrarix.tools.ide.qde.managedbuilder.discovery;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCEnvironmentVariableSupplier;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Status;

/**
 * Static helpers for the collectors: they find the configuration that matches a scanner info
 * context and that configuration's compiler.
 */
public class QCCSIProviderServices {	
	/**
	 * Returns the <code>arguments</code> argument with the qcc <code>-V</code> option
	 * prepended.  Does nothing if the <code>-V</code> is already in
	 * <code>arguments</code>.
	 * @param arguments command line arguments. Must not be null.
	 * @param resource resource for which the argument will be created
	 * @param infoContext context for Scanner Info Collector
     * @return arguments with additional '-V' tool config argument
	 */
	static String[] prepareArguments(String[] arguments, IResource resource, InfoContext infoContext) {
	
		// check for the -V option
		for (int i = 0; i < arguments.length; i++) {
			// Any argument starting with "-V" counts, so a variant the caller already gave is left
			// as it is and never added twice.
			if (arguments[i].startsWith("-V")) //$NON-NLS-1$
				return arguments;
		}

		// the -V option is not found; inject it at the front of the arguments list
		String[] expandedArguments = new String[arguments.length + 1];
		// The copy starts at index 1 and leaves slot 0 for the -V argument, e.g. {"-E", "a.c"}
		// becomes {<-V arg>, "-E", "a.c"}.
		System.arraycopy(arguments, 0, expandedArguments, 1, arguments.length);
		
		// get the configuration argument
		if ((expandedArguments[0] = getPlatformArgument(resource, infoContext)) == null) {
			// On failure the error is logged and the unchanged input array is returned, so the
			// command still runs, without -V.
			Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", 
				"Error: either configuration is invalid, or no compiler informatin was found"));
			return arguments;
		}

		return expandedArguments;		
	}
	
	/**
	 * Returns the qcc <code>-V</code> platform argument for the first configuration
	 * of the resource's project that matches the given context.
	 * @param resource resource for which the argument will be created
	 * @param infoContext context for Scanner Info Collector
     * @return the '-V' tool config argument, or null when not found
	 */
	static String getPlatformArgument(IResource resource, InfoContext infoContext) {
		// Configurations are checked in the project's order, and the first match with compiler
		// info wins.
		IProject project = resource.getProject();
		ICProjectDescription projDesc = CoreModel.getDefault().getProjectDescription(project);
		ICConfigurationDescription[] configDescs = projDesc.getConfigurations();
		for (int i = 0; i < configDescs.length; ++i) {
			ICConfigurationDescription configDesc = configDescs[i];
			IConfiguration c = ManagedBuildManager.getConfigurationForDescription(configDesc);
			// check if the configuration context matches the specified context
			if (CfgInfoContext.fromInfoContext(c, infoContext) != null) { 
				ICompilerInfo infos[] = (ICompilerInfo[])null;
				// Projects without the C++ nature use the two-argument lookup with null; C++
				// projects use the one-argument form.
				if( !CoreModel.hasCCNature(project) )
					infos = QCCCompilerInfo.getCompilerInfo(c, null); 
				else 
					infos = QCCCompilerInfo.getCompilerInfo(c);
					
				// A matching configuration with no compiler info does not end the search; the loop
				// goes on to the next configuration.
				if( infos.length > 0 )
					return QCCEnvironmentVariableSupplier.getConfVariant(infos[0]);
			}
		}
		// Reached when no configuration matches or no match has compiler info.
		return null;
	}
	

	/**
	 * Returns a compiler information object for the given project and context
	 * @param resource resource for which the argument will be created
	 * @param context context for Scanner Info Collector
	 * @return compiler information object, or null when failed.
	 */
	static ICompilerInfo getCompilerInfo(IResource resource, InfoContext context) {
		// try to get a configuration which matches the information context
		IConfiguration config = null;

		ICProjectDescription projDesc = CoreModel.getDefault().getProjectDescription(resource.getProject());
		ICConfigurationDescription[] configDescs = projDesc.getConfigurations();
		for (int i = 0; i < configDescs.length; ++i) {
			ICConfigurationDescription configDesc = configDescs[i];
			IConfiguration c = ManagedBuildManager.getConfigurationForDescription(configDesc);
			// Unlike getPlatformArgument, this stops at the first matching configuration, even if
			// that configuration has no compiler info.
			if (CfgInfoContext.fromInfoContext(c, context) != null) { 
				config = c;
				break;
			}
		}
		if (config != null) {
			// get compiler information
			ICompilerInfo[] compilerDescriptors = QCCCompilerInfo.getCompilerInfo(config);
			if (compilerDescriptors != null) {
				// we usually have a single compiler; return it
				if (compilerDescriptors.length > 0) {
					// Only the first descriptor is used.
					return compilerDescriptors[0];
				}
			}
		}
		// return null if no compiler info is found for the configuration
		return null;
	}
}
