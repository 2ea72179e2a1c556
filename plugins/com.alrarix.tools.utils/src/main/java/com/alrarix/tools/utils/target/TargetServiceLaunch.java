package com.alrarix.tools.utils.target;

import java.io.IOException;
import java.util.Properties;

/**
 * Used for launching/debugging objects on the target using the launcher service.
 */
public class TargetServiceLaunch extends TargetLine {
	private static final String LAUNCHER_SERVICE_NAME = "launcher";

	private String  command,
					args;
	private int 	flags,
					pid;
	private boolean held;

	/**
	 * This is 0x8000, which lies within the 16 bits that setFlags keeps.
	 */
	public static final int SPAWN_HOLD        = 0x0001 << 15;  /* Hold after starting */

	public TargetServiceLaunch(IQConnDescriptor qcd) throws IOException {
		super(qcd, LAUNCHER_SERVICE_NAME);
	}
	public TargetServiceLaunch(QConnSocket qcs) throws IOException {
		super(qcs, LAUNCHER_SERVICE_NAME);
	}

	/**
	 * The string is broken up into command and arguments, taking into account that it may or may not
	 * be enclosed in quotes.
	 */
	public void setCommand(String args) {
		int i = -1;
		String cmd;
		if(args.charAt(0) == '"') {
			args = args.substring(1);
			i = args.indexOf('"', 1);
			if(i != -1) args = args.substring(0, i) + args.substring(i + 1);
		}
		i = args.indexOf(' ', i);
		cmd = i == -1 ? args : args.substring(0, i);
		if((i = cmd.indexOf('"')) != -1) cmd = cmd.substring(0, i);
		if((i = cmd.lastIndexOf("/")) != -1 && cmd.length() > i)
			args =  args.substring(i + 1);
		setCommand(cmd, args);
	}

	public void setCommand(String args[]) {
		String cmd = args[0];
		int i = cmd.lastIndexOf("/");
		// argv[0] is cut to its last path part while the full path becomes the command.
		// {"/usr/bin/ls","-l"} gives command "/usr/bin/ls" and args "ls -l".
		if(i != -1 && cmd.length() > i)
			args[0] = cmd.substring(i + 1);
		setCommand(cmd, args);
		// Puts the caller's array back as it was.
		args[0] = cmd;
	}

	public void setCommand(String cmd, String args[]) {
		StringBuffer buff = new StringBuffer();
		for(int i=0; i<args.length; i++) {
			// An argument containing a space is wrapped in quotes, and any '"' inside it is
			// escaped with '\'. So a b becomes "a b", and x"y becomes x\"y.
			boolean space = args[i].indexOf(' ') != -1;
			if(space) buff.append('"');
			boolean quoted = args[i].indexOf("\"") != -1;
			if(quoted) buff.append(escapeQuotes(args[i]));
			else buff.append(args[i]);
			if(space) buff.append('"');
			buff.append(' ');
		};
		// trim drops the space added after the last argument.
		setCommand(cmd, buff.toString().trim());
	}

	private String escapeQuotes(String string) {
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<string.length(); i++) {
			char c;
			if((c = string.charAt(i)) == '"') buf.append('\\');
			buf.append(c);
		}
		return buf.toString();
	}

	public void setCommand(String cmd, String args) {
		int i = cmd.indexOf(" ");
		// A command containing a space is quoted as a whole so the target reads it as one word.
		command = i == -1 ? cmd : "\"" + cmd + "\"";
		this.args = args;
	}

	/**
	 * Start running a remote program image on the target using the same
	 * command-line syntax as the shell.
	 */
	public int startCommand(String args) throws IOException {
		setCommand(args);
		launch();
		return pid;
	}

	/**
	 * Start running a remote program image on the target using the same
	 * command-line syntax as the shell.
	 */
	public int startCommand(String cmd, String args) throws IOException {
		setCommand(cmd, args);
		launch();
		return pid;
	}

	/**
	 * Return the remote program image
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * Return the runtime arguments for the remote program image.
	 */
	public String getArguments() {
		return args;
	}

	/**
	 * Return pid associated with the launched command.
	 */
	public int getPid() {
		return pid;
	}

	public void setFlags(int flags) {
		// Only the low 16 bits are kept.
		this.flags = flags & 0xffff;
	}

	/**
	 * Return true if the process is currently running.
	 */
	public boolean isRunning() {
		// Reflects only the hold state, so it is also true before launch.
		return !held;
	}

	public void  launch() throws IOException {
		// A pid of 0 means not yet launched, so each instance launches at most one process.
		if(pid != 0) throw new QConnException(qcs, "process already launched");
		String cmd;
		if(flags != 0) {
			// Flags go out in hex, while the reply suffix is parsed as a decimal pid.
			cmd = "start/flags " + Integer.toHexString(flags) + " " + command + " " + args;
		} else {
			cmd = "start " + command + " " + args;
		}
		pid = Integer.parseInt(parseResponse(commandReply(cmd)));
		if((flags & SPAWN_HOLD) == SPAWN_HOLD) held = true;
	}

	/**
	 * Start running a remote program image.  If SPAWN_HOLD has been set you can
	 * call this to resume execution (eg after setting a breakpoint).
	 */
	public void start() throws IOException {
		if(pid == 0) throw new QConnException(qcs, "Process not launched");
		if(!held) throw new QConnException(qcs, "Process not stopped");
		parseResponse(commandReply("continue"));
		held = false;
	}

	/**
	 * Return the current environment variables.
	 */
	public Properties getEnvars() throws IOException {
		String s;
		int idx;
		Properties properties;
		// The environment can only be read before launch.
		if(pid != 0) throw new QConnException(qcs, "Process already launched");
		properties = new Properties();
		sendCommand("getenv");
		for(;;) {
			s = receiveResponse();
			// Lines arrive until one starts with "ok". Lines with no '=', or starting with '=',
			// are skipped.
			if(s.length() >= 2 && s.substring(0,2).equalsIgnoreCase("ok"))
				break;
			if(s.length() >= 6 && s.substring(0,6).equalsIgnoreCase("error ")) {
				throw new QConnException(qcs, s);
			} else {
				idx = s.indexOf('=');
				if(idx>0) {
					String key = s.substring(0, idx);
					String value = s.substring(idx+1);
					properties.setProperty(key, value);
				}
			}
		}
		return properties;
	}

	/**
	 * Set a runtime environment variable.
	 */
	public void setEnv(String envar, String value) throws IOException {
		if(pid != 0) throw new QConnException(qcs, "Process already launched");
		// A null or empty value sends "VAR=" with no quotes.
		if(value == null || value.length() == 0)
			parseResponse(commandReply("setenv " + envar + "="));
		else
			parseResponse(commandReply("setenv " + envar + "=\"" + value + "\""));
	}

	/**
	 * Allocate PTY from target to start app
	 * If pty is null, set nopty attribute
	 */
	public void setPTY(String pty) throws IOException {
		if(pid != 0) throw new QConnException(qcs, "Process already launched");
		// A non-null pty sends nothing.
		if(pty == null) parseResponse(commandReply("set nopty"));
	}

	/**
	 * Set working dir on the target
	 */
	public void setWorkingDir(String workingDir) throws IOException {
		if(pid != 0) throw new QConnException(qcs, "Process already launched");
		// With no working dir given, the command's directory up to and including the last '/' is
		// used, so "/tmp/app" gives "/tmp/". The command must already be set. The quote of a
		// quoted command is left out, since chdir takes the rest of its line as the path.
		if(workingDir == null || workingDir.length() == 0) {
			//get workingDir from command
			int lastSlash = command.lastIndexOf('/');
			if(lastSlash < 0) throw new QConnException(qcs, "Working directory is not specified");
			workingDir = command.substring(command.charAt(0) == '"' ? 1 : 0, lastSlash+1);
		}
		parseResponse(commandReply("chdir " + workingDir));
	}

	/**
	 * Returns the wait status of a process the launcher started: the exit code in bits 8-15 and
	 * the terminating signal in bits 0-7. The reply has the form "e:&lt;status&gt;".
	 */
	public int getExitCode(int pid) throws IOException {
		String s = commandReply("getexitcode " + pid); //$NON-NLS-1$
		if (s == null) {
			throw new QConnException(qcs, "No response"); //$NON-NLS-1$
		}
		if (s.startsWith("error ")) { //$NON-NLS-1$
			throw new QConnException(qcs, s);
		}
		if (s.startsWith("e:")) { //$NON-NLS-1$
			return Integer.parseInt(s.substring(2).trim());
		}
		throw new QConnException(qcs, "Invalid response " + s); //$NON-NLS-1$
	}

	/**
	 * Process standard line response and return
	 * arbitrary suffix as string.
	 */
	protected String parseResponse(String r) throws QConnException {
		if(r != null && r.length() >= 2 && r.substring(0,2).equalsIgnoreCase("ok")) {
			// "ok" alone gives "". Otherwise the character after "ok" is treated as a separator,
			// so "ok 1234" gives "1234".
			return r.length() > 2 ? r.substring(3) : "";
		} else if(r != null && r.length() >= 6 && r.substring(0,6).equalsIgnoreCase("error ")) {
			throw new QConnException(qcs, "Error " + r.substring(6));
		} else {
			throw new QConnException(qcs, "Unknown response " + r);
		}
	}
}
