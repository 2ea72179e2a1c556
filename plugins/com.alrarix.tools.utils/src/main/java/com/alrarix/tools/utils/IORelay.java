package com.alrarix.tools.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CyclicBarrier;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * <p>I am a bi-directional IO relay: I relay and connect two sets of input and
 * output streams, connecting each side's input to its peer on the other side's
 * output.  I can be started up and shut down.  When no longer used, I should
 * be close()d to release any resources being used by me.</p>
 * 
 */
public abstract class IORelay implements Closeable {
	
	/**
	 * A new pump is made on each run() and is null after close().
	 */
	private IOPump pump;
	
	IORelay() {
		super();
	}
	
	/**
	 * initialize() runs before the relay is returned, so subclass resources exist before run().
	 */
	public static IORelay newIORelay(InputStream inputA, OutputStream outputA,
			InputStream inputB, OutputStream outputB) throws IOException {
		
		IORelay result = new StreamRelay(inputA, outputA, inputB, outputB);
		result.initialize();
		return result;
	}
	
	/**
	 * The server socket binds an ephemeral port. getLocalPort() tells the peer where to connect.
	 */
	public static SocketRelay newSocketRelay(InputStream input, OutputStream output) throws IOException {
		SocketRelay result = new ServerSocketRelay(input, output);
		result.initialize();
		return result;
	}
	
	public static SocketRelay newSocketRelay(InetAddress host, int port, InputStream input, OutputStream output) throws IOException {
		SocketRelay result = new ClientSocketRelay(host, port, input, output);
		result.initialize();
		return result;
	}
	
	void initialize() throws IOException {
		// hook for subclasses
	}
	
	/**
	 * A previous pump is overwritten here, not closed. The daemon thread does not keep the JVM
	 * alive.
	 */
	public synchronized void run() {
		// create a new pump for each run
		this.pump = createPump();
		
		Thread t = new Thread(pump, getRelayName());
		t.setDaemon(true);
		t.start();
	}
	
	String getRelayName() {
		return String.format("%s-%d", getClass().getSimpleName(), System.identityHashCode(this));
	}
	
	abstract IOPump createPump();
	
	public synchronized void close() throws IOException {
		// The pump reference is cleared even if closing throws, so a second close() does nothing.
		if (pump != null) try {
			pump.close();
		} finally {
			pump = null;
		}
	}
	
	static void log(Throwable t) {
		Bundle bundle = Platform.getBundle("com.alrarix.tools.utils"); //$NON-NLS-1$
		Platform.getLog(bundle).log(
				new Status(
						IStatus.ERROR, bundle.getSymbolicName(),
						"Error in I/O relay: relay broken.", t));	//$NON-NLS-1$
	}
	
	// --------------------------------------------------------------
	
	/**
	 * <p>A common abstract superclass of the pumps used by the various kinds
	 * of concrete relays.</p>
	 * 
	 */
	abstract class IOPump implements Runnable, Closeable {
		
		/**
		 * Counts channel pumps started and not yet finished. 2 means both directions are live.
		 */
		private volatile int pumpCount = 0;
		
		/**
		 * Two parties, one per direction. The action runs at the start rendezvous, where the count
		 * is 2 so nothing happens, and again at the end, where the count is 0 so the pump closes.
		 */
		private final CyclicBarrier barrier = new CyclicBarrier(2, new Runnable() {
			public void run() {
				synchronized (IOPump.this) {
					if (pumpCount <= 0) try {
						IOPump.this.close();
					} catch (IOException e) {
						// ignore this
					}
				}
			}
		});
		
		void runPump(InputStream inputA, OutputStream outputA,
				InputStream inputB, OutputStream outputB) {
			
			// Outbound copies A's input to B's output; inbound copies B's input to A's output.
			Thread t = new Thread(new ChannelPump(inputA, outputB), getOutboundPumpName());
			t.setDaemon(true);
			t.start();
			
			t = new Thread(new ChannelPump(inputB, outputA), getInboundPumpName());
			t.setDaemon(true);
			t.start();
		}
		
		String getInboundPumpName() {
			return IORelay.this.getRelayName() + ": inbound";	//$NON-NLS-1$
		}
		
		String getOutboundPumpName() {
			return IORelay.this.getRelayName() + ": outbound"; //$NON-NLS-1$
		}
		
		synchronized boolean isOpen() {
			return pumpCount >= 2;
		}
		
		synchronized void openPump() {
			pumpCount++;
		}
		
		synchronized void closePump() {
			pumpCount--;
		}
		
		/**
		 * Close all pumps.
		 */
		public void close() throws IOException {
			// reset the pump count, so that the pumps stop pumping
			pumpCount = 0;
		}
		
		private class ChannelPump implements Runnable {
			
			private final InputStream input;
			private final OutputStream output;
			
			private final byte[] buf = new byte[2048];
			
			ChannelPump(InputStream input, OutputStream output) {
				super();
				
				this.input = input;
				this.output = output;
			}
			
			public void run() {
				openPump();
				
				// wait for the other side too
				try {
					// No timeout: this waits until the other direction also starts.
					barrier.await();
				} catch (Exception e) {
					log(e);
					
					try {
						close();
					} catch (IOException e1) {
						// ignore
					}
					
					return;
				}
				
				try {
					do {
						// A read of 0 loops again; only -1 ends this direction.
						int read = input.read(buf);
						if (read < 0) {
							// end of input--I'm done
							break;
						} else if (read > 0) {
							output.write(buf, 0, read);
							// Flushing after each chunk keeps relayed data from sitting in
							// buffers.
							output.flush();
						}
					} while (true);
				} catch (IOException e) {
					// assume this was normal termination, so only
					//  log if happens when the relay is still open
					if (isOpen()) {
						log(e);
					}
				} finally {
					// close this side
					try {
						// For socket streams, closing either stream closes the socket, which also
						// ends the other direction.
						input.close();
					} catch (IOException e) {
						// ignore: best effort
					}
					
					try {
						output.close();
					} catch (IOException e) {
						// ignore: best effort
					}
					
					// count down the active pump count
					closePump();
					
					// wait for the other side
					try {
						barrier.await();
					} catch (Exception e) {
						log(e);
						
						try {
							close();
						} catch (IOException e1) {
							// ignore
						}
					}
				}
			}
		}
		
	}
	
	public static class StreamRelay extends IORelay {

		InputStream inputA;
		OutputStream outputA;
		InputStream inputB;
		OutputStream outputB;
		
		StreamRelay(InputStream inputA, OutputStream outputA, InputStream inputB, OutputStream outputB) {
			super();
			
			this.inputA = inputA;
			this.outputA = outputA;
			this.inputB = inputB;
			this.outputB = outputB;
		}
		
		@Override
		IOPump createPump() {
			return new IOPump() {
				public void run() {
					runPump(inputA, outputA, inputB, outputB);
				}
			};
		}
		
	}
	
	/**
	 * <p>I am a specialized bi-directional IO relay that works with TCP
	 * sockets.</p>
	 * 
	 */
	public abstract static class SocketRelay extends IORelay {
		
		private InputStream input;
		private OutputStream output;
		
		SocketRelay(InputStream input, OutputStream output) {
			this.input = input;
			this.output = output;
		}
		
		/**
		 * @see java.net.Socket#getLocalPort()
		 */
		public abstract int getLocalPort();
		
		@Override
		String getRelayName() {
			return String.format("SocketRelay on port %d", getLocalPort()); //$NON-NLS-1$
		}
		
		@Override
		IOPump createPump() {
			return new SocketPump();
		}
		
		abstract Socket connect() throws IOException;
		
		@Override
		public synchronized void close() throws IOException {
			try {
				super.close();
			} finally {
				// release resources opened in initialize(), even if never run
				disconnect(null);
			}
		}
		
		void disconnect(Socket socket) throws IOException {
			// subclasses can override
			if (socket != null) {
				socket.close();
			}
		}
		
		// ------------------------------------------------------------------
		
		private class SocketPump extends IOPump {

			private Socket client;
			
			private SocketPump() {
				super();
			}
			
			public void run() {
				InputStream socketIn;
				OutputStream socketOut;
				
				try {
					// create a client socket, which will block until a client
					//   is available
					client = connect();
					socketIn = client.getInputStream();
					socketOut = client.getOutputStream();
				} catch (IOException e) {
					log(e);
					
					try {
						close();
					} catch (IOException e1) {
						// ignore
					}
					
					return;
				}
				
				// now we can start pumping
				runPump(socketIn, socketOut, input, output);
			}
			
			@Override
			String getInboundPumpName() {
				return String.format("SocketPump on port %d: inbound", //$NON-NLS-1$
						getLocalPort());
			}
			
			@Override
			String getOutboundPumpName() {
				return String.format("SocketPump on port %d: outbound", //$NON-NLS-1$
						getLocalPort());
			}
			
			@Override
			synchronized boolean isOpen() {
				// in addition to the superclass' state, a socket pump is
				//   open only if its client socket is actually open
				return super.isOpen() && (client != null) && !client.isClosed();
			}
			
			@Override
			public void close() throws IOException {
				// close my client socket, too
				disconnect(client);
				super.close();
			}
			
		} /* class SocketPump */
		
	} /* class SocketRelay */
	
	private static class ServerSocketRelay extends SocketRelay {
		
		private ServerSocket server;
		
		ServerSocketRelay(InputStream input, OutputStream output) {
			super(input, output);
		}
		
		@Override
		void initialize() throws IOException {
			// Port 0 lets the system choose a free port.
			server = new ServerSocket(0);
		}
		
		@Override
		public int getLocalPort() {
			// -1 until the socket is bound.
			return server.isBound() ? server.getLocalPort() : -1;
		}
		
		@Override
		public Socket connect() throws IOException {
			// Only one client is accepted, since disconnect also closes the server socket.
			return server.accept();
		}
		
		@Override
		void disconnect(Socket socket) throws IOException {
			try {
				// the server socket's a subordinate resource to the client
				//   to which it gave life
				super.disconnect(socket);
			} finally {
				if (server != null) {
					server.close();
				}
			}
		}
	}
	
	private static class ClientSocketRelay extends SocketRelay {
		
		private InetAddress host;
		private int port;
		private Socket client;
		
		ClientSocketRelay(InetAddress host, int port, InputStream input, OutputStream output) {
			super(input, output);
			
			this.host = host;
			this.port = port;
		}
		
		@Override
		void initialize() throws IOException {
			// The socket stays unbound until connect(), so getLocalPort() returns -1 before then.
			client = new Socket();
		}
		
		@Override
		public int getLocalPort() {
			return client.isBound() ? client.getLocalPort() : -1;
		}
		
		@Override
		public Socket connect() throws IOException {
			// No timeout: this blocks until the connection succeeds or fails.
			client.connect(new InetSocketAddress(host, port));
			
			return client;
		}
		
		@Override
		void disconnect(Socket socket) throws IOException {
			try {
				super.disconnect(socket);
			} finally {
				// the pump may still be connecting and not yet hold the socket
				if (client != null) {
					client.close();
				}
			}
		}
	}
}
