/*
 * Receives UDP datagrams on a background daemon thread and passes each to the subclass's
 * handlePacket, reading either from a DatagramSocket bound to the configured local address or,
 * when binding fails, from a helper process launched from the bundle's os directory. The helper
 * announces each datagram as a text line on its output stream and sends the raw bytes on its error
 * stream, and proxyReceive joins the two into one DatagramPacket. setLocalSocketAddress must be
 * called before start; stop interrupts the thread, closes the socket or ends the process, then
 * waits until the thread clears its running flag. Listeners are told when the server starts and
 * when it stops.
 */
package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.IUdpServer;
import com.alrarix.tools.ide.tftp.core.IUdpServerListener;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;

public abstract class UdpServer implements IUdpServer {
	
	protected static final int BUFFER_SIZE = 1024;
	
	class ReceiveThread extends Thread {
		/**
		 * Cleared only as run ends; isStarted and stop poll it to see whether the thread is still
		 * active.
		 */
		private boolean isRunning = true;
		
		public ReceiveThread() {
			super();
			setName("Tftp Server");
			setDaemon(true);
		}
		
		public boolean isRunning(){
			return isRunning;
		}
		
		public void run() {			
			// The loop ends on interrupt or on the first exception of any kind, so one failed
			// receive stops the server.
			while (!isInterrupted()) {
				byte[] buffer= new byte[BUFFER_SIZE];
				DatagramPacket pkt= new DatagramPacket(buffer, buffer.length);

				try {
					if (proxy == null)
						dgramSocket.receive(pkt);
					else 
						proxyReceive(pkt);
					// handlePacket runs on this thread, so the next datagram is not read until it
					// returns.
					handlePacket(pkt);
				} catch (SocketException e) {
					if (!isInterrupted()) 
						TftpPlugin.log(e);
					break;
				} catch (IOException e) {
					if (!isInterrupted()) 
						TftpPlugin.log(e);
					break;
				} catch (RuntimeException e) {
					// Ends the loop like an I/O error, so isRunning is cleared below and stop()
					// does not wait forever.
					if (!isInterrupted()) 
						TftpPlugin.log(e);
					break;
				}
			}
			
			isRunning = false;
			// After an interrupt, stop() closes the connections and notifies listeners itself, so
			// doing it here only when the loop ended on its own avoids a second serverStopped
			// call.
			if (!isInterrupted()) {
				closeConnections();
				notifyStop();
			}			
			// Wakes stop(), which waits on this thread object.
			synchronized (this) {
				notifyAll();
			}
		}
	}	
	
	DatagramSocket dgramSocket;
	ListenerList serverListeners = new ListenerList(ListenerList.IDENTITY);
	
	Process proxy = null;
	// text lines from the proxy's output stream
	private BufferedReader proxy_reader = null;
	// raw packet data from the proxy's error stream
	private InputStream proxy_data = null;
	/**
	 * Configured bind address; a null or wildcard IP means listen on all interfaces.
	 */
	private InetSocketAddress localAddress;
	/**
	 * Message of the last failed start, reset to null when a start succeeds.
	 */
	private String serverError;

	private ReceiveThread serverThread;
	
	public void setLocalSocketAddress(InetSocketAddress localAddress) {
		this.localAddress = localAddress;	
	}
	
	/**
	 * While a socket is open, its actual bound address is reported; with the helper process there
	 * is no socket, so the configured address is returned.
	 */
	public InetSocketAddress getLocalSocketAddress() {
		if (dgramSocket != null) {
			if (dgramSocket.getLocalSocketAddress() instanceof InetSocketAddress)
				return (InetSocketAddress)dgramSocket.getLocalSocketAddress();
			return new InetSocketAddress(dgramSocket.getLocalAddress(), dgramSocket.getLocalPort());
		}
		return localAddress;
    }
	
	protected abstract void handlePacket(DatagramPacket pkt);
	
	/**
	 * Skips text lines until one whose first token is "request:", logging "error:" and "status:"
	 * lines and ignoring others. After the type, every other token is skipped and the ip, port and
	 * length are taken from the tokens between them.
	 */
	void proxyReceive(DatagramPacket pkt) throws IOException {
		String type = null;
		String ip = null;
		String port = null;
		String length = null;
		
		while(true) {
			String req = proxy_reader.readLine();
			if (req == null) {
				throw new IOException("Error reading from proxy task."); 
			} else {
				try {
					StringTokenizer tok = new StringTokenizer(req);
					type = tok.nextToken();
					if (type.compareTo("request:") == 0) { //$NON-NLS-1$
						tok.nextToken();
						ip = tok.nextToken();
						tok.nextToken();
						port = tok.nextToken();
						tok.nextToken();
						length = tok.nextToken();
						break;
					} else if (type.compareTo("error:") == 0) { //$NON-NLS-1$
						Status status = new Status(IStatus.ERROR, TftpPlugin.getUniqueIdentifier(), -100, req, null);
						TftpPlugin.log(status);
					} else if (type.compareTo("status:") == 0) { //$NON-NLS-1$
						Status status = new Status(IStatus.INFO, TftpPlugin.getUniqueIdentifier(), -100, req, null);
						TftpPlugin.log(status);
					}
				} catch (NoSuchElementException e) {
					// Do nothing - this isn't a request
				}
			}
		}
		
		pkt.setAddress(InetAddress.getByName(ip));
		pkt.setPort(Integer.parseInt(port));
		int data_len = Integer.parseInt(length);
		// The whole payload is read, however the pipe splits it; bytes past the buffer are read and
		// dropped, as a socket receive truncates a datagram.
		byte[] data = pkt.getData();
		// With a length of 1500 and a 1024-byte buffer, 1024 bytes fill the buffer, the other 476
		// are read and dropped, and the packet length becomes 1024.
		int keep = Math.min(data_len, data.length);
		int off = 0;
		while (off < data_len) {
			int n = off < keep ? proxy_data.read(data, off, keep - off)
					: proxy_data.read(new byte[data_len - off], 0, data_len - off);
			if (n < 0)
				throw new IOException("Error reading from proxy task.");
			off += n;
		}
		pkt.setLength(keep);
	}

		
	public void start() throws SocketException {
		synchronized (this) {
			// Calling start on a running server does nothing.
			if (isStarted()) return;
			try {
				if (localAddress == null) throw new SocketException("Local Address Not Set");
				if (localAddress.getAddress() == null || localAddress.getAddress().isAnyLocalAddress()) {
					dgramSocket = new DatagramSocket(localAddress.getPort());					
				} else {
					dgramSocket = new DatagramSocket(localAddress.getPort(), localAddress.getAddress());
				}
			} catch (SocketException e) {
				// fall back to the platform's proxy executable
				String osname = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
				// The helper is looked up under os/<lowercased os.name>, with "sunos" mapped to
				// "solaris".
				if (osname.compareTo("sunos") == 0) osname = "solaris"; //$NON-NLS-1$ //$NON-NLS-2$
				try {
					URL url = TftpPlugin.getDefault().getBundle().getEntry("/os/" + osname + "/proxy"); //$NON-NLS-1$ //$NON-NLS-2$
					// With no helper for this platform, the original bind error is thrown.
					if ( url == null ) throw e; // use the previous error
					String prog = FileLocator.toFileURL(url).getFile();
					// One array element per argument, so a space in the install path does not
					// split the program's path.
					String[] cmd;
					// The helper gets -p<port>, plus -a<address> only when a specific address is
					// configured.
					if (localAddress.getAddress() == null || localAddress.getAddress().isAnyLocalAddress()) {
						cmd = new String[] { prog, "-p" + localAddress.getPort() }; //$NON-NLS-1$
					} else {
						cmd = new String[] { prog, "-a" + localAddress.getAddress().getHostAddress(), "-p" + localAddress.getPort() }; //$NON-NLS-1$ //$NON-NLS-2$
					}					
					proxy = Runtime.getRuntime().exec(cmd);
					if ( proxy == null ) throw e; // use the previous exception
						proxy_reader = new BufferedReader(new InputStreamReader(proxy.getInputStream()));
						proxy_data = proxy.getErrorStream();
				} catch (Exception exp) {
					// Any failure here is kept for getServerError and rethrown as a
					// SocketException with the cause attached.
					serverError = exp.getLocalizedMessage();
					throw (SocketException) new SocketException(exp.getLocalizedMessage()).initCause(exp);
				}
			}	
			serverError = null;
			serverThread = new ReceiveThread();
			serverThread.start();
		}
		// Listeners are called outside the lock; addListener accepts only IUdpServerListener, so
		// the cast holds.
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IUdpServerListener)listeners[i]).serverStarted(this);
		}		
	}
	
	public String getServerError() {
		return serverError;
	}
	
	public synchronized boolean isStarted() {
		if (serverThread != null && serverThread.isRunning()){
			return true;
		}	
		return false;
	}
	
	public void stop() {
		// The first check skips locking when already stopped; the second, under the lock, handles
		// a concurrent stop.
		if(isStarted()){
			synchronized (this) {
				if (!isStarted()) return;
				// Interrupting before closing makes run treat the resulting socket error as a
				// shutdown and skip logging it.
				serverThread.interrupt();
				closeConnections();
				while (serverThread.isRunning()){
					synchronized(serverThread){
						try {
							// Waits in one-second steps and rechecks the flag, so a missed notify
							// delays stop by at most a second.
							serverThread.wait(1000);
						} catch (InterruptedException e) {
							// ignore
						}
					}
				}
				serverThread = null;
			}
			notifyStop();
		}		
	}
	
	private void notifyStop() {
		Object[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IUdpServerListener)listeners[i]).serverStopped(this);
		}		
	}

	protected void closeConnections() {
        // The helper is destroyed and awaited so its streams close and a receive blocked on them
        // can fail out.
        if (proxy != null) {
			proxy.destroy();
			try {
				// wait for process to terminate
				proxy.waitFor();
			} catch (InterruptedException e) {
				// ignore
			}
			proxy = null;
        }
		
		if (dgramSocket != null) {
			dgramSocket.close();
			dgramSocket = null;
		}
        
	}

	public void dispose() {
		stop();
		serverListeners.clear();
	}
    
	public void addListener(IUdpServerListener listener) {
		serverListeners.add(listener);
	}
	
	public void removeListener(IUdpServerListener listener) {
		serverListeners.remove(listener);
	}
	
	protected Object[] getListeners() {
		return serverListeners.getListeners();
	}
	
	/**
	 * True only while the helper process, not a socket, supplies datagrams.
	 */
	public boolean isProxied() { 
		if (proxy != null) return true;
		return false;
	}
	

}
