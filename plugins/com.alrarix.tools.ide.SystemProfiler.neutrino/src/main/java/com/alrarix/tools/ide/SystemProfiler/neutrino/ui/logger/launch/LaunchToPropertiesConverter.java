/*
 * Static helpers that copy a launch configuration into a LoggerProperties object: target
 * connection details, generated local output paths, and the trace settings stored by
 * KernelTraceSettingsTab. Most properties are written by trying setPropertyData first and, if it
 * throws, creating them with addProperty, so the same props object can be filled more than once. A
 * failed configuration read or lookup makes a method return early, leaving any properties it
 * already set in place.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.ui.logging.CommonLoggingMainTab;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerProperties;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchToPropertiesConverter {
	
	
	/**
	 * Sets nothing unless the configured target name is read, a connection with that name exists
	 * and its project is found in the workspace root. Only then are the name, hostname (default
	 * "") and port (default 8000) copied.
	 */
	public static void fillLoggerPropertiesWithTarget(LoggerProperties props, ILaunchConfiguration configuration){
		
		String targetName = "";
		try{
			targetName = configuration.getAttribute(CommonLoggingMainTab.ATTR_TARGET_NAME, "");									
		}catch (Exception e){
			return;
		}
		
		ITargetConnection target_conn = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		if (target_conn == null){
			return;
		}
		ITargetConfiguration target_config = target_conn.getTargetConfiguration();
		String target_project = target_config.getAttribute(IQconnTargetConfigurationConstants.PROJECT_NAME, null);		
		
		IProject current_project = (IProject)NeutrinoPlugin.getWorkspace().getRoot().findMember(target_project);
		if (current_project == null){
			return;
		}
		try{
			props.setPropertyData("Target Name", target_config.getName());
		}catch(Exception e)
		{
			props.addProperty("Target Name", target_config.getName(), true);
		}

		try{
			props.setPropertyData("Target Aias", target_config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, ""));
		}catch(Exception e){
			props.addProperty("Target Aias", target_config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, ""), true);
		}
		
		try{
			props.setPropertyData("Target Port", new Integer(target_config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000)));
		}catch(Exception e){
			props.addProperty("Target Port", new Integer(target_config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000)), true);
		}
		
	}
	
	
	
	/**
	 * Builds "<target>-trace-<yyMMdd-HHmmss>.kev" under the configured directory and a matching
	 * ".info" path. For example, target "board1" with directory "/tmp" gives
	 * "/tmp/board1-trace-<stamp>.kev" and "/tmp/board1-trace-<stamp>.info".
	 */
	public static void fillLoggerPropertiesWithLocalLogLocation(LoggerProperties props, ILaunchConfiguration configuration){
		
		String target_name = "";
		try{
			// The "emanon" fallback applies both when the attribute is absent and when reading it
			// fails.
			target_name = configuration.getAttribute(CommonLoggingMainTab.ATTR_TARGET_NAME, "emanon");										
		}catch (Exception e){
			target_name = "emanon";
		}
		SimpleDateFormat date_formatter = new SimpleDateFormat("yyMMdd-HHmmss");
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(target_name);
		buffer.append("-trace-");
		buffer.append(date_formatter.format(new Date(System.currentTimeMillis())));
		
		String local_path = "";
		try{
			local_path = configuration.getAttribute(CommonLoggingMainTab.ATTR_FILE_PATH, "/logfile.kev");									
		}catch (Exception e){
			return;
		}
		
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		try{
			// With reportUndefinedVariables set to true, an undefined variable throws, and the
			// method returns before any path property is set.
			local_path = manager.performStringSubstitution(local_path, true);
		}catch (Exception e){
			return;				
		}

		IPath path = new Path(local_path);
		if (!path.hasTrailingSeparator()){
			path = path.addTrailingSeparator();
		}

		// The configured path is treated as a directory, and the generated name becomes a new last
		// segment with the kev extension.
		path = path.append(buffer.toString()).addFileExtension("kev");
		
		try{
			props.setPropertyData("Log file local name", path.toOSString());
		}catch (Exception e){
			props.addProperty("Log file local name", path.toOSString(), true);
		}
		
		// Swaps only the extension, so the statistics file shares the trace file's timestamped
		// base name.
		IPath stat_path = path.removeFileExtension().addFileExtension("info");
		try{
			props.setPropertyData("Info file local name", stat_path.toOSString());
		}catch (Exception e){
			props.addProperty("Info file local name", stat_path.toOSString(), true);
		}
				
	}
	
	
	/**
	 * The whole body sits in one try, so the first failure, such as a non-numeric iteration count,
	 * skips every setting after it.
	 */
	public static void fillLoggerPropertiesWithLogSettings(LoggerProperties props, ILaunchConfiguration configuration){

		try{
			int index = configuration.getAttribute("Logging type", 1);
			try{
				props.setPropertyData("Logging type", index);
			}catch (Exception e){
				props.addProperty("Logging type", index, true);
			}				

			switch(index){
				case 0:
					// Integer.decode, unlike the tab's parseInt, honours "0x" hex and leading-zero
					// octal prefixes: "010" decodes to 8.
					int iteration = (Integer.decode(configuration.getAttribute("Number of iterations", Integer.toString(32))));
					try{
						props.setPropertyData("Number of iterations", iteration);
					}catch (Exception e){
						// A newly created property gets bounds: iterations 1..Integer.MAX_VALUE
						// here, a period of 0.1..1000.0 below, and 4..1024 for both buffer counts.
						props.addProperty("Number of iterations", new QInteger(iteration, 1, Integer.MAX_VALUE), true);
					}							
					break;
				case 1:
					double time = (Double.parseDouble(configuration.getAttribute("Period length", Double.toString(3))));
					try{
						props.setPropertyData("Period length", time);
					}catch (Exception e){
						props.addProperty("Period length", new QDouble(time, .1, 1000.0), true);
					}							
					break;
			}
							
			int file_mode = configuration.getAttribute("Log file mode", 1);	
			props.addProperty("Log file mode", file_mode, false);
			
			String value = configuration.getAttribute("Log file remote name", "/dev/shmem/logfile.kev"); //$NON-NLS-1$	
			try{
				props.setPropertyData("Log file remote name", value);
			}catch (Exception e){
				props.addProperty("Log file remote name", value, true);
			}
			
			int info_mode = configuration.getAttribute("Info file mode", 1);
			try{
				props.setPropertyData("Info file mode", info_mode);
			}catch (Exception e){
				props.addProperty("Info file mode", info_mode, true);
			}
	
			value = configuration.getAttribute("Info file remote name", "/dev/shmem/infofile.txt"); //$NON-NLS-1$	
			try{
				props.setPropertyData("Info file remote name", value);
			}catch (Exception e){
				props.addProperty("Info file remote name", value, true);
			}
							
			int num_kernel = configuration.getAttribute("Number of kernel buffers", 32);
			try{
				props.setPropertyData("Number of kernel buffers", num_kernel);
			}catch (Exception e){
				props.addProperty("Number of kernel buffers", new QInteger(num_kernel, 4, 1024), true);
			}
			
			int num_trace = configuration.getAttribute("Number of qconn buffers", 128);
			try{
				props.setPropertyData("Number of qconn buffers", num_trace);
			}catch (Exception e){
				props.addProperty("Number of qconn buffers", new QInteger(num_trace, 4, 1024), true);
			}
		}catch (Exception e){
			// General exception handler.  Nothing to do here.
		}
	}
	
}
