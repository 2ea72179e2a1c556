package com.alrarix.tools.ide.tests;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The start test: boots the laid-out IDE (./run) under $DISPLAY with this module's bundle added,
 * which checks every project bundle and plugin.xml and runs the in-platform tests; each line of its
 * report is one test here.
 */
@RunWith(Parameterized.class)
public class IdeStartTest {

	private final String line;

	public IdeStartTest(String name, String line) {
		this.line = line;
	}

	@Parameters(name = "{0}")
	public static Collection<Object[]> results() throws Exception {
		File root = new File(System.getProperty("ide.root", "../..")).getCanonicalFile();
		File work = Files.createTempDirectory("ide-start").toFile();
		File report = new File(work, "report.txt");
		// secure storage, of its own, takes its master password from a file, so no password dialog waits for a user
		File password = new File(work, "password");
		Files.write(password.toPath(), "tests".getBytes(StandardCharsets.UTF_8));
		ProcessBuilder pb = new ProcessBuilder(new File(root, "run").getPath(), "-data", new File(work, "ws").getPath(),
				"-eclipse.password", password.getPath(), "-eclipse.keyring", new File(work, "secure_storage").getPath());
		pb.environment().put("IDE_EXTRA_BUNDLES", System.getProperty("ide.testBundle"));
		pb.environment().put("IDE_JAVA_OPTS", "-Dide.tests.report=" + report + " " + System.getProperty("ide.tests.opts", ""));
		pb.redirectErrorStream(true).redirectOutput(new File(work, "ide.log"));
		Process ide = pb.start();
		if (!ide.waitFor(30, TimeUnit.MINUTES)) {
			ide.destroyForcibly();
		}
		List<Object[]> rows = new ArrayList<>();
		if (!report.exists()) {
			rows.add(new Object[] { "IDE start", "FAIL IDE start: no report; see " + new File(work, "ide.log") });
			return rows;
		}
		for (String l : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8)) {
			String name = l.replaceFirst("^(PASS|FAIL) ", "").replaceFirst(": .*", "");
			rows.add(new Object[] { name, l });
		}
		return rows;
	}

	@Test
	public void passes() {
		if (!line.startsWith("PASS "))
			fail(line);
		assertTrue(true);
	}
}
