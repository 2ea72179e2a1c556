package com.alrarix.tools.ide.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;

import java.io.IOException;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnSocket;

/**
 * A TargetBinary is a TargetQConnection used for registered binary services (ie. 
 * pdebug, and io-pkt-pcnet).
 * 
 * These services require specifically formed packets to be exchanged between the host
 * and the target OS.
 * 
 *
 * @noextend This class is not intended to be subclassed by clients.
 */
public abstract class TargetBinary {

	//
	// Str constants
	//
	private static final String MISSING_PTY_RETURN_ERROR = "Inappropriate I/O control operation"; 

	/**
	 * The socket this connection owns; dispose() closes it after the streams built on it.
	 */
	protected final QConnSocket qcs;
	
	private EDataOutputStream out;
	private EDataInputStream in;
	
	/**
	 * Creates a new Target Binary connection.
	 * @param qcd The descriptor for the target.
	 * @throws IOException
	 */
	public TargetBinary(final IQConnDescriptor qcd) throws IOException
	{
		this(qcd, null);
	}
	
	public TargetBinary(final QConnSocket qcs) throws IOException
	{
		this(qcs, null);
	}
	
	/**
	 * Creates a new Target Binary connection.
	 * @param qcd The descriptor for the target.
	 * @param service The name of the registered service (ie. pdebug) to connect to.
	 * @throws IOException
	 */
	public TargetBinary (final IQConnDescriptor qcd, final String service) throws IOException
	{
		// The socket starts with no service; setService then binds one, and a null or empty name
		// leaves it unbound.
		qcs = new QConnSocket(qcd,null);
		try
		{
			setService(service);
		}
		catch (final IOException e)
		{
			qcs.close();
			throw e;
		}
	}
	
	public TargetBinary (final QConnSocket qcs, final String service) throws IOException
	{
		// A socket that already has a service is not reused; a new socket is built from it and the
		// service is then set on that new one.
		if ( qcs.getServiceName() != null )
		{
			this.qcs = new QConnSocket(qcs, null);
		}
		else
		{
			this.qcs = qcs;
		}
		try
		{
			setService(service);
		}
		catch (final IOException e)
		{
			if ( this.qcs != qcs )
			{
				this.qcs.close();
			}
			throw e;
		}
	}
	
	public QConnSocket getQConnSocket()
	{
		return qcs;
	}
	
	protected void setService(final String service) throws IOException
	{

		// A null or empty name leaves the socket's current service unchanged.
		if ( service != null && service.length() != 0 )
			qcs.setService(service);
	}
	
	/** Sends a command and throws and Exception if an error occurs */
	protected void command(final String c) throws IOException
	{
		// Throws QConnException when the reply is an "error" line or is not recognised.
		parseResponse(commandReply(c));
	}
	

	protected void sendCommand(final String c) throws IOException
	{
		int skip = 0;
		
		EDataInputStream input = getInputStream();
		
		// Skip bytes that the target may have sent before our command
		// is actually received.
		while ((skip = input.available()) != 0) {
			input.skipBytes(skip);
		} 

		EDataOutputStream output = getOutputStream();
		output.write((c + "\r\n").getBytes());
		output.flush();
	}

	/**
	 * Sends a command followed by additional data.
	 * @param c The command to send.
	 * @param b The additionnal byte[] do send in the command 
	 * @param off offset in the byte[] 
	 * @param len length of the additionnal data to send
	 */
	protected void sendCommand(final String c, final byte[] b, final int off, final int len) throws IOException
	{
		int skip = 0;
		EDataInputStream input = getInputStream();
		
		// Skip bytes that the target may have sent before our command
		// is actually received.
		while ((skip = input.available()) != 0) {
			input.skipBytes(skip);
		} 

		// uses the platform default encoding
		final byte[] cb = c.getBytes();
		int clen = cb.length;
		final byte[] buff = new byte[clen + 2 + len];
		System.arraycopy(cb, 0, buff, 0, clen);
		// Command line and payload go out in a single write, e.g. command "write" with len 4 gives
		// a 5 + 2 + 4 = 11 byte buffer.
		buff[clen++] = '\r';
		buff[clen++] = '\n';
		System.arraycopy(b, off, buff, clen, len);
		EDataOutputStream output = getOutputStream();
		output.write(buff);
		output.flush();
	}
	
	/**
	 * Sends a command without flushing the output stream.
	 * @param c The command to send.
	 */
	protected void sendCommandOnly(final String c) throws IOException
	{
		int skip = 0;
		EDataInputStream input = getInputStream();
		
		// Skip bytes that the target may have sent before our command
		// is actually received.
		while ((skip = input.available()) != 0) {
			input.skipBytes(skip);
		} 
		
		EDataOutputStream output = getOutputStream();
		// No flush, so these bytes can stay buffered until a later flush or close.
		output.write((c + "\r\n").getBytes());
	}
	
	/**
	 * Returns a response To a command 
	 * @param c The command to send 
	 * @return the reply string 
	 * @throws IOException
	 */
	protected String commandReply(final String c)	throws IOException
	{
		sendCommand(c);
		return receiveResponse();
	}
	

	/**
	 * Read and return the next line from the input stream. Notice that 
	 * the newline character will be removed from the string. If EOF has been 
	 * reached, this method throws an IOException.
	 */
	protected String receiveResponse() throws IOException
	{
        int c;
        final StringBuffer buff = new StringBuffer();
        EDataInputStream input = getInputStream();
        // Stops at '\n'; control characters, including the '\r' of "\r\n", are dropped from the
        // line.
        while ((c = input.read()) != -1 && c != '\n')
        {
        	if (!Character.isISOControl((char) c)) 
        	{
        		buff.append((char) c);
        	}
        }

        // A partial line cut short by EOF is discarded and reported as an error.
        if (c == -1){
		    throw new IOException("EOF"); 
        }

        return buff.toString();
	}
	
	/**
	 * Read and return the next line from the input stream. Notice that 
	 * the newline character will be removed from the string. If EOF has been 
	 * reached, this method will return null.
	 */
	public String readLine() throws IOException
	{
		int c;
		final StringBuffer buff = new StringBuffer();
		EDataInputStream input = getInputStream();
		while ((c = input.read()) != -1 && c != '\n')
		{
			if (!Character.isISOControl((char) c)) 
			{
				buff.append((char) c);
			}
		}
    
		// Unlike receiveResponse, a last line without '\n' is still returned; null only when EOF
		// arrives with nothing read.
		return ((c == -1) && (buff.length() == 0)) ? null : buff.toString();
	}

    /**
     * Parses a line consisting of the words "ok" or "error" followed by a message
     * Throws a QConnException on "error" and returns otherwise.
     *
     * ie "ok file /tmp/broken 5" returns "file /tmp/broken 5"
     *   "ok" returns ""
     *   "error Failure" throws an exception with message Failure
     * @param response
     * @return 
     */
	protected String parseResponse(final String response)
			throws QConnException
	{
		// The prefix match is case-insensitive; a null response falls through to "Unknown
		// response".
		if (response != null && response.length() >= 2
				&& response.substring(0, 2).equalsIgnoreCase("ok"))
		{
	    	// Skips "ok" and the one separator after it, so "ok file 5" gives "file 5".
	    	return response.length() > 2 ? response.substring(3) : "";
		}
		else if (response != null && response.length() >= 6
				&& response.substring(0, 6).equalsIgnoreCase("error "))
	    {			
			String errorMsg = response.substring(6);
			// Replace the unhelpful target PTY error with a more descriptive message.
			if (MISSING_PTY_RETURN_ERROR.equals(errorMsg)) { //$NON-NLS-1$
				errorMsg = "Unable to locate an appropriate pty device on the target. Please ensure that a pty device (such as devc-pty) is running on the target.";
			}
	    	throw new QConnException(qcs, "Error: " + errorMsg);
	    }
		else
	    {
	    	throw new QConnException(qcs, "Unknown response " + response);
	    }
	}


	/**
	 * @return the input stream of the connection
	 * @throws IOException
	 */
	protected EDataInputStream getInputStream() throws IOException 
	{
		// Built once and reused for every read; its byte order follows the socket's endianness.
		if (in != null)
		{
			return in;
		}

		in = new EDataInputStream(qcs.getInputStream());
		in.setLittleEndian(qcs.isLittleEndian());

		return in;
	}

	protected EDataOutputStream getOutputStream() throws IOException
	{
		if (out != null)
		{
			return out;
		}

		out = new EDataOutputStream(qcs.getOutputStream());
		out.setLittleEndian(qcs.isLittleEndian());

		return out;
	}
	
	@Override
	public String toString()
	{
		return qcs.toString();
	}

	/**
	 * Disposes of the connection and its underlying socket.
	 */
	public void dispose()
	{
		if (qcs != null)
		{
	        // Streams are closed before the socket; IOExceptions are swallowed, so dispose() never
	        // throws one.
	        synchronized(this)
	        {
		        try
				{
					if (in != null)
					{
						in.close();
					}

			        if (out != null)
					{
						out.close();
					}
					
					qcs.close();
				}
				catch (final IOException ignored)
				{
				}
	        }
		}
	}
}
