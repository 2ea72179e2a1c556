/*
 * Stand-in for the TM terminal's telnet connector (org.eclipse.tm.terminal.telnet): a TCP
 * connection to the host and port of its settings. Telnet option requests from the remote side
 * are answered (offers accepted, requests refused) and kept out of the terminal.
 */
package org.eclipse.tm.internal.terminal.telnet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorImpl;

public class TelnetConnector extends TerminalConnectorImpl {
	private static final int IAC = 255, WILL = 251, WONT = 252, DO = 253, DONT = 254, SB = 250, SE = 240;

	private final TelnetSettings settings = new TelnetSettings();
	private Socket socket;

	public TelnetSettings getTelnetSettings() {
		return settings;
	}

	public String getSettingsSummary() {
		return settings.getHost() + ":" + settings.getNetworkPort(); //$NON-NLS-1$
	}

	public void setSettings(String summary) {
		int colon = summary.lastIndexOf(':');
		settings.setHost(colon < 0 ? summary.trim() : summary.substring(0, colon).trim());
		if (colon >= 0)
			settings.setNetworkPort(summary.substring(colon + 1).trim());
	}

	protected void open() throws IOException {
		socket = new Socket(settings.getHost(), Integer.parseInt(settings.getNetworkPort()));
		final OutputStream out = socket.getOutputStream();
		InputStream filtered = new FilterInputStream(socket.getInputStream()) {
			public int read(byte[] b, int off, int len) throws IOException {
				int n = 0;
				do {
					int c = super.read();
					if (c < 0)
						return n == 0 ? -1 : n;
					if (c == IAC && (c = super.read()) != IAC) {
						if (c == SB) {
							while ((c = super.read()) >= 0 && !(c == IAC && super.read() == SE))
								;
						} else if (c >= WILL && c <= DONT) {
							int option = super.read();
							// This stub answers every offer (WILL) with DO and every request (DO)
							// with WONT, whatever the option, unlike the TM telnet connector,
							// which negotiates options such as echo and window size one by one.
							if (c == WILL || c == DO)
								out.write(new byte[] { (byte) IAC, (byte) (c == WILL ? DO : WONT), (byte) option });
						}
						continue;
					}
					b[off + n++] = (byte) c;
				} while (n < len && in.available() > 0);
				return n;
			}
		};
		setStreams(filtered, out);
	}

	protected void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
