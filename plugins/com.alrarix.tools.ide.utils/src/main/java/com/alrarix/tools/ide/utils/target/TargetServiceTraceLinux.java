/*
 * Talks to the target's "trace" service with three commands: start logging, get version and get
 * status. Arguments are framed as letter:"arg":"arg", and a first reply field other than o is an
 * error, as in TargetServiceTrace. It keeps its own copies of the tokenize reader and the command
 * exchange, without record tracking or earlierChunks. Each public method sends one command with no
 * data and reads one reply.
 */
package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.ParseHex;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

public class TargetServiceTraceLinux extends TargetBinary {

	private static final String TRACE_SERVICE_NAME = "trace";
	private static final String START_TOKEN = ":\"";
	private static final String MID_TOKEN = "\":\"";
	private static final String END_TOKEN = "\"";
	
	// Trace service commands
	private static final String CMD_START_LOGGING = "s";
	private static final String CMD_GET_LTT_VERSION = "v";
	private static final String CMD_GET_STATUS = "q";
		
	// Responses
	private static final String REPLY_OK = "o";
	private static final String REPLY_ERROR = "e";
	
	// Trace Thread Status
	public static final int TRACE_THREAD_NOT_PRESENT  = 0;
	public static final int TRACE_THREAD_STARTING	   = 5;
	
	public static final int TRACE_THREAD_INIT			= 1;
	public static final int TRACE_THREAD_READY		   = 2;	
	public static final int TRACE_THREAD_RUNNING		= 3;
	public static final int TRACE_THREAD_EXITING		 = 4;
	public static final int TRACE_THREAD_ERROR		   = 6;

	/**
	 * Splits fields like TargetServiceTrace.tokenize: a field ends at the first comma or colon, or
	 * at the closing quote of a quoted field. A comma or the end of the text sets lastField, after
	 * which nextField returns null.
	 */
	private static final class tokenize {
	    private String s;    
	    private boolean lastField;
	    
	    tokenize(String s) {
	        this.s=s;
	    }
	    
	    public final String nextField() {
	        if (lastField || s.length()==0) {
	            if (!lastField)
	                lastField=true;
	            return null;
	        }
	        String n;
	        n=s;
	        int recend, switchvalue;
	        if (s.charAt(0) == '\"') {
	        	n=n.substring(1);
	        	recend = n.indexOf(END_TOKEN);
	        	switchvalue = 2;
	        }
	        else {
	        	recend = n.indexOf(",");
	        	switchvalue = 1;
	            int i = n.indexOf(":");
	            // A colon wins when it comes before the first comma or there is no comma.
	            if ( ( i != -1 ) && (( recend == -1 ) || ( recend >= i)) ) {
	            	recend =  i;
	            }
	        }
	        
	        if (recend == -1) {
	            lastField = true;
	            recend=n.length();
	        } else {
	            if (n.charAt(recend)==',') 
	                lastField=true;
		        if (recend+switchvalue <= n.length())
	                s=n.substring(recend+switchvalue);
	        }
	        return n.substring(0,recend);
	    }
	}
	
	public TargetServiceTraceLinux(IQConnDescriptor qcd) throws IOException {
		super(qcd, TRACE_SERVICE_NAME);
	}
	
	public TargetServiceTraceLinux(QConnSocket qcs) throws IOException {
		super(qcs, TRACE_SERVICE_NAME);
	}

	private static final String command(TargetServiceTraceLinux fs, String cmd) throws IOException {
		return command(fs, cmd, null, 0, 0);
	}
	/**
	 * As a static synchronized method it locks TargetServiceTraceLinux.class, a lock separate from
	 * TargetServiceTrace's. len follows the same sign rules: positive sends data, zero returns one
	 * reply and negative reads chunks into b; the last reply is returned.
	 */
	private static final synchronized String command(TargetServiceTraceLinux fs, String cmd, 
													byte b[], int off, int len) throws IOException {
		String r, c;
		int n;
		if (len <= 0) {
			fs.sendCommand(cmd);
		} else {
			fs.sendCommand(cmd, b,off,len);
		}
		do {
			r = fs.receiveResponse();
			tokenize f = new tokenize(r);
			c = f.nextField();
			if (len < 0 && c != null && (c.equalsIgnoreCase(REPLY_OK) || c.equalsIgnoreCase(REPLY_OK+"+"))) {
				len = -len;
				n = ParseHex.Int(f.nextField());
				if (n > len) {
					throw new QConnException(fs.qcs,"Illegal size returned for command \""+cmd+"\"");
				}
				if (n != 0) fs.getInputStream().readFully(b,off,n);
				if (c.equalsIgnoreCase(REPLY_OK+"+")) {
					off += n;
					len = -(len-n);
				} else len = 0;
			}
		} while (len < 0 && !REPLY_ERROR.equalsIgnoreCase(c));
		return r;
	}
	
	/**
	 * To start logging
	 * @param sec
	 * @param msec
	 * @param logFilename
	 * @throws IOException
	 */
	public void startLogging(int sec, int msec, String logFilename) throws IOException {
		StringBuffer cmd = new StringBuffer();
		// The filename comes first, then seconds and milliseconds: startLogging(5, 0, "t.log")
		// sends s:"t.log":"5":"0".
		cmd.append(CMD_START_LOGGING+START_TOKEN);
		cmd.append(logFilename+MID_TOKEN);
		cmd.append(sec+MID_TOKEN);
		cmd.append(msec+END_TOKEN);
		tokenize f = new tokenize(command(this,cmd.toString()));
		if (!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new IOException("Error : "+f.nextField());
	}
	
	/**
	 * To get LTT version
	 * @return lttVersion
	 * @throws IOException
	 */
	public String getVersion() throws IOException {
		StringBuffer cmd = new StringBuffer();
		cmd.append(CMD_GET_LTT_VERSION);
		tokenize f = new tokenize(command(this,cmd.toString()));
		if (!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new IOException("Error : "+f.nextField());
		// Returns the second field as text, or null when the reply has only one field.
		return f.nextField();
	}
	
	/**
	* To get Logging status
	* @throws IOException
	*/
	public int getStatus() throws IOException {
		StringBuffer cmd = new StringBuffer();
		cmd.append(CMD_GET_STATUS);
		tokenize f = new tokenize(command(this,cmd.toString()));
		if (!f.nextField().equalsIgnoreCase(REPLY_OK)) throw new IOException("Error : "+f.nextField());
		// Returns the second field parsed with ParseHex.Int.
		return ParseHex.Int(f.nextField());
	}
}
