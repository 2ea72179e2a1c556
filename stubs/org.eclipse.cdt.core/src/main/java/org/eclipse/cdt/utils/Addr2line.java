/*
 * Stand-in for CDT's Addr2line (CDT is not served): maps addresses of a binary to function, file
 * and line by keeping this machine's binutils "addr2line" running on it.
 */
package org.eclipse.cdt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.cdt.core.IAddress;

public class Addr2line {
	private final Process process;
	private final BufferedReader in;
	private final BufferedWriter out;
	private IAddress lastAddress;
	private String lastFunction;
	private String lastLocation;

	public Addr2line(String command, String file) throws IOException {
		process = new ProcessBuilder(command, "-C", "-f", "-e", file).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		out = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
	}

	public Addr2line(String file) throws IOException {
		this("addr2line", file); //$NON-NLS-1$
	}

	private synchronized void query(IAddress address) throws IOException {
		if (address.equals(lastAddress))
			return;
		out.write("0x" + address.toString(16) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		out.flush();
		String function = in.readLine();
		String location = in.readLine();
		if (function == null || location == null)
			throw new IOException("addr2line ended"); //$NON-NLS-1$
		int discriminator = location.indexOf(" ("); //$NON-NLS-1$
		lastLocation = discriminator > 0 ? location.substring(0, discriminator) : location;
		lastFunction = function;
		lastAddress = address;
	}

	public String getFunction(IAddress address) throws IOException {
		query(address);
		return lastFunction;
	}

	public synchronized String getFileName(IAddress address) throws IOException {
		query(address);
		int colon = lastLocation.lastIndexOf(':');
		return colon < 0 ? lastLocation : lastLocation.substring(0, colon);
	}

	public synchronized int getLineNumber(IAddress address) throws IOException {
		query(address);
		int colon = lastLocation.lastIndexOf(':');
		try {
			return colon < 0 ? -1 : Integer.parseInt(lastLocation.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getLine(IAddress address) throws IOException {
		query(address);
		return lastLocation;
	}

	public void dispose() {
		try {
			out.close();
		} catch (IOException e) {
			// already gone
		}
		process.destroy();
	}
}
