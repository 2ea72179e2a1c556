package com.alrarix.tools.ide.tests.workbench;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * File > Restart, the SDK installer's Finish and a changed API level restart the workbench, which
 * ends java with 24 or 23: ./run starts the IDE again, with the same
 * arguments, until it ends with another code. A java on the PATH here plays the IDE's exits.
 */
public class RestartTest {

	@Test
	public void runStartsTheIdeAgainOnARestartCode() throws Exception {
		File root = new File(Platform.getInstallLocation().getURL().getPath()).getParentFile().getParentFile().getParentFile();
		Path dir = Files.createTempDirectory("restart"); //$NON-NLS-1$
		Path starts = dir.resolve("starts"), java = dir.resolve("java"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(java, ("#!/bin/sh\necho \"$*\" >> " + starts + "\ncase $(wc -l < " + starts //$NON-NLS-1$ //$NON-NLS-2$
				+ ") in 1) exit 24 ;; 2) exit 23 ;; *) exit 3 ;; esac\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		java.toFile().setExecutable(true);
		ProcessBuilder pb = new ProcessBuilder(new File(root, "run").getPath(), "-data", dir.resolve("ws").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		pb.environment().put("PATH", dir + File.pathSeparator + System.getenv("PATH")); //$NON-NLS-1$ //$NON-NLS-2$
		pb.environment().put("IDE_CONFIGURATION", dir.resolve("configuration").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		Process run = pb.redirectErrorStream(true).redirectOutput(dir.resolve("run.log").toFile()).start(); //$NON-NLS-1$
		run.waitFor(2, TimeUnit.MINUTES);
		assertEquals(3, run.exitValue());
		List<String> lines = Files.readAllLines(starts);
		assertEquals(3, lines.size());
		assertEquals(lines.get(0), lines.get(2));
		assertEquals(true, lines.get(1).contains("-data " + dir.resolve("ws"))); //$NON-NLS-1$
	}
}
