package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.ITftpInputStreamProvider;
import com.alrarix.tools.ide.tftp.core.ITftpRequest;
import com.alrarix.tools.ide.tftp.core.ITftpRequestListener;
import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.TftpInputStream;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.core.TftpStreamProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;

/**
 * A thread that starts the transfer of a single file to a single client. The
 * ReadRequestHandler handles a RRQ packet from the time that packet is taken
 * from the receiving buffer and completes once the request is complete, whether
 * the request is completed successfully or not.
 * <p>
 * Informs server of request completion via
 * {@link TftpServer#requestFinished}. Any status
 * information on the request is sent out via the {@link IStatus} object.
 * </p>
 * 
 */
class ReadRequestHandler extends Thread implements ITftpRequest {

    // The possible types of status for this handler
    private static final int FINISH = 4;

    /**
     * These values only select a branch in notifyListeners, so they need only be distinct.
     */
    private static final int WORKED = 3;

    private static final int ERROR = 2;

    private static final int INFO = 1;

    private static final int START = 0;

    /** The TFTP server that spawned this request */
    private final TftpServer server;

    /** The stream that will be sent to the client */
    private TftpInputStream input;

    /**
     * Remote client
     */
    private final InetSocketAddress remote;

    /**
     * List of requested options
     */
    private final Map options;

    /**
     * The listeners to any updates we have
     */
    private final ListenerList listenerList = new ListenerList(ListenerList.IDENTITY);

    /**
     * The filename requested.
     */
    private final String fFileName;

    /**
     * Creates a new thread that will service the specified request.
     * 
     * @param server
     *            the server that received the request
     * @param packet
     *            request that was received by the server
     */
    public ReadRequestHandler(TftpServer server, TftpPacket packet) {
        // Daemon, so an unfinished transfer does not keep the JVM running.
        setDaemon(true);
        // Copied because run() adds, rewrites and removes entries; the packet's own map stays
        // unchanged.
        this.options = new HashMap(packet.getOptions());
        this.server = server;
        this.remote = packet.getRemoteAddress();
        this.fFileName = packet.getFilename();
    }

    public ITftpServer getServer() {
        return server;
    }

    /**
     * Opens the requested stream from the given provider and starts the
     * transfer thread.
     * 
     * @see java.lang.Thread#start()
     */
    public synchronized void start(TftpStreamProvider stream) {
        // If opening fails, input stays null and the client gets an error packet: code 1 when the
        // file is not found, otherwise code 0 with the message. The thread is still started, so
        // run() reports FINISH and calls requestFinished.
        try {
            ITftpInputStreamProvider provider = stream.getProvider();
            input = provider.getInputStream(fFileName);
        } catch (FileNotFoundException e) {
            notifyListeners(ERROR, e);
            server.sendErrorPacket(remote, (short) 1, null);
        } catch (Exception e) {
            notifyListeners(ERROR, e);
            server.sendErrorPacket(remote, (short) 0, e.getLocalizedMessage());
        }
        super.start();
    }

    /**
     * Performs a Read request.
     */
    public void run() {

        // One decimal place, e.g. 123.456 formats as "123.5".
        DecimalFormat fmtr = new DecimalFormat("###0.0"); //$NON-NLS-1$

        // common vars
        int blockNumber = 0;
        boolean error = false;
        long startTime = System.currentTimeMillis();
        long dataSent = 0;
        long timeSinceLastUpdate = 0;
        int blkSize = 512; // default block size

        // handle negotiation for block size
        if (options.containsKey("blksize")) { //$NON-NLS-1$
            int requested;
            try {
                // A value that is not a number becomes -1 and is then dropped like any size below
                // 8.
                requested = Integer.parseInt(((String) options.get("blksize")).trim()); //$NON-NLS-1$
            } catch (NumberFormatException e) {
                requested = -1;
            }
            // RFC 2348 allows block sizes from 8 to 65464 octets
            if (requested < 8) {
                // Dropping the option keeps the block size at 512 and leaves the option out of the
                // OACK.
                options.remove("blksize"); //$NON-NLS-1$
            } else {
                // Larger requests are capped and the capped value is echoed, e.g. a request for
                // 70000 is answered with 65464.
                blkSize = Math.min(requested, 65464);
                options.put("blksize", Integer.toString(blkSize)); //$NON-NLS-1$
            }
        }

        // The send/receive packet
        byte[] sendBuffer = new byte[blkSize + 4];

        // input is null only when start() could not open the stream; the transfer is skipped, but
        // listeners still get FINISH.
        if (input != null) {
            // If the stream could not be opened, don't process any more.
            String filename = input.getFilename();

            server.logMessage("ReadRequestHandler.run() started!"); //$NON-NLS-1$
            notifyListeners(INFO, new StringBuffer("Transferring File. - ").append(filename).toString()); //$NON-NLS-1$

            // Non-zero so the loop runs at least once; after that it holds the byte count of the
            // last read.
            int toSend = blkSize; // first pass, this should not be 0.
            DatagramSocket socket = null;
            try {
                // Port 0 picks a free port on the server's own address, so the transfer runs on a
                // port separate from the one receiving requests.
                socket = new DatagramSocket(0, server.getLocalSocketAddress().getAddress());
                // Receives on this socket block for at most 250 ms.
                socket.setSoTimeout(250);
                // Connected, so datagrams from any other address or port are not delivered to this
                // socket.
                socket.connect(getRemoteAddress());

                // Process all of the options

                // PLEASE NOTE: Any options specified above (blksize) should be
                // added to the options map

                // The total size of the stream
                long available = input.getStreamSize();
                // A stream size of 0 or less also drops tsize, even when the client asked for it.
                if (available > 0 && options.containsKey("tsize")) { //$NON-NLS-1$
                    // The transfer size is only sent back when it is known
                    options.put("tsize", Long.toString(available)); //$NON-NLS-1$
                } else {
                    // remove tsize from options
                    options.remove("tsize"); //$NON-NLS-1$
                }

                // is there anything left?
                if (!options.isEmpty()) {
                    // With no accepted option, no OACK is sent and block 1 is the first reply.
                    server.sendOackPacket(socket, options);
                }

                // let listeners know about stream size
                notifyListeners(START, new Long(available));

                // One buffer serves every block; only the header and the length change from block
                // to block.
                DatagramPacket sendPkt = new DatagramPacket(sendBuffer, sendBuffer.length, remote);

                // starting packet
                while (toSend == blkSize) {

                    // increment block counter each packet
                    blockNumber++;
                    int cnt = 0;

                    // Prepare block for sending
                    byte[] sendData = sendPkt.getData();
                    sendData[cnt] = 0;
                    cnt++;
                    // DATA opcode
                    sendData[cnt] = 3;
                    cnt++;
                    // The block number goes out as two big-endian bytes and wraps after 65535,
                    // e.g. block 65536 is sent as 0x00 0x00.
                    sendData[cnt] = (byte) (blockNumber >> 8);
                    cnt++;
                    sendData[cnt] = (byte) (blockNumber & 0xff);
                    cnt++;

                    // stream into buffer
                    try {
                        // Reads until blkSize bytes follow the 4-byte header or the stream ends,
                        // as only a short block ends the transfer.
                        toSend = 0;
                        int n;
                        while (toSend < blkSize && (n = input.read(sendData, cnt + toSend, blkSize - toSend)) > 0)
                            toSend += n;
                    } catch (IOException e) {
                        toSend = 0;
                        server.sendErrorPacket(sendPkt.getSocketAddress(), (short) 0, e
                                .getLocalizedMessage());
                        notifyListeners(ERROR, e);
                        error = true;
                        break; // error
                    }
                    cnt += toSend;
                    sendPkt.setLength(cnt);
                    // Counts the 4 header bytes too, so a full 512-byte block adds 516 to the
                    // speed figure.
                    dataSent += cnt;

                    // notify listeners we have work
                    notifyListeners(WORKED, new Long(toSend));

                    // Send the Data
                    try {
                        server.logMessage("RRQ.run(): Sending Data Packet. (block:" + blockNumber + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                        socket.send(sendPkt);

                    } catch (Exception e) {
                        server.sendErrorPacket(sendPkt.getSocketAddress(), (short) 0, e
                                .getLocalizedMessage());
                        notifyListeners(ERROR, e);
                        error = true;
                        break; // error
                    }
                    // Wait for ACK of every packet, including the last (short) one
                    try {
                        server.waitForAck(socket, blockNumber, sendPkt);
                    } catch (IOException e) {
                        server.sendErrorPacket(sendPkt.getSocketAddress(), (short) 0, e
                                .getLocalizedMessage());
                        notifyListeners(ERROR, e);
                        error = true;
                        break;
                    }

                    // Set the progress bar info
                    long currTime = System.currentTimeMillis();
                    // Speed reports go out at most every 100 ms; the first pass always reports
                    // because timeSinceLastUpdate starts at 0. continue skips only the report, not
                    // the transfer.
                    if ((currTime - timeSinceLastUpdate) < 100 && timeSinceLastUpdate != 0) {
                        continue;
                    }
                    timeSinceLastUpdate = currTime;
                    float currSpeed = getCurrentSpeed(startTime, currTime, dataSent);
                    notifyListeners(INFO, new StringBuffer("Transferring File. - ").append(filename).append(" (") //$NON-NLS-1$ //$NON-NLS-2$
                            .append(fmtr.format(currSpeed)).append(" kb/s)").toString()); //$NON-NLS-1$
                }
            } catch (IOException e) {
                notifyListeners(ERROR, e);
                error = true;
            } finally {
                // Runs on every path; socket is still null if creating it failed.
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                }
            }
            // Clean up
            if (!error) {
                // Only a transfer without an error gets the completion message.
                float currSpeed = getCurrentSpeed(startTime, System.currentTimeMillis(), dataSent);
                notifyListeners(INFO, new StringBuffer("Transfer Complete! ").append(filename).append(" (") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(fmtr.format(currSpeed)).append(" kb/s)").toString()); //$NON-NLS-1$
            }

            // close the stream
            try {
                // A failure to close is ignored, since the outcome of the transfer is already
                // decided.
                input.close();
            } catch (IOException e) {
            }
        }

        // Reached on every path, including a stream that never opened, so listeners and the server
        // always see the request end.
        notifyListeners(FINISH, null);
        server.requestFinished(this);
        return;
    }

    /**
     * Returns the current speed in kb/s. from start to current time.
     * 
     * @param startTime
     * @param time
     * @param dataSent
     * @return the transfer speed in kb/s
     */
    private float getCurrentSpeed(long startTime, long time, long dataSent) {
        // e.g. 1,048,576 bytes in 2000 ms gives 512.0 kb/s. With 0 ms elapsed, the float division
        // yields Infinity, or NaN when dataSent is also 0, rather than throwing.
        float timePassed = (float) (time - startTime) / 1000.0f;
        return (dataSent / timePassed) / 1024F;
    }

    /**
     * Notifies all registered listeners of the given event type.
     * 
     * @param type
     * @param arg
     */
    private void notifyListeners(int type, Object arg) {
        // Works on a snapshot, so listeners added or removed during dispatch take effect from the
        // next event.
        Object[] listeners = listenerList.getListeners();
        switch (type) {
            case START:
                for (int i = 0; i < listeners.length; i++) {
                    ((ITftpRequestListener) listeners[i]).start(this, ((Number) arg).longValue());
                }
                break;
            case WORKED:
                for (int i = 0; i < listeners.length; i++) {
                    ((ITftpRequestListener) listeners[i]).worked(this, ((Number) arg).longValue());
                }
                break;
            case ERROR: {
                // Some exceptions carry no message; toString() at least gives the class name.
                String msg = ((Exception) arg).getLocalizedMessage();
                if (msg == null)
                    msg = arg.toString();
                // Needs the plugin to be active, since getDefault() is used directly.
                IStatus status = new Status(IStatus.ERROR, TftpPlugin.getDefault().getBundle().getSymbolicName(),
                        -1, msg, (Exception) arg);
                for (int i = 0; i < listeners.length; i++) {
                    ((ITftpRequestListener) listeners[i]).status(this, status);
                }
            }
                break;
            case INFO: {
                IStatus status = new Status(IStatus.INFO, TftpPlugin.getDefault().getBundle().getSymbolicName(),
                        -1, (String) arg, null);
                for (int i = 0; i < listeners.length; i++) {
                    ((ITftpRequestListener) listeners[i]).status(this, status);
                }
            }
                break;
            case FINISH:
                for (int i = 0; i < listeners.length; i++) {
                    ((ITftpRequestListener) listeners[i]).finish(this);
                }
                break;
        }
    }

    public void addStreamListener(ITftpRequestListener listener) {
        // The list compares by identity: adding the same instance twice keeps one entry, and
        // removal needs that same instance.
        listenerList.add(listener);
    }

    public void removedStreamListener(ITftpRequestListener listener) {
        listenerList.remove(listener);
    }

    public InetSocketAddress getRemoteAddress() {
        return remote;
    }

    public String getFilename() {
        return fFileName;
    }
}
