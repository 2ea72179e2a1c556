/*
 * Stand-in for CDT's GCCSpecsRunSIProvider (CDT is not served): runs the compiler on an empty specs
 * file ("gcc -E -P -v -dD specs.c" by default) and reads the built-in include search list and macro
 * definitions from its output into the collector.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class GCCSpecsRunSIProvider {
	protected IResource resource;
	protected String providerId;
	protected IScannerConfigBuilderInfo2 buildInfo;
	protected IScannerInfoCollector collector;
	protected IPath fCompileCommand;
	protected String[] fCompileArguments;

	/** Picks the command and its arguments; the specs file they name is made if missing. */
	protected boolean initialize() {
		String command = buildInfo == null ? null : buildInfo.getProviderRunCommand(providerId);
		fCompileCommand = new Path(command == null || command.isEmpty() ? "gcc" : command); //$NON-NLS-1$
		String args = buildInfo == null ? null : buildInfo.getProviderRunArguments(providerId);
		IPath specs = MakeCorePlugin.getWorkingDirectory().append("specs.c"); //$NON-NLS-1$
		if (args == null || args.isEmpty())
			args = "-E -P -v -dD ${plugin_state_location}/specs.c"; //$NON-NLS-1$
		args = args.replace("${plugin_state_location}", MakeCorePlugin.getWorkingDirectory().toOSString()); //$NON-NLS-1$
		fCompileArguments = args.trim().split("\\s+"); //$NON-NLS-1$
		try {
			for (String name : new String[] { "specs.c", "specs.cpp" }) { //$NON-NLS-1$ //$NON-NLS-2$
				File f = specs.removeLastSegments(1).append(name).toFile();
				if (!f.exists())
					Files.write(f.toPath(), new byte[0]);
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public boolean invokeProvider(IProgressMonitor monitor, IResource resource, InfoContext context, String providerId, IScannerConfigBuilderInfo2 buildInfo,
			IScannerInfoCollector collector, Properties env) {
		this.resource = resource;
		this.providerId = providerId;
		this.buildInfo = buildInfo;
		this.collector = collector;
		if (!initialize())
			return false;
		List<String> envList = new ArrayList<>();
		if (env != null)
			env.forEach((k, v) -> envList.add(k + "=" + v)); //$NON-NLS-1$
		CommandLauncher launcher = new CommandLauncher();
		if (launcher.execute(fCompileCommand, fCompileArguments, envList.isEmpty() ? null : envList.toArray(new String[0]),
				resource.getProject().getLocation()) == null)
			return false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		launcher.waitAndRead(out, out, monitor);
		List<String> includes = new ArrayList<>();
		List<String> symbols = new ArrayList<>();
		boolean inSearchList = false;
		// This stub parses the output itself by fixed line matching, where CDT passes it to the
		// profile's GCC specs console parser.
		for (String line : out.toString().split("\\r?\\n")) { //$NON-NLS-1$
			if (line.startsWith("#include ") && line.contains("search starts here")) //$NON-NLS-1$ //$NON-NLS-2$
				inSearchList = true;
			else if (line.startsWith("End of search list")) //$NON-NLS-1$
				inSearchList = false;
			else if (inSearchList && line.startsWith(" ")) //$NON-NLS-1$
				includes.add(line.trim().replace(" (framework directory)", "")); //$NON-NLS-1$ //$NON-NLS-2$
			else if (line.startsWith("#define ")) { //$NON-NLS-1$
				String def = line.substring(8).trim();
				int sp = def.indexOf(' ');
				symbols.add(sp < 0 ? def : def.substring(0, sp) + "=" + def.substring(sp + 1).trim()); //$NON-NLS-1$
			}
		}
		Map<ScannerInfoTypes, List<String>> result = new HashMap<>();
		result.put(ScannerInfoTypes.INCLUDE_PATHS, includes);
		result.put(ScannerInfoTypes.SYMBOL_DEFINITIONS, symbols);
		collector.contributeToScannerConfig(resource, result);
		return true;
	}
}
