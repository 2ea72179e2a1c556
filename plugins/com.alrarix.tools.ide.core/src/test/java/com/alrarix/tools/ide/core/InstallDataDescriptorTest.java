/*
 * Checks that an InstallDataDescriptor built from the first install in the qconfig files that
 * StandInSdk writes gives a spawn environment pointing QNX_HOST, QNX_TARGET, MAKEFLAGS, PATH and
 * LD_LIBRARY_PATH at that SDK. The first test proves the environment is enough on its own by
 * compiling and running a C program with nothing else set. The second test covers a descriptor
 * with no install, which takes its host from the process environment.
 */
package com.alrarix.tools.ide.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QnxConfig.InstallData;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The environment the IDE gives to the tools it spawns for the stand-in SDK's install, used to
 * run the SDK's qcc.
 */
public class InstallDataDescriptorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void spawnEnvironmentRunsTheSdkTools() throws Exception {
		// newFolder gives writeQConfig a fresh config folder, and QnxConfig reads the qconfig
		// subfolder that writeQConfig returns.
		InstallData install = new QnxConfig(StandInSdk.writeQConfig(tmp.newFolder("config")).getPath()).getInstalls().get(0);
		InstallDataDescriptor sdk = new InstallDataDescriptor(install);

		assertEquals("6.6.0", sdk.getVersion());
		Map<String, String> env = sdk.getSpawnEnvironmentMap();
		assertEquals(StandInSdk.HOST.getPath(), env.get("QNX_HOST"));
		assertEquals(StandInSdk.TARGET.getPath(), env.get("QNX_TARGET"));
		assertEquals("-I" + StandInSdk.TARGET.getPath() + "/usr/include", env.get("MAKEFLAGS"));
		// Only the start is checked: the SDK folder and a separator must come first, and nothing
		// after the separator is pinned.
		assertTrue(env.get("PATH").startsWith(new File(StandInSdk.HOST, "usr/bin").getPath() + File.pathSeparator));
		assertTrue(env.get("LD_LIBRARY_PATH").startsWith(new File(StandInSdk.HOST, "usr/lib").getPath() + File.pathSeparator));

		File src = tmp.newFile("hello.c");
		Files.write(src.toPath(), "int main(void) { return 7; }\n".getBytes());
		File exe = new File(tmp.getRoot(), "hello");
		// the tool is looked up in the SDK's bin folders, as QNXIdePlugin.getBinaryFullpath does
		File qccPath = sdk.getHostPath().append(sdk.getBinPaths()[0]).append("qcc").toFile();
		ProcessBuilder qcc = new ProcessBuilder(qccPath.getPath(), "-Vgcc_ntox86", "-o", exe.getPath(), src.getPath()).inheritIO();
		// Clearing the environment first means qcc sees only the descriptor's variables, so a pass
		// cannot come from the shell that runs the tests.
		qcc.environment().clear();
		qcc.environment().putAll(env);
		assertEquals(0, qcc.start().waitFor());
		// main returns 7, so an exit status of 7 shows that the compiled binary itself ran.
		assertEquals(7, new ProcessBuilder(exe.getPath()).start().waitFor());
	}

	@Test
	public void descriptorWithoutInstallUsesTheEnvironment() {
		InstallDataDescriptor sdk = new InstallDataDescriptor(null);
		assertEquals(QnxConfig.USE_ENV_VARS, sdk.getName());
		String host = System.getenv("QNX_HOST");
		// An unset or blank QNX_HOST is expected to give the root path "/", and any other value is
		// expected as given.
		assertEquals(host == null || host.trim().isEmpty() ? "/" : host, sdk.getHostPath().toString());
		// a root host or target has no library folders
		if (sdk.getHostPath().isRoot())
			assertEquals(0, sdk.getLibPaths().length);
	}
}
