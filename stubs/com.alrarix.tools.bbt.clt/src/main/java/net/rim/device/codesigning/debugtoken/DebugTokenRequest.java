/*
 * Stand-in for the tablet SDK's debug-token tool (blackberry-debugtokenrequest), run by the IDE as
 * a main class in a child JVM. Debug tokens and their registration come from the vendor's signing
 * service, whose stand-in refuses them (see SigningService).
 */
package net.rim.device.codesigning.debugtoken;

import java.util.Arrays;

import net.rim.device.codesigning.SigningService;

public class DebugTokenRequest {

	public static void main(String[] args) {
		if (Arrays.asList(args).contains("-version")) {
			System.out.println("DebugTokenRequest version 1.0.0");
			System.exit(0);
		}
		System.exit(SigningService.refuse(Arrays.asList(args).contains("-register") ? "debug token registration" : "debug token request", System.out));
	}
}
