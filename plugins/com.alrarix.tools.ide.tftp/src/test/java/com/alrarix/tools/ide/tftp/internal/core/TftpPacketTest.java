/*
 * Builds raw TFTP datagrams with a helper and checks how TftpPacket reads them: the opcode,
 * filename, mode and options of a request, the block number of an acknowledgement, the code and
 * text of an error, and the rejection of a packet that is too short.
 */
package com.alrarix.tools.ide.tftp.internal.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Parsing of the packets the TFTP server receives.
 */
public class TftpPacketTest {

	private static final InetSocketAddress CLIENT = new InetSocketAddress("127.0.0.1", 40000); //$NON-NLS-1$

	/**
	 * The opcode goes out as a zero byte followed by the opcode byte, so only opcodes below 256
	 * can be built. Strings are written with a zero terminator and integers as single bytes. The
	 * data sits in a 1024-byte buffer, but the datagram length is the data length, so parsing must
	 * honor that length.
	 */
	private static TftpPacket packet(int opcode, Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(opcode);
		for (Object part : parts) {
			if (part instanceof String) {
				out.writeBytes(((String) part).getBytes());
				out.write(0);
			} else {
				out.write(((Integer) part).intValue());
			}
		}
		byte[] buffer = new byte[1024];
		byte[] data = out.toByteArray();
		System.arraycopy(data, 0, buffer, 0, data.length);
		return new TftpPacket(new DatagramPacket(buffer, data.length, CLIENT));
	}

	@Test
	public void readRequestWithOptions() {
		// The strings after the mode are option name/value pairs, which should come back as a map.
		TftpPacket p = packet(1, "images/boot.ifs", "octet", "blksize", "1428", "tsize", "0"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals(1, p.getOpcode());
		assertEquals("images/boot.ifs", p.getFilename()); //$NON-NLS-1$
		assertEquals("octet", p.getMode()); //$NON-NLS-1$
		Map<String, String> options = new HashMap<String, String>();
		options.put("blksize", "1428"); //$NON-NLS-1$ //$NON-NLS-2$
		options.put("tsize", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(options, p.getOptions());
		assertEquals(CLIENT, p.getRemoteAddress());
	}

	@Test
	public void ackErrorAndShortPackets() {
		// The two bytes read as unsigned, high byte first, give 255 * 256 + 255 = 65535, not -1.
		assertEquals(65535, packet(4, 0xff, 0xff).blockNumber);
		// The bytes 0 and 1 form the two-byte error code 1, and the message follows as a
		// zero-terminated string.
		TftpPacket error = packet(5, 0, 1, "File not found."); //$NON-NLS-1$
		assertEquals(1, error.getErrorCode());
		assertEquals("File not found.", error.getErrorMsg()); //$NON-NLS-1$
		try {
			// Three bytes of zeros must raise IllegalArgumentException with the exact message
			// checked below.
			new TftpPacket(new DatagramPacket(new byte[3], 3, CLIENT));
			org.junit.Assert.fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Not a TFTP Packet.", e.getMessage()); //$NON-NLS-1$
		}
	}
}
