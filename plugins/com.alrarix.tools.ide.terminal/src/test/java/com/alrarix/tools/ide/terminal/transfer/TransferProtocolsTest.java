/*
 * Tests the RawBinary and SendNto transfer protocols as TerminalProtocolDriver runs them over a
 * TerminalConnectorImpl. The connector writes into an in-memory buffer and reads from a pipe that
 * the test feeds. connect() builds and connects a new connector before each test, and disconnect()
 * closes it afterwards. The files sent are made in a temporary folder, filled with a repeating
 * byte pattern.
 */
package com.alrarix.tools.ide.terminal.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorImpl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The terminal's transfer protocols over a connector whose line is an in-memory stream.
 */
// SendNto and RawBinary driven as the File Transfer wizard drives them
public class TransferProtocolsTest {

	/**
	 * TemporaryFolder creates a fresh folder for each test and deletes it afterwards, so the
	 * generated files never outlive a test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Bytes the protocol sends toward the target, which the tests compare with the expected
	 * output.
	 */
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	/**
	 * Bytes the connector passes to the terminal display; the SendNto test expects incoming text
	 * to land here.
	 */
	private final ByteArrayOutputStream screen = new ByteArrayOutputStream();
	/**
	 * The test's end of the pipe: bytes written here become readable on the connector's input
	 * stream.
	 */
	private PipedOutputStream target;
	private TerminalConnectorImpl connector;
	private ITerminalConnectorInfo info;

	@Before
	public void connect() throws IOException {
		// The pipe buffers up to 4096 bytes; the tests write at most three bytes at a time, so
		// their writes never block.
		final PipedInputStream fromTarget = new PipedInputStream(4096);
		target = new PipedOutputStream(fromTarget);
		connector = new TerminalConnectorImpl() {
			protected void open() {
				// open() installs the pipe as input and the line buffer as output, so the
				// protocols see these streams only after connect.
				setStreams(fromTarget, line);
			}

			protected void close() {
			}

			public String getSettingsSummary() {
				return ""; //$NON-NLS-1$
			}

			public void setSettings(String summary) {
			}
		};
		connector.connect(new ITerminalControl() {
			public void setState(TerminalState state) {
			}

			public OutputStream getRemoteToTerminalOutputStream() {
				return screen;
			}
		});
		// isInitialized follows isConnected, so it turns false as soon as the connector is
		// disconnected.
		info = new ITerminalConnectorInfo() {
			public String getId() {
				return "memory"; //$NON-NLS-1$
			}

			public String getName() {
				return getId();
			}

			public ITerminalConnector getConnector() {
				return connector;
			}

			public boolean isInitialized() {
				return connector.isConnected();
			}
		};
	}

	@After
	public void disconnect() {
		connector.disconnect();
	}

	/**
	 * Byte i is i*7 truncated to a byte, so byte 40 holds 280, stored as 24.
	 */
	private File file(int size) throws IOException {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (i * 7);
		File f = tmp.newFile();
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	public void rawBinarySendsTheFileUnchanged() throws Exception {
		File f = file(5000);
		new TerminalProtocolDriver(new NullProgressMonitor(), new RawBinary(), info, f).run();
		// RawBinary adds no framing: the line must equal the file byte for byte.
		assertArrayEquals(Files.readAllBytes(f.toPath()), line.toByteArray());
	}

	@Test
	public void sendNtoFramesPackets() throws Exception {
		File f = file(200);
		byte[] data = Files.readAllBytes(f.toPath());
		new TerminalProtocolDriver(new NullProgressMonitor(), new SendNto(), info, f).run();

		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// The 200 bytes go out as packets of 128 and 72. In each header the byte after the packet
		// index is 0, the next is the length minus one (127 and 71), and the frame ends with four
		// 0x82 bytes.
		expected.write(0x80);
		expected.write(new byte[] { (byte) 0x81, 0, 0, 127, 0, 0, 0 });
		expected.write(data, 0, 128);
		expected.write(new byte[] { (byte) 0x81, 1, 0, 71, 0, 0, 0 });
		expected.write(data, 128, 72);
		expected.write(new byte[] { (byte) 0x82, (byte) 0x82, (byte) 0x82, (byte) 0x82 });
		assertArrayEquals(expected.toByteArray(), line.toByteArray());
	}

	@Test
	public void sendNtoSkipsAcksEchoesTextAndAbortsOnErrorCode() throws Exception {
		SendNto protocol = new SendNto();
		protocol.setTransport(connector);
		protocol.setDataStream(new java.io.FileInputStream(file(300)));
		// The leading 0 is expected to be consumed as an acknowledgment, and "ok" to be echoed to
		// the screen while the block is still sent.
		target.write(new byte[] { 0, 'o', 'k' });
		target.flush();
		// Polls at most 200 times at 10 ms, about two seconds, so processBlock sees all three
		// bytes.
		for (int i = 0; i < 200 && connector.getInputStream().available() < 3; i++)
			Thread.sleep(10);
		assertEquals(128, protocol.processBlock());
		assertEquals("ok", screen.toString()); //$NON-NLS-1$

		// A byte of 2 from the target must make the next processBlock throw the out-of-sequence
		// error.
		target.write(2);
		target.flush();
		for (int i = 0; i < 200 && connector.getInputStream().available() < 1; i++)
			Thread.sleep(10);
		try {
			protocol.processBlock();
			fail();
		} catch (IOException e) {
			assertEquals("Transfer Aborted - Data Out Of Sequence", e.getMessage()); //$NON-NLS-1$
		}
	}

	@Test
	public void driverRefusesAnEmptyFileAndALostConnection() throws Exception {
		try {
			// A zero-length file must be refused before anything is sent.
			new TerminalProtocolDriver(new NullProgressMonitor(), new RawBinary(), info, file(0)).run();
			fail();
		} catch (IOException e) {
			assertEquals("File is empty", e.getMessage()); //$NON-NLS-1$
		}
		// After this, isInitialized reports false, and the driver is expected to fail with the
		// connection message.
		connector.disconnect();
		try {
			new TerminalProtocolDriver(new NullProgressMonitor(), new RawBinary(), info, file(10)).run();
			fail();
		} catch (IOException e) {
			assertEquals("Unexpected lose of connection", e.getMessage()); //$NON-NLS-1$
		}
	}
}
