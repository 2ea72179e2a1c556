/*
 * Wraps a QConnSocket as a line-based command channel: it can bind the socket to a named service,
 * write text commands ended by CRLF, read reply lines and turn "ok"/"error " replies into results
 * or QConnException. Every send first drains input already waiting, so the next line read belongs
 * to the new command. Input and output streams are created on first use, cached, and set to the
 * socket's byte order. dispose closes the cached streams and then the socket.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.EDataInputStream;
import com.alrarix.tools.utils.EDataOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TargetBinary {
  protected final QConnSocket qcs;
  /**
   * Error text from the target that parseResponse replaces with a hint about running a pty device.
   */
  private static final String MISSING_PTY_RETURN_ERROR = "Inappropriate I/O control operation"; //$NON-NLS-0$
  private EDataOutputStream out;
  private EDataInputStream in;

  public TargetBinary(IQConnDescriptor qcd) throws IOException {
    this(qcd, null);
  }
  
  public TargetBinary(QConnSocket qcs) throws IOException {
    this(qcs, null);
  }

  /**
   * If setService throws, the socket just opened here is closed and the exception still
   * propagates.
   */
  public TargetBinary(IQConnDescriptor qcd, String service) throws IOException {
      qcs = new QConnSocket(qcd, null);
      boolean serviceSet = false;
      try {
        setService(service);
        serviceSet = true;
      } finally {
        if (!serviceSet) {
          try {
            qcs.close();
          } catch (Exception ignored) {
          }
        }
      }
  }
  
  // a socket already bound to a service is replaced by a new one
  public TargetBinary(QConnSocket qcs, String service) throws IOException {
    if (qcs.getServiceName() != null ) {
      this.qcs = new QConnSocket(qcs, null);
    } else {
      this.qcs = qcs;
    }
    try {
      setService(service);
    } catch (IOException e) {
      // Only a socket created by this constructor is closed; a socket passed in by the caller
      // stays open.
      if (this.qcs != qcs)
        this.qcs.close();
      throw e;
    }
  }
  
  public QConnSocket getQConnSocket(){
	  return qcs;
  }
  
  protected void setService(String service) throws IOException{
    // A null or empty name leaves the socket bound as it is.
    if(service != null && service.length() != 0)  
      qcs.setService(service);
  }
    
  protected void command(String c) throws IOException {
    parseResponse(commandReply(c));
  }

  protected void sendCommand(String c) throws IOException {
	//discard pending input before sending command to target
    EDataInputStream input = getInputStream();
    int skip;
    // available() reports buffered bytes without blocking, so this drops stale reply data left
    // from earlier commands.
    while ((skip = input.available()) != 0) {
    	input.skipBytes(skip);
    }
    EDataOutputStream output = getOutputStream();
    output.write((c + "\r\n").getBytes());
    output.flush();
}
  
  protected void sendCommand(String c, byte[] b, int off, int len ) throws IOException {
	    //discard pending input before sending command to target
	    EDataInputStream input = getInputStream();
	    int skip;
	    while ((skip = input.available()) != 0) {
	    	input.skipBytes(skip);
	    }
	    byte cb[] = c.getBytes();
	    int clen = cb.length;
	    // Holds the command text, CRLF, then the payload; for example "put" with 5 payload bytes
	    // gives 3 + 2 + 5 = 10 bytes.
	    byte buff[] = new byte[clen + 2 + len];
	    // add command string
	    System.arraycopy( cb, 0, buff, 0, clen );
	    buff[clen++] = '\r';
	    buff[clen++] = '\n';
	    //add parameter bytes
	    System.arraycopy(b,off,buff,clen,len);
	    EDataOutputStream output = getOutputStream();
	    output.write(buff);
	    output.flush();
	}
  
  protected void sendCommandOnly(String c) throws IOException {
	//discard pending input before sending command to target
    EDataInputStream input = getInputStream();
    int skip;
    while ((skip = input.available()) != 0) {
    	input.skipBytes(skip);
    }
    EDataOutputStream output = getOutputStream();
    output.write((c + "\r\n").getBytes());
    //not flushed
}

  
  /**
   * Returns the raw reply line; the caller must pass it to parseResponse to check for "ok".
   */
  protected String commandReply(String c) throws IOException {
    sendCommand(c);
    return receiveResponse();    
  }
  /**
   * Blocks until a line of response is read, skipping control characters.
   * @return the response line
   * @throws IOException if the stream ends before a full line is read
   */
  protected String receiveResponse() throws IOException {
      StringBuffer buff = new StringBuffer();
      EDataInputStream input = getInputStream();
      int c;
      // Each byte becomes one char; CR and other ISO control characters are dropped, so "ok\r\n"
      // yields "ok".
      while ((c = input.read()) != -1 && c != '\n') {
          if (Character.isISOControl((char) c)) {
              continue;
          } else {
             buff.append((char) c);
          }
      }
      // A partial line cut off by end of stream still throws, unlike readLine.
      if (c == -1) {
    	  throw new IOException("EOF"); //$NON-NLS-1$
      }
      return buff.toString();
  }

  
  public String readLine() throws IOException {
    StringBuffer buff = new StringBuffer();
    EDataInputStream input = getInputStream();
    int c;
    while ((c = input.read()) != -1 && c != '\n') {
      if (Character.isISOControl((char) c)) {
        continue;
      } else {
    	 buff.append((char) c);
      }
    }
    // Returns null only when the stream ends with nothing buffered; a final line with no newline
    // is still returned.
    if (c == -1 && buff.length() == 0)
      return null;
    return buff.toString();
  }
  
  protected String parseResponse(String r) throws QConnException {
    // The match is case-insensitive; "OK 42" gives "42", and a bare "ok" gives "".
    if (r != null && r.length() >= 2 && r.substring(0,2).equalsIgnoreCase("ok")) {//$NON-NLS-1$
      return r.length() > 2 ? r.substring(3) : ""; //$NON-NLS-1$
    } else if (r != null && r.length() >= 6 && r.substring(0,6).equalsIgnoreCase("error ")) {//$NON-NLS-1$
      String errorMsg = r.substring(6);
      if (MISSING_PTY_RETURN_ERROR.equals(errorMsg)) {
        errorMsg = "Unable to locate an appropriate pty device on the target. Please ensure that a pty device (such as devc-pty) is running on the target."; 
      }
      throw new QConnException(qcs, "Error: " + errorMsg);   //$NON-NLS-1$
    } else {
      // Any other reply, including null, raises an exception naming the text received.
      throw new QConnException(qcs, "Unknown response " + r); //$NON-NLS-1$
    }
  }
  
  protected EDataInputStream getInputStream() throws IOException {
      // The byte order is read from the socket only when the stream is first created.
      if (in != null) return in;
      InputStream input = qcs.getInputStream();
      in = new EDataInputStream(input);
      in.setLittleEndian(qcs.isLittleEndian());    
      return in;
  }

  protected EDataOutputStream getOutputStream() throws IOException {
      if (out != null) return out;
      OutputStream output = qcs.getOutputStream();
      out = new EDataOutputStream(output);
      out.setLittleEndian(qcs.isLittleEndian());    
      return out;
  }
  
	@Override
	public String toString() {
		return qcs.toString();
	}

  public void dispose() {
    if (qcs != null) {
      // Streams are closed before the socket; an IOException from closing is ignored.
      synchronized (this) {
        try {
          if (in != null)
              in.close();
          if (out != null)
        	  out.close();
          
          qcs.close();
        } catch (IOException e) {
        }
      }
        
    }
  }
}
