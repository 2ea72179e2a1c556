package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.ITftpConstants;
import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.ITftpServerListener;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.core.TftpStreamProvider;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Preferences.IPropertyChangeListener;
import org.eclipse.core.runtime.Preferences.PropertyChangeEvent;

/**
 * TFTP server that can serve multiple clients at once.
 * Only read requests are supported.
 */
public class TftpServer extends UdpServer implements ITftpServer, IPropertyChangeListener {
	
    /* ack timeout in milliseconds */
	static final int ACK_TIMEOUT_MS = 250;
    
	/* maximum number of passes in waitForAck() */
	static final int COUNTDOWN      = 50; 
    
	private TftpStreamProvider streamProvider = null;
	/**
	 * Keyed by the remote socket address string, holding that client's ReadRequestHandler, so each
	 * remote address has at most one live read session.
	 */
	HashMap inProgress = new HashMap();
	
	private boolean debug = TftpPlugin.getDefault().isDebugging();
	private Preferences fPreferences = TftpPlugin.getDefault().getPluginPreferences();

	/**
	 * Start failures are logged, not thrown, so a constructed server may be left unstarted.
	 */
	public TftpServer() {
		fPreferences.addPropertyChangeListener(this);
    	
    	String streamID = fPreferences.getString("tftp.stream.provider");
	    // If no registered provider matches the saved ID, streamProvider stays null and
	    // handlePacket answers every request with "No Stream Provider".
	    if (streamID != null) {
	    	TftpStreamProvider[] streams = TftpPlugin.getDefault().getInputStreamProviders();
	    	for (int i = 0; i < streams.length; i++) {
	    		if (streamID.equals(streams[i].getID())) {
	    			streamProvider = streams[i];
	    			break;
	    		}
	    	}	    		
	    }
	    
	    try {
			start();
		} catch (SocketException e) {
			TftpPlugin.log(e);
		}
	}
	
	/**
	 * setupNetwork must run first: UdpServer.start binds to the address it sets and throws "Local
	 * Address Not Set" without it.
	 */
	public void start() throws SocketException {
		setupNetwork();
		super.start();
	}
	
	public void dispose() {
		fPreferences.removePropertyChangeListener(this);
		super.dispose();
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// Only keys under "tftp.network" restart the server. Stop-then-start rebinds with the new
		// port and interface.
		if (event.getProperty().startsWith("tftp.network")) {
			// apply new network settings
    		stop();
    		try {
				start();
			} catch (SocketException e) {
				TftpPlugin.log(e);
			}
		}
	}
	
    private void setupNetwork() { 
    	int port = fPreferences.getInt("tftp.network.port");
    	// 0 means unset and falls back to 69, the well-known TFTP port.
    	if (port == 0) port = 69;
    	
    	InetAddress localAddress = null;
    	// Picks the first non-loopback, site-local address of the named interface. If the
    	// interface is missing or has no such address, localAddress stays null and the server
    	// binds to every interface.
    	if (!fPreferences.getBoolean("tftp.network.any")) {
    		String name = fPreferences.getString("tftp.network.name");
	    	NetworkInterface intface;
			try {
				intface = NetworkInterface.getByName(name);
				if (intface != null) {
					Enumeration addrs = intface.getInetAddresses();
					while (addrs.hasMoreElements()) {
						InetAddress element = (InetAddress)addrs.nextElement();
						if (!element.isLoopbackAddress() && element.isSiteLocalAddress()) {
							localAddress = element;
							break;
						}
					}
				}
			} catch (SocketException e) {
				// ignore
			}
    	}
    	
		InetSocketAddress localAddr = new InetSocketAddress(localAddress, port);
		setLocalSocketAddress(localAddr);
    }
	
	/*
	 * Send an Error packet to the given remote address.  The error
	 * descriptions are found in ITftpConstants.ERROR_DESC.
	 */
	void sendErrorPacket(SocketAddress remote, short errorCode,	String message) {
		byte buffer[] = new byte[1024];

		try {
	        DatagramPacket pkt = new DatagramPacket(buffer, buffer.length, remote);
	
	        byte[] data = pkt.getData();
	        
	        /* The error opcode is a 0x0005 short which is placed in two bytes
	         * (big-endian) within the packet. */
	        int i = 0;
	        data[i++] = 0;
	        data[i++] = 5;
	
	        /* The next two bytes are the errorCode associated with this
	         * packet. */
	        data[i++] = (byte) (errorCode >> 8);
	        data[i++] = (byte) (errorCode & 0xff);
	
	        /* Now we add the descriptive error message to the packet. */
			byte[] desc = null;
	        // A caller's message is used only with code 0; any other code takes its text from
	        // ERROR_DESC, so the code must be a valid index there.
	        if (errorCode != 0  || message == null)
	            desc = ITftpConstants.ERROR_DESC[errorCode].getBytes();
	        else
	            desc = message.getBytes();
	        for (int j = 0; j < desc.length; j++)
	        	data[i++] = desc[j];
	
	        /* The message is terminated by a 0 byte */
	        data[i++] = 0x00;
	
	        /* Now we set the length of the packet. */
	        pkt.setLength(i);
	
	        /* Now we send the packet out.  If we fail to send the packet, there
	         * isn't much we can do about it. */
	        DatagramSocket socket = new DatagramSocket(0, getLocalSocketAddress().getAddress());
	        try {
	        	socket.send(pkt);
	        } finally {
	        	socket.close();
	        }
	
	        // Logs the message argument, which is null when the text came from ERROR_DESC.
	        logMessage("Error Packet Sent: " + errorCode + ":" + message);
    
		} catch (SocketException e) {
			TftpPlugin.log(e);
		} catch (IOException e) {
			TftpPlugin.log(e);
		}
    }
    
    /*
     * Send OACK packet.
     */
    void sendOackPacket(DatagramSocket socket, Map options) throws SocketException {
    	// OACK layout is opcode 6, then key, 0, value, 0 for each option. The zero delimiters come
    	// from the freshly zeroed buffer, since i only skips over them. {"blksize"="512"} gives a
    	// length of 2 + 8 + 4 = 14.
    	byte buffer[] = new byte[1024];
	    DatagramPacket pkt = new DatagramPacket(buffer, buffer.length, socket.getRemoteSocketAddress());
	    byte[] data = pkt.getData();
	    data[0] = 0x0;
	    data[1] = 0x6;
		int i = 2;
	    Iterator itr = options.entrySet().iterator();
	    while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry)itr.next();
	    	try {
		    	String key = entry.getKey().toString();
		    	String valueString = entry.getValue().toString(); 
				logMessage("Oack Packet Data: " + key + ":" + valueString);
	
				// Both encodings are done before any copy, so an option that fails to encode is
				// skipped whole.
				byte[] opt = key.getBytes("US-ASCII"); //$NON-NLS-1$
				byte[] value = valueString.getBytes("US-ASCII"); //$NON-NLS-1$
				
				System.arraycopy(opt, 0, data, i, opt.length);
				// advance past the opt string + Data Packet delimiter
				i += opt.length + 1;
				
				System.arraycopy(value, 0, data, i, value.length);
				// advance past the value string + Data Packet delimiter
				i += value.length + 1;
			} catch (UnsupportedEncodingException e) {
				TftpPlugin.log(e);
			}
		}
	    pkt.setLength(i);
		try {
			socket.send(pkt);
		    // The client acknowledges an OACK with block 0. Any failure here reaches the caller as
		    // a SocketException.
		    waitForAck(socket, 0, pkt);
		    logMessage("Oack Packet Sent: ");
		} catch (Exception e) {
			throw new SocketException("Socket Error: " + e.getMessage());
		}
    }
	
	/*
	 * This method waits for an ack on a given socket from the
	 * remote side.  It unpacks the packet and assures it is the correct
	 * packet.
	 */
	void waitForAck(DatagramSocket socket, final int blockNum, final DatagramPacket sendPkt) throws IOException {
	    byte buffer[] = new byte[1024];
		// Timeouts and block mismatches draw from the same budget. With a 250 ms socket timeout,
		// 50 passes is about 12.5 s.
		int countdown = COUNTDOWN;
		/* Create a packet to receive the ack into. */
	    DatagramPacket ackPkt = new DatagramPacket(buffer, buffer.length, socket.getRemoteSocketAddress());
		while (true) {
			try {
			    socket.receive(ackPkt);
		    	/* create a tftp packet from the recieved data */
				TftpPacket tftpPkt;
				try {
					tftpPkt = new TftpPacket(ackPkt);
				} catch (IllegalArgumentException e) {
					/* a datagram too short for TFTP is handled like a stale ACK */
					throw new InterruptedIOException("internal throw");
				}
				/* get the opcode */
		        switch (tftpPkt.getOpcode()) {
		        	case 4:
		    		    /* Get two bytes from the buffer to make up the
		    		     * unsigned block number. */
		    		    int ackBlockNum = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
		    	
		    		    // A stale or duplicate ACK is handled like a timeout: it costs one pass
		    		    // and triggers a resend.
		    		    if (blockNum != ackBlockNum) {
				    		logMessage("Block Number Mis-match: waiting for " + blockNum +
				    				" remote replied " + ackBlockNum);
				    		/* throw to simulate a SocketTimeoutException */
		    	    		throw new InterruptedIOException("internal throw");
				    	}
		    			break;
			        // An error packet from the client ends the wait at once, with no retry.
			        case 5:
						throw new SocketException("TFTP Error: " + tftpPkt.getErrorMsg() +
								"(" + tftpPkt.getErrorCode() + ")");	        	
					default:
						throw new SocketException("Unexpected TFTP Packet Type: " + tftpPkt.getOpcode());
				}
				/* have successful get - exit */
				break; 
		    } catch (InterruptedIOException e) {
		    	if (--countdown <= 0) {
		    		throw new SocketException("TFTP Error: no Ack from client");
		    	}
		    	/* re-send packet */
		    	logMessage("waitForAck(): re-sending packet.");
		    	try {
			    	socket.send(sendPkt);
		    	} catch (IOException se) {
					throw new SocketException("Socket Error: " + se.getMessage());
		    	}
		    }
		}
	}
    
    private synchronized void startReadSession(final DatagramPacket pkt) {
    	TftpPacket packet;
		try {
			packet = new TftpPacket(pkt);
		} catch (Exception e) {
			sendErrorPacket(pkt.getSocketAddress(), (short) 0, e.getLocalizedMessage());
			return;
		}

		
		// A repeated RRQ from an address whose handler is still alive is dropped silently. An
		// entry whose thread has ended is replaced.
		if (inProgress.containsKey(pkt.getSocketAddress().toString())) {
			// old request is still there
			Thread old = (Thread)inProgress.get(pkt.getSocketAddress().toString());
			if (old.isAlive()) return;
			// expected to finish shortly
			inProgress.remove(pkt.getSocketAddress().toString());
		}
		ReadRequestHandler readRequest = new ReadRequestHandler(this, packet);
		// Removal in requestFinished finds this entry only if getRemoteAddress() returns this same
		// string.
		inProgress.put(pkt.getSocketAddress().toString(), readRequest);
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof ITftpServerListener) {
				((ITftpServerListener)listeners[i]).startRequest(readRequest);
			}
		}
		// Listeners see the request before its transfer starts.
		readRequest.start(getInputStreamProvider());
    
    }
   
    /**
     * Frees the address so a later RRQ from the same client starts a new session.
     */
    void requestFinished(ReadRequestHandler readRequest) {
    	synchronized (this) {
    		inProgress.remove(readRequest.getRemoteAddress());
    	}
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof ITftpServerListener) {
				((ITftpServerListener)listeners[i]).finishRequest(readRequest);
			}
		}
    }
    
    
	/*
	 * Once a datagram packet is received, it needs to be determined if it is a
	 * read request.  A read request starts a read session; any other packet
	 * type is answered with an error packet.
	 */
	protected void handlePacket(final DatagramPacket pkt) {
		
		logMessage("Initial request has been received from address " + pkt.getAddress().toString() + ':' + pkt.getPort());
	
		/* Check to make sure an input stream provider has been set.  If not,
		 * send back a generic error. */
		if (getInputStreamProvider() == null) {
			// This is checked before the opcode, so while no provider is set, every packet type
			// gets this error.
			sendErrorPacket(pkt.getSocketAddress(), (short) 0, "No Stream Provider");
			return;
		}
	
		/* The packet must at least hold the four bytes TftpPacket requires. */
	    if (pkt.getLength() < 4) {
	        sendErrorPacket(pkt.getSocketAddress(), (short) 0, "Protocol Error");
	        return;
	    }

	    // Reached only with at least four bytes, so TftpPacket accepts the packet.
	    TftpPacket packet = new TftpPacket(pkt);
	    
		// Opcodes outside 1–5 get no reply.
		switch (packet.getOpcode()) {
		/* Read Request */
		case 1:
			logMessage("OPCODE_RRQ: " + pkt.getSocketAddress().toString());
			logMessage("handlePacket(): Got a Read Reqeuest");
			// create the session
			startReadSession(pkt);
			break;
	
		/* Write request is not implemented */
		case 2:
			logMessage("OPCODE_WRQ: " + pkt.getSocketAddress().toString());
			// Write requests are refused with code 2, whose text comes from ERROR_DESC.
			sendErrorPacket(pkt.getSocketAddress(), (short) 2, null);
			break;
	
		/* The case of a data packet should never occur - just to be safe. */
		case 3:
			logMessage("OPCODE_DATA: " + pkt.getSocketAddress().toString());
			sendErrorPacket(pkt.getSocketAddress(), (short) 0, "Internal Error");
			break;
	
		/* The case of a ack packet should never occur - just to be safe. */
		case 4:
			logMessage("OPCODE_ACK: " + pkt.getSocketAddress().toString());
			sendErrorPacket(pkt.getSocketAddress(), (short) 0, "Internal Error");
			break;
	
		/* The case of a error packet should never occur - just to be safe. */
		case 5:
			logMessage("OPCODE_ERROR: " + pkt.getSocketAddress().toString());
			sendErrorPacket(pkt.getSocketAddress(), (short) 0, "Internal Error");
			break;
		}
	}
	
	protected void logMessage(String msg) {
		if (debug) System.out.println("TFTP: " + msg); //$NON-NLS-1$
	}

    /**
     * Stores the input stream provider to be used by this server.
     */
    
    public void setInputStreamProvider(TftpStreamProvider provider) {
    	streamProvider = provider;
    	// Saves the ID so the constructor restores this provider next time. The provider must not
    	// be null, since getID is called on it.
    	fPreferences.setValue("tftp.stream.provider", streamProvider.getID());
    	TftpPlugin.getDefault().savePluginPreferences();
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof ITftpServerListener) {
				((ITftpServerListener)listeners[i]).streamProviderChanged(this);
			}
		}
    }
    
    /**
     * Returns the current input stream provider.
     */
    public TftpStreamProvider getInputStreamProvider() {
    	return streamProvider;
    }

}
