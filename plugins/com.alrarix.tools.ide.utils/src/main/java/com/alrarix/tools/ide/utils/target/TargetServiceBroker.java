/*
 * Sends one broker command on a target connection built by TargetBinary. The caller picks a
 * BrokerCommandKind and optional arguments, then execute formats them as a "Cmd" line; kinds that
 * return a result wait for the reply and pass it through the superclass parser and then the kind's
 * own parser, while the others only send.
 */
package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;
import com.alrarix.tools.utils.StringUtil;

import java.io.IOException;
import java.util.Formattable;
import java.util.Formatter;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

public class TargetServiceBroker extends TargetBinary { 

	/**
	 * Each kind carries the command word written into the request and whether a reply is read;
	 * only GDB_SERVER returns a result, and it trims the reply text.
	 */
	public static enum BrokerCommandKind implements Formattable {
		NULL("", false), //$NON-NLS-1$
		
		GDB_SERVER("Gdbserver", true){  //$NON-NLS-1$

            @Override
            public String parseResponse(String response) {
                return response.trim();
            }
		  },
		PDEBUG("PDEBUG", false), //$NON-NLS-1$
		TELNET("Telnet", false); //$NON-NLS-1$
		
		private final String cmd;
		private final boolean returnsResult;
		
		private BrokerCommandKind(String c, boolean r) {
			cmd = c;
			returnsResult = r;
		}
		
		public boolean returnsResult() {
			return returnsResult;
		}

        public String parseResponse(String response) {
            return response;
        }
		
		@Override
		public void formatTo(Formatter f, int flags, int width, int precision) {
			// Lets a %s format write the command word, so NULL prints as its empty word.
			StringUtil.formatTo( cmd, f, flags, width, precision );
		}
		public boolean isNull() {
			if (this == NULL) {
				return true;
			}
			return false;
		}
	};

	public TargetServiceBroker(IQConnDescriptor qcd)
            throws IOException {
        super(qcd);
	}

    public TargetServiceBroker(QConnSocket qcs) throws IOException {
        super(qcs);
    }

    private static final String COMMAND_WITH_ARGS    = "Cmd %s %s";    //$NON-NLS-1$
    private static final String COMMAND_WITHOUT_ARGS = "Cmd %s";       //$NON-NLS-1$

    private BrokerCommandKind command = BrokerCommandKind.NULL;
	private String args;

	public void setCommand( BrokerCommandKind _command ) {
		// A null argument resets to NULL, so getCommand never returns null.
		this.command = _command == null ? BrokerCommandKind.NULL : _command;
	}

	public void setArguments( String[] args ) {
		setArguments( StringUtil.buildCommandLine( args ) );
	}
	
	public void setArguments( String _args ) {
		this.args = _args;
	}

	public BrokerCommandKind getCommand( ) {
		return command;
	}

	public String getArguments( ) {
		return args;
	}
	
	public String execute( ) throws IOException {
		if ( getCommand().isNull() ) {
			throw new IllegalStateException( "no command set" ); //$NON-NLS-1$
		}
	    // Blank or null arguments choose the single-placeholder format, and String.format ignores
	    // the unused extra argument; e.g. GDB_SERVER with "1234" gives "Cmd Gdbserver 1234", with
	    // no arguments "Cmd Gdbserver".
	    String format = StringUtil.isNonBlank(args) ? COMMAND_WITH_ARGS : COMMAND_WITHOUT_ARGS;
		String commandString = String.format ( format, getCommand(), args );
		if (getCommand().returnsResult()) {
			String response =  commandReply( commandString );
			return parseResponse( response );
		} else {
			sendCommand( commandString );
		}
		// Kinds without a result always return null.
		return null;
	}

	@Override
    protected String parseResponse(String r) throws QConnException {
        // The superclass parse runs first and may throw QConnException; the kind's parser then
        // shapes the text left over.
        String result = super.parseResponse(r);
        return getCommand().parseResponse(result);
    }
	
	@Override
	public EDataInputStream getInputStream() throws IOException {
		return super.getInputStream();
	}

	@Override
	public EDataOutputStream getOutputStream() throws IOException {
		return super.getOutputStream();
	}
}
