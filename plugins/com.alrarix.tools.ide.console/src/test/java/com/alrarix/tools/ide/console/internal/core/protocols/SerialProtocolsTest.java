/*
 * Tests the console's raw-binary and SendNto file transfers by running them through
 * TerminalProtocolDriver over a transport whose output lands in an in-memory buffer. JUnit builds
 * a fresh instance per test, so each test starts with an empty line buffer and its own transport,
 * which tearDown disposes. Most tests run the driver synchronously, read the final task name that
 * the driver sets on the monitor, and then wait for the transport's writer thread to drain before
 * comparing bytes. Other tests call processBlock and handleIncomingData directly to feed reply
 * codes from the target.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.TerminalProtocolDriver;
import com.alrarix.tools.ide.console.internal.core.transports.BaseTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Test;

/**
 * The console's file protocols, driven by TerminalProtocolDriver over a transport whose line is
 * an in-memory stream.
 */
// SendNto and RawBinary driven as the Terminal view's Send File drives them
public class SerialProtocolsTest {

	/**
	 * Starts the transport's threads at construction, so the streams must be set before
	 * startThreads runs.
	 */
	static class MemoryTransport extends BaseTransport {
		MemoryTransport(InputStream in, OutputStream out) {
			setInputStream(in);
			setOutputStream(out);
			setName("memory");
			startThreads();
		}
	}

	/**
	 * Keeps only the last task name set, which is where the driver leaves its final outcome.
	 */
	static class Monitor extends NullProgressMonitor {
		String task;

		public void setTaskName(String name) {
			task = name;
		}
	}

	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	/**
	 * The empty input gives the transport's reader end of stream at once.
	 */
	private final MemoryTransport transport = new MemoryTransport(new ByteArrayInputStream(new byte[0]), line);

	@After
	public void tearDown() {
		transport.dispose();
	}

	private static byte[] data(int size) {
		byte[] b = new byte[size];
		// The pattern varies from byte to byte, e.g. i = 37 gives 259, which is stored as 3.
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	/** The writer thread may still be writing the last block when flush returns. */
	private byte[] sent(int expected) throws InterruptedException {
		// Waits at most 200 × 10 ms = 2 s and then returns whatever arrived, so a short transfer
		// fails in the assertion rather than hanging.
		for (int i = 0; i < 200 && line.size() < expected; i++)
			Thread.sleep(10);
		return line.toByteArray();
	}

	private String send(ITerminalProtocol protocol, byte[] file) {
		Monitor monitor = new Monitor();
		new TerminalProtocolDriver(monitor, protocol, transport, new ByteArrayInputStream(file)).run();
		return monitor.task;
	}

	@Test
	public void rawBinarySendsTheFileUnchangedInBlocks() throws Exception {
		byte[] file = data(5000);
		assertEquals("Transfer Complete!", send(new RawBinary(), file));
		assertArrayEquals(file, sent(file.length));
	}

	@Test
	public void sendNtoFramesPackets() throws Exception {
		byte[] file = data(200);
		assertEquals("Transfer Complete!", send(new SendNto(), file));

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// 200 bytes split into packets of 128 and 72. Each header's fourth byte is one less than
		// its payload length (127, then 71), and its second byte counts packets from 0.
		expected.write(0x80);
		expected.write(new byte[] { (byte) 0x81, 0, 0, 127, 0, 0, 0, 0 });
		expected.write(file, 0, 128);
		expected.write(new byte[] { (byte) 0x81, 1, 0, 71, 0, 0, 0, 0 });
		expected.write(file, 128, 72);
		expected.write(new byte[] { (byte) 0x82, (byte) 0x82, (byte) 0x82, (byte) 0x82 });
		assertArrayEquals(expected.toByteArray(), sent(expected.size()));
	}

	@Test
	public void sendNtoStopsOnAbortCodeFromTarget() throws Exception {
		SendNto protocol = new SendNto();
		protocol.setTransport(transport);
		protocol.setDataStream(new ByteArrayInputStream(data(300)));
		assertEquals(128, protocol.processBlock());
		protocol.handleIncomingData(new byte[] { 2 }, 1);
		// After an abort, every further call keeps returning -1.
		assertEquals(-1, protocol.processBlock());
		assertEquals("Transfer Aborted - Data Out Of Sequence", protocol.getErrorString());
		assertEquals(-1, protocol.processBlock());

		protocol.setDataStream(new ByteArrayInputStream(data(300)));
		protocol.processBlock();
		// A reply code the protocol does not list gives the generic message.
		protocol.handleIncomingData(new byte[] { 9 }, 1);
		protocol.processBlock();
		assertEquals("Transfer Aborted - Unknown Error", protocol.getErrorString());
	}

	@Test
	public void sendNtoIgnoresBytesReceivedBeforeTheTransfer() throws Exception {
		SendNto protocol = new SendNto();
		protocol.setTransport(transport);
		protocol.handleIncomingData(new byte[] { '#', ' ' }, 2);
		protocol.setDataStream(new ByteArrayInputStream(data(10)));
		// Bytes received before the data stream was set do not abort it. 10 bytes go out in one
		// call, and 0 then marks the end.
		assertEquals(10, protocol.processBlock());
		assertEquals(0, protocol.processBlock());
	}

	@Test
	public void transfersEndWhenTheFileIsShorterThanAnnounced() throws Exception {
		byte[] file = data(100);
		ITerminalProtocol[] protocols = { new RawBinary(), new SendNto() };
		for (int i = 0; i < protocols.length; i++) {
			Monitor monitor = new Monitor();
			// available() overstates the size, yet each transfer must finish when the stream hits
			// its real end.
			new TerminalProtocolDriver(monitor, protocols[i], transport, new ByteArrayInputStream(file) {
				public synchronized int available() {
					return 5000;
				}
			}).run();
			assertEquals("Transfer Complete!", monitor.task);
		}
		// Raw binary runs first, so the first 100 bytes on the line are its copy; SendNto's framed
		// output follows them.
		assertArrayEquals(file, Arrays.copyOf(sent(file.length), file.length));
	}

	@Test(timeout = 10000)
	public void transferEndsWithTheErrorWhenTheLineFails() throws Exception {
		MemoryTransport broken = new MemoryTransport(new ByteArrayInputStream(new byte[0]), new OutputStream() {
			public void write(int b) throws IOException {
				throw new IOException("Port closed"); //$NON-NLS-1$
			}
		});
		Monitor monitor = new Monitor();
		// Every write throws, and the driver reports the exception message with an "Error: "
		// prefix.
		new TerminalProtocolDriver(monitor, new RawBinary(), broken, new ByteArrayInputStream(data(5000))).run();
		broken.dispose();
		assertEquals("Error: Port closed", monitor.task);
	}

	/** A line (here a socket) on which no data arrives: its reader stays blocked in read. */
	@Test(timeout = 10000)
	public void reopenReturnsWhileNoDataArrives() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			MemoryTransport idle = new MemoryTransport(client.getInputStream(), line);
			// Gives the reader thread time to block in read, since no one writes to the peer
			// socket.
			Thread.sleep(200);
			idle.reopen();
			idle.dispose();
		}
	}

	@Test
	public void driverReportsTheProtocolError() throws Exception {
		SendNto protocol = new SendNto() {
			public int processBlock() {
				// Injects reply code 1 before every block.
				handleIncomingData(new byte[] { 1 }, 1);
				return super.processBlock();
			}
		};
		assertEquals("Error: Transfer Aborted - Checksum Failure", send(protocol, data(300)));
		// 300 bytes would need three packets. Only the start byte and two full packets of 8 header
		// plus 128 data bytes (273) reach the line before the error stops the transfer.
		byte[] out = sent(1 + 2 * (8 + 128));
		assertEquals(1 + 2 * (8 + 128), out.length);
		assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x81 }, Arrays.copyOf(out, 2));
	}
}
