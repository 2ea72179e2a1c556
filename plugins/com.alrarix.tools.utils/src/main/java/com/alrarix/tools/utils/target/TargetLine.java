package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Class TargetLine implements a line oriented connection
 * to the target. It could be used for different protocols 
 * such as cntl.
 * It supports methods:
 * 		- setService() to setup a protocol
 * 		- dispose() to close this connection
 * 		- toString()
 * The binary streams of TargetBinary are not available here:
 * TargetLine.getInputStream() and TargetLine.getOutputStream() return null.
 */

public class TargetLine extends TargetBinary {

	/**
	 * These hide TargetBinary's in and out, which stay null here because this class replaces
	 * setService.
	 */
	protected OutputStreamWriter out;
	protected BufferedReader in;

	public TargetLine (IQConnDescriptor qcd) throws IOException {
		this(qcd, null);
	}

	public TargetLine (QConnSocket qcs) throws IOException {
		this(qcs, null);
	}

	public TargetLine (QConnSocket qcs, String service) throws IOException {
		super(qcs, null); // this will setup binary through TargetBinary
		setService(service);
	}

	public TargetLine (IQConnDescriptor qcd, String service) throws IOException {
        super(qcd, null); // this will setup binary through TargetBinary
        setService(service);
    }
	
	/**
	 * This also runs from the TargetBinary constructor with a null service, before this
	 * constructor's body. The reader and writer made then survive because these fields have no
	 * initializers, so the later call only binds the service.
	 */
	public void setService(String service) throws IOException {
	    if (service != null && service.length() != 0) {
	        qcs.setService(service);
	    }
		if (in == null) {
			in = new BufferedReader(new InputStreamReader(qcs.getInputStream()));
		}
		if (out == null) {
			out = new OutputStreamWriter(qcs.getOutputStream());
		}
	}

	public void sendCommand(String cmd)  throws IOException {
		out.write(cmd + "\r\n");
		out.flush();
    }

	public String receiveResponse() throws IOException {
		return in.readLine();
	}
	
	public String commandReply(String c) throws IOException {
		sendCommand(c);
		return receiveResponse();
	}	
	
	public void command(String c) throws IOException {
		String r = commandReply(c);
		// Replies are matched by prefix and ignoring case: "OK done" succeeds, while "error 5"
		// throws with the text "5".
		if (r == null) {
			throw new QConnException(qcs,
					"command \"" + c + "\" no response");
		}
		if (r.regionMatches(true, 0, "ok", 0, 2)) {
			return;
		} else if (r.regionMatches(true, 0, "error ", 0, 6)) {
			throw new QConnException(qcs,
					"command \"" + c + "\" error \"" + r.substring(6) + "\"");
		} else {
			throw new QConnException(qcs,
					"command \"" + c + "\" invalid response \"" + r + "\"");
		}
	}

	/**
	 * The binary wrappers are not available on a line connection.
	 */
	public EDataInputStream getInputStream() {
		return null;
	}
	
	public EDataOutputStream getOutputStream() {
		return null;
	}
	
    public void dispose() {
    	try {
        	if (in != null) {
        		in.close();
        	}
        	if (out != null) {
        		out.close();
        	}
    	} catch (Exception e) {
    		// ignore
    	} finally {
			in = null;
			out = null;
    	}
        super.dispose();
    }
}
