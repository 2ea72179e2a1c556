/*
 * Stand-in for the tablet SDK's key tool (blackberry-keytool), run by the IDE as a main class in a
 * child JVM. -genkeypair makes the developer certificate: a PKCS#12 keystore with a self-signed key
 * pair, made by this machine's JDK keytool. -dnamefile names a UTF-8 file holding the distinguished
 * name.
 */
package net.rim.device.codesigning.keytool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyTool {

	public static void main(String[] args) throws Exception {
		List<String> a = Arrays.asList(args);
		if (a.contains("-version")) {
			System.out.println("KeyTool version 1.0.0");
			System.exit(0);
		}
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(Arrays.asList("-storetype", "PKCS12", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365"));
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-dnamefile")) {
				command.add("-dname");
				command.add(new String(Files.readAllBytes(new File(args[++i]).toPath()), StandardCharsets.UTF_8).trim());
			} else if (args[i].equals("-storepass")) {
				// a PKCS#12 key has the keystore's password
				command.addAll(Arrays.asList("-storepass", args[i + 1], "-keypass", args[++i]));
			} else {
				command.add(args[i]);
			}
		}
		System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
