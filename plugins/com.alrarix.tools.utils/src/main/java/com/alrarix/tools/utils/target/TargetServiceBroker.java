package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.util.Formattable;
import java.util.Formatter;

/**
 * Implementation of the <i>broker</i> service.
 * 
 */
public class TargetServiceBroker extends TargetBinary {

	/**
	 * cmd is the word that follows "Cmd" on the wire. returnsResult decides whether execute()
	 * reads a reply.
	 */
	@SuppressWarnings("javadoc")
	public enum BrokerCommandKind implements Formattable {
		NULL("", false), //$NON-NLS-1$
		/**
		 * The only kind that reads a reply. Trimming strips the trailing newline.
		 */
		GDB_SERVER("Gdbserver", true) { //$NON-NLS-1$

			@Override
			public String parseResponse(String response) {
				// remove trailing \n
				return response.trim();
			}
		},
		PDEBUG("PDEBUG", false), //$NON-NLS-1$
		TELNET("Telnet", false); //$NON-NLS-1$

		private final String cmd;
		private final boolean returnsResult;

		private BrokerCommandKind(String cmd, boolean returnsResult) {
			this.cmd = cmd;
			this.returnsResult = returnsResult;
		}

		public boolean returnsResult() {
			return returnsResult;
		}

		public String parseResponse(String response) {
			return response;
		}

		@Override
		public void formatTo(Formatter formatter, int flags, int width, int precision) {
			// Formatting with %s calls this method, which is how execute() places the cmd word
			// into the command string.
			StringUtil.formatTo(cmd, formatter, flags, width, precision);
		}

		public boolean isNull() {
			return this == NULL;
		}

	}

	private static final String COMMAND_WITH_ARGS = "Cmd %s %s"; //$NON-NLS-1$
	private static final String COMMAND_WITHOUT_ARGS = "Cmd %s"; //$NON-NLS-1$

	private BrokerCommandKind command = BrokerCommandKind.NULL;
	private String args;

	public TargetServiceBroker(IQConnDescriptor qcd) throws IOException {
		super(qcd);
	}

	public TargetServiceBroker(QConnSocket qcs) throws IOException {
		super(qcs);
	}

	public void setCommand(BrokerCommandKind command) {
		// null maps to NULL, so getCommand() never returns null.
		this.command = (command == null) ? BrokerCommandKind.NULL : command;
	}

	public void setArguments(String[] args) {
		setArguments(StringUtil.buildCommandLine(args));
	}

	public void setArguments(String arguments) {
		args = arguments;
	}

	/**
	 * Creates and sends the actual command string.
	 * 
	 * @return a String containing the result of the command, or {@code null} if it doesn't return a result.
	 * @throws IllegalStateException
	 *             if no command has been specified.
	 */
	public String execute() throws IOException {
		if (getCommand().isNull()) throw new IllegalStateException("no command set"); //$NON-NLS-1$

		// Blank or null arguments use the one-placeholder format, and String.format ignores the
		// extra argument. For example, GDB_SERVER with "1234" sends "Cmd Gdbserver 1234"; with no
		// arguments it sends "Cmd Gdbserver".
		final String format = (StringUtil.isNonBlank(args)) ? COMMAND_WITH_ARGS : COMMAND_WITHOUT_ARGS;
		final String commandString = String.format(format, getCommand(), args);
		String result;
		// No reply is read for these commands, and execute() returns null.
		if (!getCommand().returnsResult()) {
			sendCommand(commandString);
			result = null;
		} else {
			result = parseResponse(commandReply(commandString));
		}

		return result;
	}

	/**
	 * Parses the server response for Broker-specific error codes and information.
	 */
	@Override
	protected String parseResponse(String r) throws QConnException {
		// The superclass parsing runs first, then the command kind's own step.
		String result = super.parseResponse(r);
		return getCommand().parseResponse(result);
	}

	@Override
	public EDataInputStream getInputStream() {
		return super.getInputStream();
	}

	@Override
	public EDataOutputStream getOutputStream() {
		return super.getOutputStream();
	}

	/**
	 * Returns the current command.
	 */
	public BrokerCommandKind getCommand() {
		return command;
	}

	/**
	 * Returns the current arguments.
	 */
	public String getArguments() {
		return args;
	}

}
