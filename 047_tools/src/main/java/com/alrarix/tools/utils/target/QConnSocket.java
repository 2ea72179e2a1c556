/*
 * Opens a TCP connection to a QConn endpoint and speaks its line-based text protocol. The
 * constructor requires a "QCONN" greeting, then reads system info or selects a target, then
 * optionally a service, and closes the socket if any step fails. sendCommand sends requests as
 * CRLF-terminated lines. receiveResponse reads one reply line with Telnet negotiation stripped,
 * and command checks that line for "ok" or "error ". Parsed info is kept in qconnProperties for
 * getTargetName, isEndpointService and getEndian.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

public final class QConnSocket extends Socket implements IQConnDescriptor {
	private String targetName;
	private String serviceName;
	private int endian;

	public static final int LITTLE = 0;
	public static final int BIG = 1;

	private Properties qconnProperties; // System info
	private final boolean bound;
	private boolean endpoint; // Target reports services
	private final InputStream input;
	private final OutputStream output;

	/**
	 * Telnet command bytes, used by receiveResponse to strip option negotiation from reply text.
	 */
	private static final int IAC = 255;
	private static final int DONT = 254;
	private static final int DO = 253;
	private static final int WONT = 252;
	private static final int WILL = 251;
	private static final int SB = 250;
	private static final int SE = 240;

	public String getQConnHostName() {
		return getInetAddress().getHostName();
	}

	public int getQConnPort() {
		return getPort();
	}

	/**
	 * Falls back to the HOSTNAME info entry when no target name was given and info has been read.
	 */
	public String getTargetName() {
		if (qconnProperties != null
				&& (targetName == null || targetName.length() == 0))
			return qconnProperties.getProperty("HOSTNAME");
		return targetName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public boolean isBound() {
		return bound;
	} // Is connection explicit

	public boolean isQConnTarget() {
		if (targetName == null || targetName.length() == 0)
			return false;
		return true;
	}

	public boolean isEndpointService() {
		return endpoint;
	}

	public int getEndian() {
		return endian;
	}

	public Properties getProperties() {
		return qconnProperties;
	}

	public QConnDescriptor getQConnDescriptor() {
		QConnDescriptor desc = new QConnDescriptor(targetName, bound ? getQConnHostName() : null, bound ? getQConnPort()
				: -1);
		return desc;
	}

	public QConnSocket() throws IOException {
		this((String) null, (String) null, (InetAddress) null, -1);
	}

	public QConnSocket(String target) throws IOException {
		this(target, (String) null, (InetAddress) null, -1);
	}

	public QConnSocket(String target, String service) throws IOException {
		this(target, service, (InetAddress) null, -1);
	}

	/**
	 * InetAddress.getByName treats a null host as loopback, so this path and the descriptor
	 * constructors always produce a bound socket; a port of -1 still selects DEFAULT_PORT.
	 */
	public QConnSocket(String target, String service, String host, int port) throws IOException {
		this(target, service, InetAddress.getByName(host), port);
	}

	public QConnSocket(IQConnDescriptor desc, String service) throws IOException {
		this(desc.getTargetName(), service, desc.getQConnHostName(), desc.getQConnPort());
	}

	public QConnSocket(IQConnDescriptor desc) throws IOException {
		this(desc.getTargetName(), null, desc.getQConnHostName(), desc.getQConnPort());
	}

	public String toString() {
		String service = (serviceName != null && serviceName.length() != 0) ? serviceName + "@" : "";
		if (isQConnTarget()) {
			if (isBound())
				return service + getTargetName() + "<" + getQConnHostName() + ":" + getQConnPort() + ">";
			return service + getTargetName() + "<localhost:" + getQConnPort() + ">";
		} else
			return service + "<localhost:" + getQConnPort() + ">";
	}

	public QConnSocket(String target, String service, InetAddress host, int port) throws IOException {
		// With no host the local host is used and the port argument is ignored; with a host, -1
		// picks DEFAULT_PORT. Example: (null, 9000) connects to the local host on 8000.
		super(host != null ? host : InetAddress.getLocalHost(), (host != null && port != -1) ? port : DEFAULT_PORT);
		bound = (host != null);
		input = getInputStream();
		output = getOutputStream();

		try {
		String response;
		// A timeout of 0 means none was set. The greeting read is then limited to 2500 ms for an
		// explicit host or 250 ms locally, and the limit is removed afterwards. A timeout surfaces
		// as an IOException and takes the cleanup path below.
		int timeout = getSoTimeout();
		if (timeout == 0) {
			setSoTimeout(bound ? 2500 : 250);
		}
		response = receiveResponse();
		if (timeout == 0)
			setSoTimeout(0);
		if (!response.equals("QCONN")) {
			throw new IOException("QCONN not found.");
		}

		// Setup socket information
		setKeepAlive(true);
		setTcpNoDelay(true);

		if (target == null || target.length() == 0) {
			getInfo();
		}
		else
			setTarget(target);

		// Set service name of this socket
		if (service != null && service.length() != 0) {
			setService(service);
		}
		} catch (IOException e) {
			close();
			throw e;
		} catch (RuntimeException e) {
			close();
			throw e;
		}
	}

	/**
	 * Needs NUM_SRVCS and ENDIAN in the reply; if either is missing, or NUM_SRVCS is not numeric,
	 * a runtime exception is raised. Returns false and leaves endian unchanged when ENDIAN starts
	 * with neither l nor b, in either case.
	 */
	private boolean getInfo() throws IOException {
		sendCommand("info");
		String response = receiveResponse();
		qconnProperties = new Properties();
		parseValues(response);
		endpoint = Integer.parseInt(qconnProperties.getProperty("NUM_SRVCS")) != 0;
		response = qconnProperties.getProperty("ENDIAN");
		if (response.startsWith("l") || response.startsWith("L")) {
			endian = LITTLE;
		} else if (response.startsWith("b") || response.startsWith("B")) {
			endian = BIG;
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Refused once a target or a service is set, so a target is chosen at most once and only
	 * before a service. After the switch, info is read again for that target.
	 */
	public void setTarget(String target) throws IOException {
		if ((serviceName != null && serviceName.length() != 0) || (targetName != null && targetName.length() != 0)) {
			throw new IOException("setTarget: target already set");
		}
		try {
			command("target " + target);
		} catch (QConnException e) {
			throw new QConnException(this, "setTarget: Unable to find target" + target);
		}
		targetName = target;
		getInfo();
	}

	public void setService(String service) throws IOException {
		if (serviceName != null && serviceName.length() != 0) {
			throw new IOException("setService: service name already set");
		}
		try {
			command("service " + service);
		} catch (QConnException e) {
			throw new QConnException(this, "setService: " + service + " request failed");
		}
		serviceName = service;
	}

	public void sendCommand(String command) throws IOException {
		output.write((command + "\r\n").getBytes());
		output.flush();
	}

	/**
	 * Works as a state machine: 0 is plain text, 1 follows IAC, 2 skips the option byte after DO,
	 * DONT, WILL or WONT, 3 skips a subnegotiation until IAC, and 4 needs SE to leave it. Control
	 * characters such as CR are dropped. At end of stream it returns whatever was collected,
	 * possibly an empty string.
	 */
	public String receiveResponse() throws IOException {
		StringBuffer buff = new StringBuffer();
		int state = 0;

		for (int ch; (ch = input.read()) != -1;) {
			if (state == 0 && ch == '\n')
				break;
			switch (state) {
			case 0: {
				if (ch == (int) IAC) {
					state = 1;
				} else if (Character.isISOControl((char) ch) == false) {
					buff.append((char) ch);
				}
				break;
			}

			case 1: {
				switch (ch) {
				case DONT:
				case DO:
				case WONT:
				case WILL: {
					state = 2;
					break;
				}

				case SB:
					state = 3;
					break;

				// IAC IAC is an escaped data byte 255, kept as that character.
				case IAC: {
					buff.append((char) ch);
					state = 0;
					break;
				}

				default: {
					state = 0;
					break;
				}
				}
				break;
			}
			case 2: { // Ignore this character
				state = 0;
				break;
			}

			case 3: {
				if (ch == (int) IAC) {
					state = 4;
				}
				break;
			}

			case 4: {
				if (ch == (int) SE) {
					state = 0;
					break;
				}
				state = 3;
				break;
			}

			default: {
				break;
			}
			}
		}
		return buff.toString();
	}

	/**
	 * Success means the reply starts with "ok" in any case. Otherwise a QConnException carries the
	 * text after "error ", or the whole reply. A reply other than "ok" that is shorter than six
	 * characters, such as "no", makes substring throw and is reported as invalid.
	 */
	public void command(String c) throws IOException {
		sendCommand(c);
		String response = receiveResponse();
		try {
			if (response.substring(0, 2).equalsIgnoreCase("ok"))
				return;
			else if (response.substring(0, 6).equalsIgnoreCase("error ")) {
				throw new QConnException(this, "command \"" + c + "\" error \"" + response.substring(6) + "\"");
			}
		} catch (IndexOutOfBoundsException e) {
			// fall through to the invalid response error
		}
		throw new QConnException(this, "command \"" + c + "\" invalid response \"" + response + "\"");
	}

	/**
	 * Splits a reply such as NAME="a b" X=1 into properties: a quoted value runs to the next
	 * quote, an unquoted one to the next space. Here the quote at index 5 closes at 9, giving "a
	 * b". Parsing resumes at index 10 on " X=1", trim removes the space from the key, and X=1 ends
	 * the loop because no space follows. An unclosed quote stores an empty value and stops.
	 */
	private void parseValues(String text) {
		int n;

		while ((n = text.indexOf('=')) != -1) {
			String key = text.substring(0, n);
			int end;
			String value;
			if (++n < text.length()) { // If nothing follows '=' the value is empty
				if (text.charAt(n) == '"') { // Read until the closing quote
					if ((end = text.indexOf('\"', n + 1)) != -1) {
						value = text.substring(n + 1, end);
					} else {
						value = text.substring(n, n);
					}
				} else {
					if ((end = text.indexOf(' ', n)) != -1) {
						// end steps back so the shared end++ below resumes at the space itself.
						value = text.substring(n, end--); // Next key starts at the space; trimmed later
					} else {
						value = text.substring(n);
					}
				}
			} else {
				// The '=' is the last character, so the value is empty and end reaches the text
				// length, which stops the loop.
				end = n--;
				value = text.substring(n, n);
			}
			qconnProperties.setProperty(key.trim(), value);
			if (end == -1)
				break;
			end++;
			if (end >= text.length())
				break;
			text = text.substring(end);
		}
	}
}
