/*
 * Stand-in for the vendor's signing service, which the signing tools reach over the network to
 * register signing keys, to sign with the vendor's key and to issue debug tokens. It is answered
 * here, on this machine, and it refuses: the stand-in holds no signing registration for anyone, so
 * every request the service would grant only to a registered developer is turned down.
 */
package net.rim.device.codesigning;

import java.io.PrintStream;

public final class SigningService {

	/** The tools' exit code for a refused request (2 would mean a wrong CSK password). */
	public static final int REFUSED = 1;

	private SigningService() {
	}

	/** Answers a request the service grants only to registered developers; returns the exit code. */
	public static int refuse(String request, PrintStream out) {
		out.println("Error: The signing service refused the " + request + ": this developer has no signing registration.");
		return REFUSED;
	}
}
