package com.alrarix.tools.utils.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * QConnSocket.
 * 
 * This class provides the functions to open, close, read, and write to a
 * connection made to the target archived by the Java QConn client.  The class
 * extends the Socket class to provide additional QConn specific features.
 * Its starts by first opening a regular tcp socket, waiting for QCONN to be
 * received in response, and then sets the data's target associated.  After
 * getting a successful connection, the user can send a legal qcon command via
 * the sendCommand() or command() method.  The receiveResponse() method shall
 * be used after sendCommand() to parse the response from the target.  For
 * commands like "debug" or "spawn", the method command() could be enough
 * which combines both functions.  The IO streams returned by the getInputStream()
 * and getOutputStream() method should only be interacted with when the target
 * is connected to a service, in debugger mode.
 */
public final class QConnSocket extends Socket implements IQConnDescriptor {
    private String           targetName;                // the name of the target we are bound to.
    private String           serviceName;               // the name of the service we are connected to.
	private boolean			 usetarget = false;
	private boolean			 isLittleEndian;
    private Properties       qconnProperties;
    private final boolean    bound;
    private boolean          endpoint;
    private final InputStream input;
    private final OutputStream output;
    private QConnServiceVersion version;

    /**
     * Telnet command bytes. receiveResponse strips these sequences from replies, apart from an
     * escaped 255.
     */
    private static final int IAC  = 255; // Interp as. Command, does not go into data steam.
    private static final int DONT = 254; // ok, really don't want to do that one.
    private static final int DO   = 253; // do you feel like having ME do that
    private static final int WONT = 252; // nope, I choose not to do that
    private static final int WILL = 251; // will you PLEASE do that option
    private static final int SB   = 250; // this is the beginning of an option command
    private static final int SE   = 240; // This is the end of an option command, next comes data.

    /**
     * Returns the qconn host.
     * Return the hostname or it's IP in String format.
     */
    public String getQConnHostName() { return getInetAddress().getHostName(); }

    /**
     * Returns the target's IP address of the host that the
     * qconn socket is connected to.
     * @return the target's IP address
     */
    public byte[] getQconnHostAddr() { return getInetAddress().getAddress(); }
    
    /**
     * Returns the qconn port.
     */
    public int getQConnPort()   { return getPort(); }

    /**
     * Returns the target name.
     */
    public String getTargetName() {
    	// When no target name was set, the HOSTNAME reported by info is used. Before info has run
    	// this can still return null.
    	if (qconnProperties != null && (targetName == null || targetName.length() == 0))
    		return qconnProperties.getProperty("HOSTNAME");
    	return targetName;
    }

    /**
     * Returns the target name as set, without falling back to the
     * HOSTNAME property; can return null before the target is set.
     */
    public String getTargetProjectName() {
    	return targetName;
    }
    
    /**
     * Returns the name of the service the socket is connected to,
     * or null if the socket is not connected to a service.
     */
    public String getServiceName() { return serviceName; }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.utils.target.IQConnDescriptor#isBound()
     */
    public boolean isBound()      { return bound;   }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.utils.target.IQConnDescriptor#isQConnTarget()
     */
    public boolean isQConnTarget() { return usetarget; }
    
    public boolean isEndpointService() { return endpoint; }

    /**
     * True if the target system is little endian<br>
     * Remember data going across the wire even for 16-bit shorts can be
     * little or big endian.  Many users of this socket will need to know
     * if they should be reading data assuming little or big endian.
     * @return true for little endian
     */
    public boolean isLittleEndian() {
    	return isLittleEndian;
    }

    /** Byte order codes of {@link #getEndian()}. */
    public static final int LITTLE = 0;
    public static final int BIG = 1;

    /**
     * Byte order of the target as a code: {@link #LITTLE} or {@link #BIG}.
     */
    public int getEndian() {
    	return isLittleEndian ? LITTLE : BIG;
    }
    
    /**
     * Returns the properties obtained from the info command.
     */
    public Properties getProperties() { return qconnProperties; }

    /**
     * Return a QConnDescriptor which describes this connection
     */
    public QConnDescriptor getQConnDescriptor() {
        // An unbound socket gives a null host and port -1, which the five-argument constructor
        // maps back to the local host and DEFAULT_PORT.
        return new QConnDescriptor(targetName,
                                   bound ? getQConnHostName() : null,
                                   bound ? getQConnPort()     : -1,
                                   usetarget);
    }

    /**
     * Default Constructor.
     * @throws IOException
     */
    public QConnSocket() throws IOException {
        // Connects to the local host on DEFAULT_PORT, with no target and no service.
        this(null, null, (InetAddress)null, -1, false);    	
    }

    /**
     * Constructor used for clients dealing with IP addresses, <code>QConnDescriptor</code>
     * is suitable for general port descriptions, but can't provide an IP address.
     * @param targetName 
     * @param serviceName
     * @param qconnHost
     * @param qconnAddr
     * @param qconnPort
     * @param isqcontarget false if the qconn is addressed as <host>:<port>; otherwise
     *                      as Target_Name<host>:<port>
     * @throws IOException
     */
	protected QConnSocket(String targetName,
	                      String serviceName,
	                      String qconnHost,
	                      byte[] qconnAddr,
	                      int qconnPort,
	                      boolean isqcontarget) throws IOException {
		// An address is always built here, so sockets made through this path always report
		// isBound() true.
		this(targetName, serviceName,
			 InetAddress.getByAddress(qconnHost, qconnAddr),
			 qconnPort, isqcontarget);
	}

    /**
     * Constructor, Open a socket to the current QNX target, can open to a specified service like pdebug.
     * @param target the descriptor to the target's name and QNX network address
     * @param service the name of optional service to be connected to
     * @throws <code>IOException</code> Open socket failed
     */
    public QConnSocket(IQConnDescriptor target, String service) throws IOException {
        this(target.getTargetName(),
        	 service,
        	 target.getQConnHostName(),
        	 target.getQconnHostAddr(),
        	 target.getQConnPort(),
        	 target. isQConnTarget());
    }

    /**
     * Constructor, Open a socket to the current QNX target with a null service name set.
     * @param target the descriptor to the target's name and qconn host address
     * @throws <code>IOException</code> Open socket failed
     */
    public QConnSocket(IQConnDescriptor target) throws IOException {
        this(target.getTargetName(), null, 
        		target.getQConnHostName(), target.getQconnHostAddr(), target.getQConnPort(),
        		target.isQConnTarget());
    }
    
    public String toString() {
    	String lService = serviceName == null || serviceName.length() == 0 ? "" : serviceName+"@";
	   	if (isQConnTarget()) {
	   		if (isBound())
	   			return lService+getTargetName()+"<"+getQConnHostName()+":"+getQConnPort()+">";
    		return lService+getTargetName()+"<localhost:"+getQConnPort()+">";
 	    }
  		return lService+"<"+getQConnHostName()+":"+getQConnPort()+">";
    }
    
    /**
     * Constructor used for clients dealing with IP addresses, <code>QConnDescriptor</code>
     * is suitable for general port descriptions, but can't provide an IP address.
     * @param targetName
     * @param serviceName
     * @param qconnHost
     * @param qconnPort
     * @param isqcontarget false if the qconn is addressed as <host>:<port>; otherwise
     *                      as Target_Name<host>:<port>
     * @throws IOException
     */
    protected QConnSocket(String     targetName, 
                       String     serviceName,
                       InetAddress qconnHost,
                       int        qconnPort,
                       boolean    isqcontarget)
             throws IOException {
        // A null host, or a port of -1 even with a host, selects the local host or DEFAULT_PORT
        // respectively.
        super(qconnHost != null ? qconnHost : InetAddress.getLocalHost(),
        	  qconnHost == null || qconnPort == -1 ? DEFAULT_PORT : qconnPort);
        bound   = qconnHost != null;
        // The streams are taken once, and every command and response goes through them.
        input   = getInputStream();
        output  = getOutputStream();
        usetarget = isqcontarget;
        this.targetName = isqcontarget ? null : targetName; // setTarget() below binds a qconn target
        
        try {
        // check to see if QCONN is waiting for us (is very quick!)
        int timeout = getSoTimeout();
        if (timeout == 0)
        	setSoTimeout(bound ? 2500 : 250);
        String r = receiveResponse();
        if (timeout == 0)
        	setSoTimeout(0);
        // The greeting must be exactly "QCONN" once control characters are stripped; an empty
        // reply on a closed stream also fails here.
        if (!r.equals("QCONN"))
            throw new IOException("QCONN not found.");
        setKeepAlive(true);
        setTcpNoDelay(true);

        // enable service if target is set up
        if (isQConnTarget())
            setTarget(targetName);
        else
            getInfo();
        // The service is attached last: once it is set, the broker no longer answers info, target
        // or version commands.
        if (serviceName != null && serviceName.length() != 0)
            setService(serviceName);
        } catch (IOException e) {
            close();
            throw e;
        } catch (RuntimeException e) {
            close();
            throw e;
        }
    }

    /**
     * This function stores information of the target in the qconn properties
     * of the class.
     * @throws <code>IOException</code> target exist but no response from the qconn daemon
     */
    public void getInfo() throws  IOException	{
        String r;
        // After a service is attached, the stream belongs to the service, so broker commands are
        // refused.
        if (serviceName != null && serviceName.length() != 0)
            throw new IOException("getInfo: qconn broker no longer listening");
        sendCommand("info");
        r = receiveResponse();
        qconnProperties = new Properties();
        // A fresh Properties replaces any earlier info.
        parseValues(r);
    
        // NUM_SRVCS must be present and numeric, or parseInt throws NumberFormatException.
        endpoint = (Integer.parseInt(qconnProperties.getProperty("NUM_SRVCS")) != 0);
        r = qconnProperties.getProperty("ENDIAN");
        if (r == null)
        	throw new QConnException("Unable to determine target endianness");
        // Any ENDIAN value starting with "l" or "L" means little endian; any other value leaves
        // the flag as it was.
        if (r.startsWith("l") || r.startsWith("L"))
        	isLittleEndian = true;
    }

    /**
     * This method sets the specified target as confirmed by the qconn server
     * and then queries its info.
     * @param target
     * @throws <code>IOException</code> target doesn't exist
     */
    public void setTarget(String target) throws IOException {
        // Only one target per connection, and never after a service is attached.
        if ((serviceName != null && serviceName.length() != 0) || (targetName != null && targetName.length() != 0))
            throw new IOException("setTarget: target already set");
        try {
            command("target "+target);
        } catch (QConnException e) {
        	// The broker's error text is replaced by this message.
        	throw new QConnException(this,"setTarget: Unable to find target "+target);
        }
        
        targetName = target;
        getInfo();
    }
    
    /**
     * This method gets the version of the specified service.  For the current connected
     * service it just returns the the version it already has.  I.e it will not query
     * the service again for its version, it assumes the version is consistent with
     * for the duration of the connection.
     * @param service - name of the service to get the version from.
     * @return a QconnServiceVersion instance
     * @throws <code>IOException</code>
     */
    public QConnServiceVersion getServiceVersion(String service) throws  IOException	{
        // Once attached, only the attached service's cached version can be returned.
        if (serviceName != null && serviceName.length() != 0) {
            if (serviceName.equals(service))
                return version;
            throw new IOException("getInfo: qconn broker no longer listening");
        }
        
        try {
            sendCommand("version "+service);
        } catch (QConnException e) {
        	throw new QConnException(this,"getServiceVersion: Unable to get version for service: "+service);
        }
        String response = receiveResponse();
        // substring(5) drops the leading "error". Without HASVERSION in the info, the broker lacks
        // the version command, so 1.0 is assumed.
        if(response.toLowerCase().startsWith("error")){
        	if (qconnProperties.containsKey("HASVERSION"))
        		throw new QConnException (this, "unable to get service version: "+response.substring(5)+"\"");
        	// broker without version support: assume 1.0
        	return new QConnServiceVersion(1,0);
        }
        return new QConnServiceVersion(response);
    }

    /**
     * This method gets the version of the current connected service
     * This method assumes the service version of the current service
     * can not change during the life-time of the connection.
     * @return a QconnServiceVersion instance
     * @throws <code>IOException</code>
     */
    public QConnServiceVersion getServiceVersion() throws  IOException	{
        if (version == null) {
            throw new IOException ("getServiceVersion: qconn service not connected");
        }
        return version;
    }
    
    /**
     * This method will ask qconn for the list of available services
     * on the target (via the qconn "service ?" command.)
     * @return <code>String[]</code> would be a list of some length
     *   with at least one element, the qconn word.
     * @throws <code>IOException</code> or <code>QConnException</code>
     *   if service was previously set for this connect.
     */
    public String[] getServices() throws  IOException	{
        String r;
        if (serviceName != null && serviceName.length() != 0)
            throw new IOException("getServices: qconn broker no longer listening");
        
        try {
        	sendCommand("service ?");
        } catch (QConnException e) {
        	throw new QConnException(this,"getServices: Unable to get service list from broker");
        }
        r = receiveResponse();
        if (r.toLowerCase().startsWith("error"))
        	throw new QConnException(this,"unable to get service list: "+r.substring(5)+"\"");
        
        // get the list of services returned.
        r = r.substring(r.indexOf(": ")+1).trim();
        // Repeated spaces would give empty entries.
        return r.split(" ");
    }
	
    /**
     * This method queries the version of the specified service and then
     * connects to it via the qconn protocol.
     * 
     * @param service
     * @throws <code>IOException</code>
     */
    public void setService(String service) throws  IOException	{
        if (serviceName != null && serviceName.length() != 0)
            throw new IOException("setService: service name already set");
        // The version is read before attaching, because the broker stops answering afterwards.
        version = getServiceVersion(service);
        
        try {
        	command("service "+service);
        } catch (QConnException e) {
        	throw new QConnException(this,"setService: "+service+" request failed");
        }
        // This is recorded only after the broker accepts; on failure the socket stays at the
        // broker.
        serviceName = service;
    }

    /**
     * Send a command to the daemon (qconn or service).
     * The command is appended with a carriage-return/line-feed.
     * @param c the command
     * @throws <code>IOException</code> socket failure
     */
    public void sendCommand(String c) throws IOException  {
        // The bytes use the platform default charset.
        output.write((c+"\r\n").getBytes());
        output.flush();
    }

    /**
     * Receive a response from the QCONN server, skipping telnet option
     * sequences, and return a result only when a line-feed is received
     * or the stream ends.
     * @return response from the QCONN server
     * @throws <code>IOException</code> socket failure
     */
    public String receiveResponse() throws  IOException	{
        // States: 0 data, 1 after IAC, 2 option byte after DO/DONT/WILL/WONT, 3 inside a
        // subnegotiation, 4 IAC inside a subnegotiation.
        StringBuffer buff = new StringBuffer();
        int c, state = 0;

        while ((c = input.read()) != -1) {
            // A line feed ends the line only in the data state; inside a telnet sequence it is
            // consumed as part of it.
            if (state == 0 && c == 0x0a) {
                return buff.toString();
            }

            switch (state) {
                case 0: {
                    if (c == IAC)    	  state = 1;
                    else {
                    	// Control characters are dropped, including the CR before the LF and bytes
                    	// 0x80 to 0x9F.
                    	if (!Character.isISOControl((char)c))
                        	buff.append((char)c);
                    }
                    break;
                }

                case 1: {
                    switch (c) {
                        // IAC IAC yields one literal 255 character.
                        case IAC  :      buff.append((char)c); // escaped IAC
                                         state = 0;
                                         break;
                        case DO   :
                        case DONT :
                        case WILL :
                        case WONT :      state = 2;
                                         break;
                        case SB   :      state = 3;
                                         break;
                        // Any other byte after IAC is a two-byte command and is dropped.
                        default   :      state = 0;
                    };
                    break;
                }
                case 2: {
                    state = 0;
                    break;
                }
                case 3 : {
                    // Subnegotiation content is discarded up to IAC SE.
                    if (c == IAC)      state = 4;
                    break;
                }
                case 4 : {
                    if (c == SE)       state = 0;
                    else                               state = 3;
                    break;
                }
            }
        } // while non-state data
        // socket dead!
        return buff.toString();
    }

    /**
     * Sends a QCONN command over an opened socket connection and
     * checks that the response is "ok".
     * @exception IOException if command fails
     */ 
    public void command(String c) throws IOException  {
        sendCommand(c);
        String r = receiveResponse();
        try {
            // A reply shorter than 2 or 6 characters makes substring throw. This is caught below
            // and reported as an invalid response, so "ok" and "OK done" pass, while "o" fails.
            if (r.substring(0,2).equalsIgnoreCase("ok")) return;
        	if (r.substring(0,6).equalsIgnoreCase("error "))
        		throw new QConnException(this,"command \""+c+"\" error \""+r.substring(6)+"\"");
        } catch (IndexOutOfBoundsException loe) {
        }
    	throw new QConnException(this,"command \""+c+"\" invalid response \""+r+"\"");
    }

    /**
     * Parse out a qconn info command into key/value pairs, delimited by
     * white space.
     * Format is: NAME="STRING" NameLess NUMERIC STRING="STRING with white space"
     * @param s the response string.
     */
    private void parseValues(String s) {
        String key, value;
        int n, end;

        // Worked example: 'A="x y" B=3' gives A="x y" and B="3". Tokens without '=' join the next
        // key: 'X=1 foo Y=2' stores key "foo Y".
        while ((n = s.indexOf('=')) != -1) {
            key = s.substring(0, n);
            // An '=' at the very end gives an empty value, and the loop stops.
            if (++n >= s.length()) {
                end = n--;
                value = s.substring(n, n);
            }
            else
            if (s.charAt(n) == '"') {
                if ((end = s.indexOf('"', n+1)) != -1) {
                    value = s.substring(n+1, end);
                }
                else {
                    // An unterminated quote gives an empty value, and with end at -1 the loop
                    // stops.
                    value = s.substring(n, n);
                }
            }
            else {
                if ((end = s.indexOf(' ', n)) != -1) {
                    // end is moved back one so that the ++end below lands on the space; the next
                    // key is trimmed.
                    value = s.substring(n, end--);
                }
                else {
                    value = s.substring(n);
                }
            }
            qconnProperties.setProperty(key.trim(), value);
            if (end == -1 || ++end >= s.length()) {
            	break;
            }
            s = s.substring(end);
        }
    }
}
