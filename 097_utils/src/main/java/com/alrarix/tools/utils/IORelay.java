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
 * Pumps bytes between two I/O streams, to give the impression they are one.
 * <p>
 * Simple I/O redirection may only bind an {@link InputStream} or {@link OutputStream} with a
 * similar stream to which to direct bytes, but typically to one at a time. However,
 * many {@link InputStream}s and {@link OutputStream}s are naturally connected,
 * as reader and writer sides of a pipe or socket, for example.
 * </p><p>
 * An {@link IORelay} binds a paired {@link InputStream} and {@link OutputStream} with
 * another pair, and gives the impression they are a single pair joined by a pipe.  It
 * is started with {@link #run()} and stopped with {@link #close()}.
 * </p>
 */
public abstract class IORelay implements Closeable {

    /**
     * initialize() runs after construction so a subclass's sockets exist before use. No bytes move
     * until run() is called.
     */
    public static IORelay newIORelay(InputStream inputA, OutputStream outputA, InputStream inputB,
            OutputStream outputB ) throws IOException {
        IORelay result = new StreamRelay( inputA, outputA, inputB, outputB );
        result.initialize();
        return result;
    }

    /**
     * Listens on a free port chosen by the system. Read getLocalPort() after this returns to tell
     * the peer where to connect; the accept happens later, on the pump thread.
     */
    public static SocketRelay newSocketRelay(InputStream input, OutputStream output) throws IOException {
        SocketRelay result = new ServerSocketRelay(input, output);
        result.initialize();
        return result;
    }

    /**
     * The socket is created unconnected here. The connection to host:port is made only when run()
     * starts the pump.
     */
    public static SocketRelay newSocketRelay(InetAddress host, int port, InputStream input,
            OutputStream output) throws IOException {
        SocketRelay result = new ClientSocketRelay(host, port, input, output);
        result.initialize();
        return result;
    }

    /** Allows the subclass to perform its initialization. */
    void initialize() throws IOException {}

    /** I/O pump - thread that links the streams. */
    private IOPump pump;

    IORelay() {}

    /**
     * Pumps bytes between two I/O streams.
     */
    public synchronized void run() {

        // Each call creates a fresh pump. close() discards it, and a closed pump is never reused.
        this.pump = createPump();
        Thread t = new Thread(pump, getRelayName());
        // Daemon threads, so a running relay does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    String getRelayName() {
        return String.format("%s-%d", this.getClass().getSimpleName(), System.identityHashCode(this));
    }

    /**
     * Allows implementations representing differing underlying streams to return
     * an instance sharing a command interface onto those streams.
     * @return an instance, not <code>null</code>
     */
    abstract IOPump createPump();

    /**
     * Closes the pump, if one is running.
     * @throws IOException if there is a problem closing the pump.
     */
    public synchronized void close() throws IOException {

        // Safe to call repeatedly. The pump reference is cleared even if closing it throws.
        if ( pump != null ) {
            try {
                pump.close();
            } finally {
                pump = null; // can't re-use
            }
        }
    }

    static void log( Throwable t ) {
        Bundle bundle = Platform.getBundle( "com.alrarix.tools.utils" );
        Platform.getLog(bundle).log(
                new Status(IStatus.ERROR, bundle.getSymbolicName(), "Error in I/O relay: relay broken.", t));
    }

    /**
     * An I/O pump abstraction, to support different kinds of I/O relays.
     */
    abstract class IOPump implements Runnable, Closeable {

        /** Number of channel pumps currently running. */
        private volatile int pumpCount = 0;
        /** Synchronizes the two channel pumps; closes this pump once neither is running. */
        private final CyclicBarrier barrier;

        IOPump() {

            // The two channel pumps are the barrier's two parties and meet twice: once after both
            // start and once after both finish. The action closes the pump only at the second
            // meeting. For example, it sees a count of 2 after two openPump calls, and 0 after two
            // closePump calls.
            this.barrier = new CyclicBarrier(2, new Runnable() {

                public void run() {
                    synchronized (IOPump.this) {
                        if (pumpCount <= 0) {
                            try {
                                close();
                            } catch (IOException e) {
                                // best effort
                            }
                        }
                    }
                }
            });
        }

        /**
         * Creates and runs the threads to pump bytes between two I/O streams.
         * One input stream is read to the output stream of the pair, and vice versa, until the
         * streams are closed.
         * @param inputA one input stream
         * @param outputA one output stream
         * @param inputB other input stream
         * @param outputB other output stream
         */
        void runPump(InputStream inputA, OutputStream outputA, InputStream inputB,
                OutputStream outputB) {

            // The outbound direction copies A's input to B's output; the inbound direction copies
            // B's input to A's output.
            Thread t = new Thread( new ChannelPump( inputA, outputB ), getOutboundPumpName() );
            t.setDaemon( true );
            t.start();

            t = new Thread( new ChannelPump( inputB, outputA ), getInboundPumpName() );
            t.setDaemon( true );
            t.start();
        }

        String getInboundPumpName() {
            return IORelay.this.getRelayName() + ": inbound";
        }

        String getOutboundPumpName() {
            return IORelay.this.getRelayName() + ": outbound";
        }

        /**
         * Answers if this pump has open streams to communicate through.
         * @return {@code true} if this pump has open streams, {@code false} otherwise.
         */
        synchronized boolean isOpen() {
            // Open only while both directions are running. This lets a pump skip logging I/O
            // errors that follow the other side shutting down.
            if ( pumpCount >= 2 ) { return true; }
            return false;
        }

        /** Reports that a new communication pump has been started. */
        synchronized void openPump() {
            pumpCount++;
        }

        /**
         * Reports that a communication pump has been closed.
         * This may be because a communication in one direction has stopped,
         * perhaps due to an I/O error.
         */
        synchronized void closePump() {
            pumpCount--;
        }

        /**
         * Closes all communication and releases all resources for this pump.
         */
        public void close() throws IOException {

            // This resets only the count. Subclasses release the underlying streams or sockets,
            // then call this.
            pumpCount = 0;
        }

        private class ChannelPump implements Runnable {

            private final InputStream input;

            private final OutputStream output;

            private final byte buf[];

            ChannelPump( InputStream input, OutputStream output ) {
                // Each direction has its own 2048-byte buffer, so the two threads never share one.
                this.buf = new byte[2048];
                this.input = input;
                this.output = output;
            }

            public void run() {
                int read;

                // The count is raised before the first barrier, so the barrier action sees 2 and
                // does not close the pump at startup.
                openPump();

                try {
                    // Waits until the opposite direction has started too. If the wait fails, the
                    // whole pump is closed and nothing is copied.
                    barrier.await();
                } catch (Exception e) {
                    log( e );
                    try {
                        close();
                    } catch (IOException e1) {
                        // best effort
                    }

                    return;
                }

                 try {
                    // A read of -1 means end of stream and stops this direction; a zero-length
                    // read is skipped. Each chunk is flushed at once so the bytes reach the other
                    // side without waiting for more data.
                    while ( ( read = input.read( buf ) ) >= 0 ) {
                        if ( read > 0 ) {
                            output.write( buf, 0, read );
                            output.flush();
                        }
                    }
                } catch (IOException e) {
                    // An error after the pump stops being open usually results from the other side
                    // closing, so it is not logged.
                    if (isOpen()) {
                        log(e);
                    }
                } finally {
                    // Ending one direction closes both of its streams, even if the other direction
                    // is still running.
                    try {
                        input.close();
                    } catch (IOException e1) {
                    }
                    try {
                        output.close();
                    } catch (IOException e1) {
                    }

                    // The count is lowered before the second barrier, so the action sees 0 once
                    // both directions have finished and closes the pump.
                    closePump();
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        log( e );
                        try {
                            close();
                        } catch (IOException e1) {
                            // best effort
                        }
                    }
                }
            }

        }
    }

    /**
     * An I/O relay that binds two I/O streams together.
     */
    public static class StreamRelay extends IORelay {

        InputStream inputA;
        OutputStream outputA;
        InputStream inputB;
        OutputStream outputB;

        /**
         * Constructor.
         * @param inputA one input stream to pump
         * @param outputA one output stream to write to
         * @param inputB other input stream to pump
         * @param outputB other output stream to write to
         */
        StreamRelay(InputStream inputA, OutputStream outputA, InputStream inputB, OutputStream outputB) {
            this.inputA = inputA;
            this.outputA = outputA;
            this.inputB = inputB;
            this.outputB = outputB;
        }

        @Override
        IOPump createPump() {
            return new IOPump(){

                public void run() {

                    runPump(inputA, outputA, inputB, outputB);
                }

            };
        }
    }

    /**
     * An I/O relay that binds two I/O streams together with a socket - pumping to it from
     * the input stream, and from it to the output stream.
     */
    public static abstract class SocketRelay extends IORelay {

        private InputStream input;
        private OutputStream output;

        public abstract int getLocalPort();

        /**
         * Constructor.
         * @param input an input stream to pump bytes to the socket
         * @param output an output stream to write bytes sent by the socket
         */
        SocketRelay( InputStream input, OutputStream output ) {

            this.input = input;
            this.output = output;
        }

        @Override
        String getRelayName() {
            // The name includes the local port, which is -1 until the socket is bound.
            return String.format("SocketRelay on port %d", getLocalPort());
        }

        @Override
        IOPump createPump() {
            return new SocketPump();
        }

        private class SocketPump extends IOPump {

            private Socket client;

            private SocketPump() {
            }

            public void run() {
                InputStream socketIn;
                OutputStream socketOut;

                try {
                    // Connecting blocks (accept waits for a peer), but this runs on the relay
                    // thread, not the caller's.
                    client = connect();
                    socketIn = client.getInputStream();
                    socketOut = client.getOutputStream();
                } catch (IOException e) {
                    log( e );
                    try {
                        close();
                    } catch (IOException e1) {
                        // best effort
                    }
                    return;
                }

                // Bytes from the socket go to the relay's output stream; bytes from the relay's
                // input stream go to the socket.
                runPump(socketIn, socketOut, SocketRelay.this.input, SocketRelay.this.output);
            }

            @Override
            String getInboundPumpName() {
                return String.format("SocketPump on port %d: inbound", getLocalPort());
            }

            @Override
            String getOutboundPumpName() {
                return String.format("SocketPump on port %d: outbound", getLocalPort());
            }

            @Override
            synchronized boolean isOpen() {
                // Open also requires a connected socket that has not been closed.
                if (super.isOpen() && client != null && !client.isClosed()) { return true; }
                return false;
            }

            @Override
            public void close() throws IOException {
                // The client socket may be null if connecting failed; disconnect accepts null.
                SocketRelay.this.disconnect(client);
                super.close();
            }

        }

        /**
         * Establishes the socket connection.
         * @return the connected socket.
         * @throws IOException if the connection cannot be established.
         */
        abstract Socket connect() throws IOException;

        @Override
        public synchronized void close() throws IOException {
            try {
                super.close();
            } finally {
                // release resources opened in initialize(), even if never run
                disconnect( null );
            }
        }

        /**
         * Disconnects the {@code socket}.
         * The default implementation simply closes the {@code socket}.
         * @param socket a socket or {@code null}.
         * @throws IOException if the socket cannot be closed or the superclass cannot complete
         * its counterpart disconnection.
         */
        void disconnect(Socket socket) throws IOException {

            if ( socket != null ) {
                socket.close();
            }
        }
    }

    private static class ServerSocketRelay extends SocketRelay {

        private ServerSocket server;

        /**
         * Constructor.
         * @param input an input stream to pump bytes to the socket
         * @param output an output stream to write bytes sent by the socket
         */
        ServerSocketRelay(InputStream input, OutputStream output) {
            super(input, output);
        }

        @Override
        void initialize() throws IOException {
            // Port 0 asks the system for any free port.
            this.server = new ServerSocket(0);
        }

        @Override
        public int getLocalPort() {
            // -1 until the server socket is bound.
            return server.isBound() ? server.getLocalPort() : -1;
        }

        @Override
        public Socket connect() throws IOException {
            return server.accept();
        }

        @Override
        void disconnect(Socket socket) throws IOException {
            try {
                super.disconnect(socket);
            } finally { // might not have a socket at this point
                // The listening socket is also closed, so this relay serves at most one
                // connection. This runs even if no client was ever accepted.
                if ( server != null ) { server.close(); }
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
            // Created unbound and unconnected, so getLocalPort() answers -1 until connect() runs.
            this.client = new Socket();
        }

        @Override
        public int getLocalPort() {
            return client.isBound() ? client.getLocalPort() : -1;
        }

        @Override
        public Socket connect() throws IOException {

            // Blocks, with no timeout, until connected or failed. Returns the same socket created
            // in initialize().
            client.connect(new InetSocketAddress(host, port));
            return client;
        }

        @Override
        void disconnect(Socket socket) throws IOException {
            try {
                super.disconnect(socket);
            } finally { // the pump may still be connecting and not yet hold the socket
                if ( client != null ) { client.close(); }
            }
        }
    }
}
