/*
 * Stand-in for CDT's MIPlugin (CDT is not served): the gdb/MI plug-in: starts gdb sessions (gdb --interpreter=mi).
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;

public class MIPlugin extends Plugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.mi.core"; //$NON-NLS-1$
	private static final long TIMEOUT = 10000;
	private static MIPlugin plugin;

	public MIPlugin() {
		plugin = this;
	}

	public static MIPlugin getDefault() {
		// This stub makes a plug-in when none was constructed, so it never returns null here,
		// unlike CDT, which returns only the instance set by the constructor.
		if (plugin == null)
			plugin = new MIPlugin();
		return plugin;
	}

	public static String getResourceString(String key) {
		try {
			return ResourceBundle.getBundle("org.eclipse.cdt.debug.mi.core.MIPluginResources").getString(key); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	private MISession start(String gdb, String miVersion, File program, File cwd, String gdbinit, int type, String... extra) throws MIException {
		List<String> cmd = new ArrayList<>();
		cmd.add(gdb == null || gdb.isEmpty() ? "gdb" : gdb); //$NON-NLS-1$
		cmd.add("-q"); //$NON-NLS-1$
		cmd.add("-nw"); //$NON-NLS-1$
		if (gdbinit != null && !gdbinit.isEmpty() && new File(gdbinit).exists()) {
			cmd.add("-x"); //$NON-NLS-1$
			cmd.add(gdbinit);
		} else {
			cmd.add("-nx"); //$NON-NLS-1$
		}
		cmd.add("--interpreter=" + (miVersion == null || miVersion.isEmpty() ? "mi" : miVersion)); //$NON-NLS-1$ //$NON-NLS-2$
		if (program != null)
			cmd.add(program.getAbsolutePath());
		for (String e : extra)
			cmd.add(e);
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			if (cwd != null && cwd.isDirectory())
				pb.directory(cwd);
			pb.redirectErrorStream(true);
			return new MISession(pb.start(), new CommandFactory(miVersion), type, TIMEOUT);
		} catch (IOException e) {
			throw new MIException(MessageFormat.format("Cannot start {0}: {1}", cmd.get(0), e.getMessage())); //$NON-NLS-1$
		}
	}

	private static void post(MISession s, MICommand c) throws MIException {
		s.postCommand(c);
		c.getMIInfo();
	}

	/** A session on a program (or, without one, an empty gdb). */
	public Session createCSession(String gdb, String miVersion, File program, File cwd, String gdbinit, IProgressMonitor monitor) throws IOException, MIException {
		return new Session(start(gdb, miVersion, program, cwd, gdbinit, MISession.PROGRAM));
	}

	/** A session attached to a process, on the target that targetParams select (if any). */
	public Session createCSession(String gdb, String miVersion, File program, int pid, String[] targetParams, File cwd, String gdbinit,
			IProgressMonitor monitor) throws IOException, MIException {
		MISession s = start(gdb, miVersion, program, cwd, gdbinit, MISession.ATTACH);
		if (targetParams != null && targetParams.length > 0)
			post(s, s.getCommandFactory().createMITargetSelect(targetParams));
		if (pid > 0) {
			post(s, s.getCommandFactory().createCLITargetAttach(pid));
			s.getMIInferior().setInferiorPID(pid);
			s.getMIInferior().setConnected();
		}
		return new Session(s);
	}

	/** A session on a core file. */
	public Session createCSession(String gdb, String miVersion, File program, File core, File cwd, String gdbinit, IProgressMonitor monitor)
			throws IOException, MIException {
		MISession s = start(gdb, miVersion, program, cwd, gdbinit, MISession.CORE);
		post(s, new CLICommand("core-file " + core.getAbsolutePath())); //$NON-NLS-1$
		return new Session(s);
	}
}
