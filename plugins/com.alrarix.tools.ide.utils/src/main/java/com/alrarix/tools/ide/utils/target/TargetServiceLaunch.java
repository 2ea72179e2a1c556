package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import java.util.Properties;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * Class for launching a new process on the target system
 */
public class TargetServiceLaunch extends TargetBinary {
	private static final String LAUNCHER_SERVICE_NAME = "launcher"; //$NON-NLS-1$

	private String command;
	private String args;

	private int pid;
	private int flags;
	private boolean held; // process was launched with SPAWN_HOLD and not yet continued

	/**
	 * Instructs process to be stopped after creation.<br>
	 * A process launched with this flag stays stopped until {@link #start()} is called.
	 */
	public static final int SPAWN_HOLD = 0x00008000;
	
	/**
	 * Constructor
	 * @param qcd - connection descriptor
	 * @throws IOException
	 */
	public TargetServiceLaunch(IQConnDescriptor qcd) throws IOException {
		super(qcd, LAUNCHER_SERVICE_NAME);
	}

	/**
	 * Constructor
	 * @param qcs - connection socket
	 * @throws IOException
	 */
	public TargetServiceLaunch(QConnSocket qcs) throws IOException {
		super(qcs, LAUNCHER_SERVICE_NAME);
	}

	/**
	 * Set a process that's going to be executed
	 * @param command - command line
	 */
	
	public void setCommand(String command) {
		// Takes one command line whose first token, optionally in double quotes, is the
		// executable. The string must be non-empty, since charAt(0) is read. Example: "/usr/bin/ls
		// -l" gives cmd "/usr/bin/ls" and args "ls -l", so argv[0] goes without its path.
		int pos = -1;
		if (command.charAt(0) == '"') {
			command = command.substring(1);
			pos = command.indexOf('"', 1);
			if (pos != -1) {
				command = command.substring(0, pos) + command.substring(pos + 1);
			}
		}
		pos = command.indexOf(' ', pos);
		String cmd = (pos == -1) ? command : command.substring(0, pos);
		// remove any trailing quote
		if ((pos = cmd.indexOf('"')) != -1) {
			cmd = cmd.substring(0, pos);
		}
		// remove path if any
		if ((pos = cmd.lastIndexOf("/")) != -1 && cmd.length() > pos) { //$NON-NLS-1$
			command = command.substring(pos + 1);
		}
		setCommand(cmd, command);
	}
	/**
	 * args[0] is briefly replaced by its base name so argv[0] goes without a path, then restored
	 * below, leaving the caller's array as it was. Example: {"/bin/echo", "a b"} gives cmd
	 * "/bin/echo" and args "echo \"a b\"".
	 */
	public void setCommand(String[] args) {
		String cmd = args[0];
		// remove path if any from the first arg
		int pos = cmd.lastIndexOf("/"); //$NON-NLS-1$
		if (pos != -1 && cmd.length() > pos) {
			args[0] = cmd.substring(pos + 1);
		}
		setCommand(cmd, args);

		args[0] = cmd;		
	}

	public void setCommand(String command, String[] args) {
		StringBuffer buff = new StringBuffer();
		for (int i=0; i<args.length; i++) {
			String arg = args[i];
			boolean quoted = arg.indexOf("\"") != -1;
			// An empty argument is quoted as well, so it stays a separate argument and is not lost
			// in the join or the trim.
			boolean space = arg.indexOf(' ') != -1 || arg.indexOf('\t') != -1 || arg.length() == 0 || arg.indexOf('\n') != -1 || quoted;
			if (space) {
				buff.append('"'); //$NON-NLS-1$
			}
			if (arg.indexOf('\n') != -1) {
				// A newline becomes the two characters backslash and n, so the argument stays on
				// the single command line.
				arg = arg.replace("\n", "\\n");
			}
			if (quoted) {
				// Embedded quotes are backslash-escaped, so a"b is sent as "a\"b".
				buff.append(escapeQuotes(arg));
			} else {
				buff.append(arg);
			}
			if (space) {
				buff.append('"');
			}
			buff.append(' ');
		}
		// trim drops the separator added after the last argument.
		setCommand(command, buff.toString().trim());
	}

	private String escapeQuotes(String string) {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<string.length(); i++) {
			char c;
			if ((c = string.charAt(i)) == '"') {
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Set a process that's going to be executed
	 * @param cmd - execuatble command
	 * @param args - parameters for target execution
	 */
	public void setCommand(String cmd, String args) {
		int pos = cmd.indexOf(" "); //$NON-NLS-1$
		// Only the executable is quoted when it holds a space. args is stored as given.
		this.command = pos == -1 ? cmd : "\"" + cmd + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		this.args = args;
	}

	/**
	 * Set a process that's going to be executed
	 * @param args - command line
	 * @return process identifier
	 * @exception IOException if there is a communication error
	 */
	public int startCommand(String args) throws IOException {
		setCommand(args);
		launch();
		return pid;
	}

	/**
	 * Set a process that's going to be executed
	 * @param cmd - command to be executed
	 * @param args - arguments for the command
	 * @return process identifier
	 * @exception IOException if there is a communication error
	 */
	public int startCommand(String cmd, String args) throws IOException {
		setCommand(cmd, args);
		launch();
		return pid;
	}

	/**
	 * @return command line that was or will be used for starting a process.
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * @return command line arguments
	 */
	public String getArguments() {
		return args;
	}

	/**
	 * @return process ID
	 */
	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * Set flags for process execution
	 * @param flags
	 * @see #SPAWN_HOLD
	 */
	public void setFlags(int flags) {
		// Only the low 16 bits are kept. SPAWN_HOLD (0x8000) fits in that range.
		this.flags = flags & 0xFFFF;
	}

	/**
	 * @return <code>true</code> if the process is started
	 */
	public boolean isRunning() {
		return !held;
	}
	
	/**
	 * Launch process.<br>
	 * @exception IOException if there is a communication error
	 */
	public void launch() throws IOException {
		// A non-zero pid marks the process as launched. The setters below check it too, so they
		// work only before launch.
		if (pid != 0) {
			throw new QConnException( qcs, "process already launched");
		}
		String cmd;
		if (flags != 0) {
			// Flags are sent in hex, so SPAWN_HOLD alone gives "start/flags 8000 ...".
			cmd = "start/flags " + Integer.toHexString(flags) + " " + command + " " + args;
		} else {
			cmd = "start " + command + " " + args; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		// The reply must be a decimal pid. Otherwise NumberFormatException is thrown and pid stays
		// 0.
		pid = Integer.parseInt(parseResponse(commandReply(cmd)));
		if ((flags & SPAWN_HOLD) == SPAWN_HOLD) {
			held = true;
		} 
	}

	/**
	 * Send "continue" command to the Launch service. It will release the process
	 * prevoiuosly created with SPAWN_HOLD flag.
	 * @throws IOException
	 */
	public void start() throws IOException {
		if (pid == 0) {
			throw new QConnException(qcs, "Process not launched");
		}
		if (!held) {
			throw new QConnException(qcs, "Process not stopped");
		}
		// held is cleared only after the reply is accepted, so a failed continue leaves the
		// process held.
		parseResponse(commandReply("continue")); //$NON-NLS-1$
		held = false;
	}

		
	/**
	 * @return a copy of environment variables the current EE uses
	 * @exception IOException if there is a communication error
	 */
	public Properties getEnvars() throws IOException {
		if (pid != 0) {
			throw new QConnException( qcs, "Process already launched");
		}
		Properties properties = new Properties();
		sendCommand("getenv"); //$NON-NLS-1$
		while (true) {
			String s = receiveResponse();
			// The reply ends at a line starting with "ok" or "error ", in any case. Lines without
			// '=', or starting with '=', are skipped, and a value may itself contain '='.
			if (s.length() >= 2 && s.substring(0, 2).equalsIgnoreCase("ok")) {//$NON-NLS-1$
				break;
			}
			if (s.length() >= 6 && s.substring(0, 6).equalsIgnoreCase("error ")) { //$NON-NLS-1$
				throw new QConnException(qcs, s);
			}
			int idx = s.indexOf('=');
			if (idx > 0) {
				String key = s.substring(0, idx);
				String value = s.substring(idx + 1);
				properties.setProperty(key, value);
			}
		}
		return properties;
	}
	
	/**
	 * Replace (or delete) an environment variable 
	 * @param envar	Environment variable name
	 * @param value	Environment variable new value, null or empty string for deletion
	 * @exception IOException	if there is a communication error
	 */
	public void setEnv(String envar, String value) throws IOException {
		if (pid != 0) {
			throw new QConnException( qcs, "Process already launched");
		}
		if (value != null && value.length() != 0) {
			parseResponse(commandReply("setenv " + envar + "=\"" + value + "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON_NLS-3$
		} else {
			// A null or empty value sends an empty assignment, "NAME=".
			parseResponse(commandReply("setenv " + envar + "=")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON_NLS-3$
		}
	}
	
	public void setPTY(String pty) throws IOException {
		if (pid != 0) {
			throw new QConnException( qcs, "Process already launched");
		}
		if (pty == null) {
			parseResponse(commandReply("set nopty")); //$NON-NLS-1$
		}
	}
	
	/**
	 * Set a new dircetory for the process
	 * @param workingDir which will be set for a process
	 * @exception IOException	if there is a communication error
	 */
	public void setWorkingDir(String workingDir) throws IOException {
		if (pid != 0) {
			throw new QConnException( qcs, "Process already launched");
		}
		if (workingDir == null || workingDir.length() == 0) {
			// With no directory given, the command's directory is used, trailing slash included:
			// "/usr/bin/ls" gives "/usr/bin/". The quote of a quoted command is left out, since
			// chdir takes the rest of its line as the path.
			int lastSlash = command.lastIndexOf('/');
			if (lastSlash < 0) {
				throw new QConnException(qcs, "Working directory is not specified");
			}
			workingDir = command.substring(command.charAt(0) == '"' ? 1 : 0, lastSlash + 1);
		}
		
		parseResponse(commandReply("chdir " + workingDir)); //$NON-NLS-1$
	}
	
	public int getExitCode(int pid) throws IOException {
		sendCommand("getexitcode " + pid); //$NON-NLS-1$
		String s = receiveResponse();
		if (s.startsWith("error ")) { //$NON-NLS-1$
			throw new QConnException(qcs, s);
		}
		// The reply has the form "e:<code>", so "e:0" returns 0.
		if (s.startsWith("e:")) { //$NON-NLS-1$
			String code = s.substring(2);
			return Integer.parseInt(code);
		}
		throw new QConnException(qcs, "Invalid response"); //$NON-NLS-1$
	}
	/** 
	 * {@inheritDoc} 
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After dispose, isRunning reports true.
		held = false;
	}
	
}
