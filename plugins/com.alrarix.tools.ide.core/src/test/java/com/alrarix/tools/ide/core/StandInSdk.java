package com.alrarix.tools.ide.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stand-in SDK of stubs/sdk, with its qconfig filled in the way the start script does it.
 */
final class StandInSdk {

	static final File DIR = new File(System.getProperty("basedir", "."), "../../stubs/sdk").getAbsoluteFile().toPath().normalize().toFile();
	static final File HOST = new File(DIR, "sdp/host/linux/x86_64");
	static final File TARGET = new File(DIR, "sdp/target/qnx6");

	private StandInSdk() {
	}

	/** Writes the filled-in qconfig files into configDir/qconfig and returns that folder. */
	static File writeQConfig(File configDir) throws IOException {
		File qconfig = new File(configDir, "qconfig");
		qconfig.mkdirs();
		for (File template : new File(DIR, "qconfig-template").listFiles()) {
			String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
			Files.write(new File(qconfig, template.getName()).toPath(), text.replace("@SDK_DIR@", DIR.getPath()).getBytes(StandardCharsets.UTF_8));
		}
		return qconfig;
	}
}
