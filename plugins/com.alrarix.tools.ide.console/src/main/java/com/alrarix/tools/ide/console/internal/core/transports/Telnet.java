/*
 * Connects to a host over TCP port 23 and strips telnet command sequences from the bytes the base
 * reader thread receives. It accepts the options the server offers, refuses the options it
 * requests, and queues each reply through the base write path.
 */
package com.alrarix.tools.ide.console.internal.core.transports;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A transport type for telnet.
 */
public class Telnet extends BaseTransport {

	private static final int	DEFAULT_PORT	= 23;
	private static final int	IAC				= 0xff;
	private static final int	DO				= 0xfd;
	private static final int	WONT			= 0xfc;
	private static final int	WILL			= 0xfb;

	private Socket socket = null;


	/**
	 * Creates a telnet transport type.
	 *
	 * @param host the host to connect to.
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public Telnet(String host) throws UnknownHostException, IOException{

		socket = new Socket(InetAddress.getByName(host), DEFAULT_PORT);
		setInputStream(socket.getInputStream());
		setOutputStream(socket.getOutputStream());
		setName(host);
		startThreads();

	}

	public void dispose(){
		super.dispose();
		if (socket != null){
			try {
				socket.close();
			} catch (IOException e) { }
			socket = null;
		}
	}

	/**
	 * Loops until a data byte is found. For example, FF FB 01 queues FF FD 01 and reading goes on,
	 * FF FF returns 255, and any other command after FF consumes one option byte, which is
	 * dropped.
	 */
	protected int read() throws IOException {
		byte[] answer	= new byte[3];
		while (true){
			int value = super.read();
			if (value != IAC)
				return value;
			int action = super.read();
			if (action == IAC){
				return action;
			} else {
				int option = super.read();
				// accept every option the server offers, refuse every option it requests
				switch (action){
					case WILL:
						answer[0] = (byte)IAC;
						answer[1] = (byte)DO;
						answer[2] = (byte)option;
						super.write(answer);
						break;
					case DO:
						answer[0] = (byte)IAC;
						answer[1] = (byte)WONT;
						answer[2] = (byte)option;
						super.write(answer);
						break;
				}
			}
		}
	}

	/**
	 * Fills b only while available() reports more bytes, so one call returns what is already
	 * buffered. A -1 from read makes this return -1, which ends the reader thread.
	 */
	protected int read(byte[] b) throws IOException {
		int count = 0;
		int next;
		while (count < b.length){
			if ((next = read()) == -1)
				return -1;
			b[count++] = (byte)next;
			if (available() <= 0) break;
		}
		return count;
	}

}
