/*
 * Part of the target stand-in: the target's telnet shell. A TCP server on 127.0.0.1 that gives
 * each connection this machine's /bin/sh, started in the folder the target serves, with its
 * output and errors sent back. A telnet client's end of line (CR LF or CR NUL) reaches the shell
 * as LF; no telnet options are offered.
 *
 * java -cp stubs/target/target/target-stand-in.jar com.alrarix.tools.target.standin.ShellPeer [--port N] [--root DIR]
 */
package com.alrarix.tools.target.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ShellPeer {

	public static void main(String[] args) throws IOException {
		int port = 0;
		Path root = Paths.get(".");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--root"))
				root = Paths.get(args[i + 1]);
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("shell on 127.0.0.1:" + server.getLocalPort() + ", in " + root.toAbsolutePath());
		System.out.flush();
		while (true) {
			Socket socket = server.accept();
			Process shell = new ProcessBuilder("/bin/sh", "-i").directory(root.toFile()).redirectErrorStream(true).start();
			pump(shell.getInputStream(), socket.getOutputStream(), false, socket);
			pump(socket.getInputStream(), shell.getOutputStream(), true, socket);
			shell.onExit().thenRun(() -> close(socket));
		}
	}

	/** Copies in to out on a thread of its own; lineEnds turns CR LF and CR NUL into LF. */
	private static void pump(InputStream in, OutputStream out, boolean lineEnds, Socket socket) {
		Thread t = new Thread(() -> {
			try {
				int last = -1;
				for (int c; (c = in.read()) != -1; last = c) {
					if (!lineEnds || last != '\r' || (c != '\n' && c != 0))
						out.write(lineEnds && c == '\r' ? '\n' : c);
					if (in.available() == 0)
						out.flush();
				}
				out.close();
			} catch (IOException e) {
				// one side gone
			}
			close(socket);
		}, "shell peer");
		t.setDaemon(true);
		t.start();
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
