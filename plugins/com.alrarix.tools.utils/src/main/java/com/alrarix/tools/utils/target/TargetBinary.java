package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class TargetBinary implements a binary connection
 * to the target. It could be used for different protocols.
 * It provides EDataInputStream, EDataOutputStream to communicate
 * using binary commands and data.
 * It supports methods:
 * 		- setService() to setup a protocol
 * 		- dispose() to close this connection
 * 		- toString()
 * Additionally, in case of the direct communication 
 * using TargetBinary.getQConnSocket() you need to
 * obtain a stream using TargetBinary.getInputStream() or 
 * TargetBinary.getOutputStream() to get streams set up for the target's endianness.
 */

public abstract class TargetBinary {
	/**
	 * The raw socket streams are fetched only once per object. The endian-aware wrappers in and
	 * out are rebuilt over them by getInputStream and getOutputStream.
	 */
	protected OutputStream output;
	protected InputStream input;
	protected EDataInputStream in;
	protected EDataOutputStream out;
	protected QConnSocket qcs;

	public TargetBinary (IQConnDescriptor qcd) throws IOException {
		this(qcd, null);
	}
	
	public TargetBinary (QConnSocket qcs) throws IOException {
		this(qcs, null);
	}
	
	public TargetBinary (IQConnDescriptor qcd, String service) throws IOException {
        super();
        this.qcs = new QConnSocket(qcd, null); // binary
        try {
            setService(service);
        } catch (IOException e) {
            this.qcs.close();
            throw e;
        }
    }
	
	public TargetBinary (QConnSocket qcs, String service) throws IOException {
		super();
		// If the socket have a service name we create a new one. otherwise use as is
		if (qcs.getServiceName() != null) {
			this.qcs = new QConnSocket(qcs, null);
		} else {
			this.qcs = qcs;
		}
		try {
			setService(service);
		} catch (IOException e) {
			if (this.qcs != qcs) {
				this.qcs.close();
			}
			throw e;
		}
	}
	
	public QConnSocket getQConnSocket() {
		return qcs;
	}

	/**
	 * Same as {@link #getQConnSocket()}.
	 */
	public QConnSocket getSocket() {
		return qcs;
	}
	
	public void setService(String service) throws IOException {
		// Check if we did it before
		if (input == null) {
			input = qcs.getInputStream();
		}
		if (output == null) {
			output = qcs.getOutputStream();
		}
	    // With no service name only the raw streams are set, so in and out stay null until the
	    // getters are called.
	    if (service == null || service.length() == 0) {
	        return;
	    }
		qcs.setService(service);
		getInputStream();
		getOutputStream();
	}

	public void sendCommand(String c)  throws IOException {
		int s = 0;
		// Bytes left over from an earlier exchange are discarded so they are not read as the reply
		// to this command.
		while ((s = in.available()) != 0) {
			in.skipBytes(s);
		}
		out.write((c + "\r\n").getBytes());
		out.flush();
    }

	public void sendCommand(String c, byte[] b, int off, int len)  throws IOException {
		int s = 0;
		while ((s = in.available()) != 0) {
			in.skipBytes(s);
		}
		byte[] cb = c.getBytes();
		int clen = cb.length;
		// The buffer holds the command, then CR LF, then the payload. A 3-byte command with
		// 10 payload bytes gives a 15-byte buffer.
		byte[] buff = new byte[clen + 2 + len];
		System.arraycopy(cb, 0, buff, 0, clen);
		buff[clen++] = 0x0d;
		buff[clen++] = 0x0a;
		System.arraycopy(b, off, buff, clen, len);
		out.write(buff);
		out.flush();
	}
	
	public void sendCommandOnly(String c)  throws IOException {
		int s = 0;
		while ((s = in.available()) != 0) {
			in.skipBytes(s);
		}
	    out.write((c + "\r\n").getBytes());
    }
    
    public String receiveResponse() throws IOException {
    	int c;
		StringBuffer buff = new StringBuffer();
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			// Control characters are dropped, including the CR before the newline.
			if (!Character.isISOControl((char)c)) {
				buff.append((char)c);
			}
		}
		// End of stream before a newline is an error even if part of a line was read.
		if (c == -1) {
			throw new IOException("EOF");
		}
		return buff.toString();
    }
    
	public String commandReply(String c) throws IOException {
		sendCommand(c);
		return receiveResponse();
	}

	/**
	 * Reads one line, dropping control characters. Returns null at end of stream with nothing
	 * read; a last line without LF is still returned.
	 */
	public String readLine() throws IOException {
		StringBuffer buff = new StringBuffer();
		EDataInputStream input = in != null ? in : getInputStream();
		int c;
		while ((c = input.read()) != -1 && c != '\n') {
			if (!Character.isISOControl((char) c)) {
				buff.append((char) c);
			}
		}
		if (c == -1 && buff.length() == 0) {
			return null;
		}
		return buff.toString();
	}

	/**
	 * Checks a standard reply line: "ok[ text]" returns the text ("" for a bare ok), "error text"
	 * throws a QConnException with the text, anything else throws as an unknown response.
	 */
	protected String parseResponse(String r) throws QConnException {
		if (r != null && r.length() >= 2 && r.substring(0, 2).equalsIgnoreCase("ok")) { //$NON-NLS-1$
			return r.length() > 2 ? r.substring(3) : ""; //$NON-NLS-1$
		} else if (r != null && r.length() >= 6 && r.substring(0, 6).equalsIgnoreCase("error ")) { //$NON-NLS-1$
			String errorMsg = r.substring(6);
			if ("Inappropriate I/O control operation".equals(errorMsg)) { //$NON-NLS-1$
				errorMsg = "Unable to locate an appropriate pty device on the target. Please ensure that a pty device (such as devc-pty) is running on the target."; //$NON-NLS-1$
			}
			throw new QConnException(qcs, "Error: " + errorMsg); //$NON-NLS-1$
		} else {
			throw new QConnException(qcs, "Unknown response " + r); //$NON-NLS-1$
		}
	}

	public EDataInputStream getInputStream() {
		in = new EDataInputStream(input);
		// Endian code 0 switches the wrapper with setEndian(true); any other code keeps its
		// default.
		if (qcs.getEndian() == 0) {
		    in.setEndian(true);
		}
		return in;
	}
	
	public EDataOutputStream getOutputStream() {
        out = new EDataOutputStream(output);
		if (qcs.getEndian() == 0) {
		    out.setEndian(true);
		}
		return out;
	}
	
	public String toString() {
		return (qcs != null) ? qcs.toString() : "unbound";
	}
    
    public void dispose() {
    	if (qcs != null) {
        	// Close failures are ignored. The finally block clears every field, so a second call
        	// finds qcs null and does nothing.
        	try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				qcs.close();
			} catch (Exception e) {
			} finally {
				in = null;
				out = null;
				qcs = null;
				input = null;
				output = null;
			}
        }
    }
}
