package com.alrarix.tools.ide.tests.tftp;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.internal.core.TftpPreferenceInitializer;
import com.alrarix.tools.ide.tftp.internal.core.TftpSearchPathsProvider;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Preferences;
import org.junit.Test;

/**
 * The IDE's TFTP server, on a port set in its preferences, serves the files of
 * its search paths to a TFTP client on 127.0.0.1, sending each block, the last one too, again until
 * it is acknowledged, and answers with an error packet for a name outside them.
 */
public class TftpServerTest {

	@Test
	public void serverSendsFilesOfTheSearchPaths() throws Exception {
		Path dir = Files.createTempDirectory("tftp"); //$NON-NLS-1$
		byte[] image = new byte[700];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) i;
		Files.write(dir.resolve("boot.ifs"), image); //$NON-NLS-1$
		Files.write(dir.resolve("block.ifs"), java.util.Arrays.copyOf(image, 512)); //$NON-NLS-1$
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
		prefs.setValue(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS, dir.toString());
		prefs.setValue(TftpPreferenceInitializer.TFTP_PREF_STREAM_PROVIDER, "com.alrarix.tools.ide.tftp.searchPaths"); //$NON-NLS-1$
		prefs.setValue(TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT, port);
		// the provider as the view's drop-down picks it (a server made earlier read the preference once)
		for (com.alrarix.tools.ide.tftp.core.TftpStreamProvider provider : TftpPlugin.getDefault().getInputStreamProviders())
			if (provider.getID().equals("com.alrarix.tools.ide.tftp.searchPaths")) //$NON-NLS-1$
				TftpPlugin.getDefault().getServer().setInputStreamProvider(provider);
		Path outside = Files.createTempFile(dir.getParent(), "outside", ".ifs"); //$NON-NLS-1$ //$NON-NLS-2$
		try (DatagramSocket client = new DatagramSocket(); DatagramSocket other = new DatagramSocket(); DatagramSocket lost = new DatagramSocket()) {
			client.setSoTimeout(10000);
			other.setSoTimeout(10000);
			lost.setSoTimeout(10000);
			assertEquals("[3, 700]", read(client, port, "boot.ifs", image, false)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("[5]", read(other, port, "../" + outside.getFileName(), null, false)); //$NON-NLS-1$ //$NON-NLS-2$
			// one full block ends with an empty block, which comes again while its ACK is missing
			assertEquals("[3, 512]", read(lost, port, "block.ifs", java.util.Arrays.copyOf(image, 512), true)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			Files.delete(outside);
		}
	}

	/**
	 * A read request; returns the opcode of the answer and, for data, the bytes received (which must match). With lastAckLost
	 * the last block is acknowledged only when it comes a second time.
	 */
	private static String read(DatagramSocket client, int port, String name, byte[] expected, boolean lastAckLost) throws Exception {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		request.write(new byte[] { 0, 1 });
		request.write((name + "\0octet\0").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		client.send(new DatagramPacket(request.toByteArray(), request.size(), InetAddress.getLoopbackAddress(), port));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[516];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			client.receive(packet);
			if (buffer[1] != 3)
				return "[" + buffer[1] + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			if (packet.getLength() < 516 && lastAckLost) {
				lastAckLost = false;
				continue;
			}
			data.write(buffer, 4, packet.getLength() - 4);
			client.send(new DatagramPacket(new byte[] { 0, 4, buffer[2], buffer[3] }, 4, packet.getSocketAddress()));
			if (packet.getLength() < 516)
				break;
		}
		assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(data.toByteArray()));
		return "[3, " + data.size() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
