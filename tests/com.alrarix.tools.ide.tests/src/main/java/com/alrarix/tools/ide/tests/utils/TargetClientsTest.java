/*
 * Starts one target server through StandInTarget for the whole class and points a QConnDescriptor
 * at its host and port. Each test drives a client against that server: launching processes and
 * reading their exit status, splitting a command line, or reading a file through the file service.
 * Files placed under the server's root folder are seen by the target at the matching absolute
 * path, so root.resolve("motd") is read back as "/motd".
 */
package com.alrarix.tools.ide.tests.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.utils.target.TargetProcess;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The target service clients, under both package names, against the target
 * stand-in the IDE is laid out with (started here on a free port of the loopback interface).
 */
public class TargetClientsTest {

	/**
	 * Shared by every test; set once in startTarget and stopped in stopTarget.
	 */
	private static StandInTarget target;
	private static Path root;
	private static QConnDescriptor descriptor;

	@BeforeClass
	public static void startTarget() throws Exception {
		target = StandInTarget.start();
		root = target.root;
		descriptor = new QConnDescriptor("", target.host, target.port, false); //$NON-NLS-1$
	}

	@AfterClass
	public static void stopTarget() throws Exception {
		target.stop();
	}

	@Test
	public void launchedProcessReportsItsExitCode() throws Exception {
		TargetServiceLaunch launch = new TargetServiceLaunch(descriptor);
		try {
			launch.setCommand(new String[] { "/bin/sh", "-c", "exit 3" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			launch.launch();
			assertTrue(launch.getPid() > 0);
		} finally {
			launch.dispose();
		}
		TargetServiceLaunch query = new TargetServiceLaunch(descriptor);
		try {
			int status = -1;
			// Polls up to 50 times at 100 ms, about five seconds. A QConnException counts as not
			// finished yet, and the loop ends once a status of zero or more arrives.
			for (int i = 0; i < 50 && status < 0; i++) {
				try {
					status = query.getExitCode(launch.getPid());
				} catch (QConnException stillRunning) {
					Thread.sleep(100);
				}
			}
			// The expected value is the raw status, with exit code 3 in the second byte: 3 << 8 =
			// 768.
			assertEquals(3 << 8, status);
		} finally {
			query.dispose();
		}
	}

	@Test
	public void waitForReturnsTheExitCode() throws Exception {
		TargetProcess process = new TargetProcess(descriptor, new String[] { "/bin/sh", "-c", "exit 3" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		InputStream output = process.getInputStream();
		// The output is read to end of stream and closed before waitFor, which returns the plain
		// exit code 3 rather than the shifted status.
		while (output.read() != -1) {
		}
		output.close();
		assertEquals(3, process.waitFor());
	}

	@Test
	public void programInAFolderWithASpaceRunsThereWithItsArguments() throws Exception {
		Path dir = Files.createDirectories(root.resolve("my dir")); //$NON-NLS-1$
		Files.write(dir.resolve("prog"), "#!/bin/sh\necho \"$@\" > out\n".getBytes(StandardCharsets.UTF_8)).toFile().setExecutable(true); //$NON-NLS-1$ //$NON-NLS-2$
		TargetServiceLaunch launch = new TargetServiceLaunch(descriptor);
		try {
			launch.setCommand("\"/my dir/prog\" -a"); //$NON-NLS-1$
			// The script writes its arguments to out in its working folder, so finding out inside
			// "my dir" shows that a null working folder ran it there. The quoted path keeps the
			// space, and -a arrives as the only argument, giving "-a\n".
			launch.setWorkingDir(null); // the program's folder
			launch.launch();
		} finally {
			launch.dispose();
		}
		Path out = dir.resolve("out"); //$NON-NLS-1$
		for (int i = 0; i < 50 && (!Files.exists(out) || Files.size(out) == 0); i++)
			Thread.sleep(100);
		assertEquals("-a\n", new String(Files.readAllBytes(out), StandardCharsets.UTF_8)); //$NON-NLS-1$
	}

	@Test
	public void commandLineSplitsOffTheProgram() throws Exception {
		com.alrarix.tools.utils.target.TargetServiceLaunch launch = new com.alrarix.tools.utils.target.TargetServiceLaunch(descriptor);
		try {
			launch.setCommand("/bin/echo hi"); //$NON-NLS-1$
			assertEquals("/bin/echo", launch.getCommand()); //$NON-NLS-1$
			// The program is split off at the first space, yet getArguments still begins with the
			// program's base name: "/bin/echo hi" yields "echo hi".
			assertEquals("echo hi", launch.getArguments()); //$NON-NLS-1$
		} finally {
			launch.dispose();
		}
	}

	@Test
	public void fileServiceReadsTheTargetFile() throws Exception {
		Files.write(root.resolve("motd"), "hello target".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		TargetServiceFile files = new TargetServiceFile(descriptor);
		try {
			TargetServiceFile.TargetFileDescriptor fd = files.open("/motd", TargetServiceFile.O_RDONLY); //$NON-NLS-1$
			byte[] buffer = new byte[64];
			int n = TargetServiceFile.read(fd, buffer);
			fd.close();
			assertEquals("hello target", new String(buffer, 0, n, StandardCharsets.UTF_8)); //$NON-NLS-1$
			assertEquals(12, files.stat("/motd").size); //$NON-NLS-1$
		} finally {
			files.dispose();
		}
	}
}
