/*
 * Tests the qconn install and uninstall round trip on a fresh temporary copy of an SDK tree.
 * sdkCopy copies the tree, writes an agent file with a fixed modification time, and sets the
 * action's static fields by reflection, so it must run before any action call. The test then
 * expects checksums to fail before install and pass after it, and uninstall to restore the agent's
 * bytes and time from the zip backup.
 */
package com.alrarix.tools.ide.updater.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.updater.action.QconnUpdaterAction;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The qconn patch of the bundled 6.6.0 tarball on a copy of the SDK stand-in that holds the agent
 * it replaces. The action's setup() reads the install and the bundle, so the state it leaves is set
 * here: base folder, version, backup folder and tarball.
 */
public class QconnUpdaterTest {

	private static final String AGENT = "target/qnx6/x86/usr/sbin/qconn";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passing null to Field.set targets a static field; an unknown name throws
	 * NoSuchFieldException.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = QconnUpdaterAction.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private Path sdkCopy() throws Exception {
		Path from = Paths.get("../../stubs/sdk");
		Path to = tmp.getRoot().toPath().resolve("sdk");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Files.walk lists the root first and each directory before its contents, so every
				// parent exists before a child is copied; the root relativizes to an empty path
				// and maps to the target itself.
				Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		Path base = to.resolve("sdp");
		Files.createDirectories(base.resolve(AGENT).getParent());
		Files.write(base.resolve(AGENT), "#!/bin/sh\n# qconn target agent 6.6.0\n".getBytes("UTF-8"));
		// A fixed time lets the test show that uninstall restores the time as well as the
		// contents.
		Files.setLastModifiedTime(base.resolve(AGENT), java.nio.file.attribute.FileTime.fromMillis(1000000000000L));
		set("base", base.toString());
		set("version", "660");
		set("backupDir", base + File.separator + "ide470-backup");
		set("installFileURL", new File("resources/qconn-patch-660.tar").toURI().toURL());
		return base;
	}

	@Test
	public void installReplacesTheAgentAndUninstallRestoresIt() throws Exception {
		Path base = sdkCopy();
		byte[] old = Files.readAllBytes(base.resolve(AGENT));
		QconnUpdaterAction action = new QconnUpdaterAction();

		assertFalse("the old agent differs from the patch", action.calcChecksums());
		assertArrayEquals(new String[] { AGENT }, QconnUpdaterAction.getFileList());

		assertTrue(QconnUpdater.installUpdate());
		assertTrue("the patched agent matches the tarball", action.calcChecksums());
		// The backup entry is named by the agent's path relative to the base.
		try (ZipFile backup = new ZipFile(base.resolve("ide470-backup/qconn-backup-660.zip").toFile())) {
			assertEquals(old.length, backup.getEntry(AGENT).getSize());
		}

		assertTrue(QconnUpdater.uninstallUpdate());
		assertArrayEquals(old, Files.readAllBytes(base.resolve(AGENT)));
		assertEquals(1000000000000L, base.resolve(AGENT).toFile().lastModified());
		assertFalse(action.calcChecksums());
	}
}
