/*
 * Tests QnxConfig against the qconfig folder that StandInSdk writes: reading the installs and
 * finding one by name, failures on unknown names and empty folders, and the rules parseFile
 * applies to single XML files. It also covers the save and read-back round trip and the natural
 * ordering of InstallData. Each test gets its own temporary folder, so files written by one test
 * never reach another.
 */
package com.alrarix.tools.ide.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.core.QnxConfig.PackageData;
import com.google.common.collect.Ordering;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the install of the stand-in SDK (stubs/sdk) the way the IDE reads $QNX_CONFIGURATION/qconfig.
 */
public class QnxConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheStandInInstall() throws Exception {
		// writeQConfig puts the files in root/qconfig and returns that folder, so this is the path
		// QnxConfig reads.
		QnxConfig config = new QnxConfig(StandInSdk.writeQConfig(tmp.getRoot()).getPath());

		assertEquals(1, config.getInstalls().size());
		InstallData install = config.getInstalls().get(0);
		assertEquals("Software Development Platform 6.6.0 (stand-in)", install.getName());
		assertEquals("6.6.0", install.getVersion());
		assertEquals(new File(StandInSdk.DIR, "sdp").getPath(), install.getBaseDir());
		assertEquals(StandInSdk.HOST.getPath(), install.getHostDir());
		assertEquals(StandInSdk.TARGET.getPath(), install.getTargetDir());
		assertTrue(config.getPackages().isEmpty());
		// Looking the install up by its full name must give an object equal to the one in the
		// list.
		assertEquals(install, config.getInstallData("Software Development Platform 6.6.0 (stand-in)"));
	}

	@Test(expected = NoSuchElementException.class)
	public void unknownInstallNameFails() throws Exception {
		// A name with no matching install throws NoSuchElementException instead of returning null.
		new QnxConfig(StandInSdk.writeQConfig(tmp.getRoot()).getPath()).getInstallData("QNX SDP 7.0");
	}

	@Test(expected = IOException.class)
	public void configDirWithoutXmlFails() throws Exception {
		// The temporary root holds no install files, and the constructor throws IOException
		// instead of producing an empty config.
		new QnxConfig(tmp.getRoot().getPath());
	}

	@Test
	public void parseFileRules() throws Exception {
		String target = StandInSdk.TARGET.getPath();
		// no <version>: read from $QNX_TARGET/etc/qversion; no <name>: the file name
		InstallData noVersion = (InstallData) QnxConfig.parseFile(xml("sdp.xml",
				"<qnxSystemDefinition><installation><host>/h</host><target>" + target + "</target></installation></qnxSystemDefinition>"));
		// The name comes from sdp.xml without its .xml extension.
		assertEquals("sdp", noVersion.getName());
		assertEquals("6.6.0", noVersion.getVersion());

		// an install whose target folder is missing is dropped, and so is one with an explicit type
		assertNull(QnxConfig.parseFile(xml("gone.xml",
				"<qnxSystemDefinition><installation><target>" + target + "/missing</target></installation></qnxSystemDefinition>")));
		// This input differs from the accepted one only in the type attribute, so the attribute
		// alone is enough to drop the install.
		assertNull(QnxConfig.parseFile(xml("typed.xml",
				"<qnxSystemDefinition><installation type=\"bsp\"><target>" + target + "</target></installation></qnxSystemDefinition>")));

		// the Neutrino values may stand inside <targetOS type="nto">
		InstallData nested = (InstallData) QnxConfig.parseFile(xml("nested.xml",
				"<qnxSystemDefinition><installation><targetOS type=\"nto\"><target>" + target
						+ "</target><name>N</name><version>7.0</version></targetOS><targetOS type=\"linux\"><target>/l</target></targetOS></installation></qnxSystemDefinition>"));
		assertEquals("N", nested.getName());
		assertEquals("7.0", nested.getVersion());
		// Name, version and target come only from the nto block, while the linux block's target
		// becomes the linux target folder.
		assertEquals("/l", nested.getLinuxTargetDir());

		// A qnxPackageInstall root gives a PackageData, not an InstallData, so the cast only holds
		// for this kind of file.
		PackageData pkg = (PackageData) QnxConfig.parseFile(xml("pkg.xml",
				"<qnxPackageInstall><package><name>P</name><version>1.2</version><installLocation>/opt/p</installLocation></package></qnxPackageInstall>"));
		assertEquals("P", pkg.getName());
		assertEquals("/opt/p", pkg.getInstallLoc());

		// Malformed XML makes parseFile return null instead of throwing.
		assertNull(QnxConfig.parseFile(xml("broken.xml", "<qnxSystemDefinition>")));
	}

	@Test
	public void savedInstallWithLinuxTargetReadsBack() throws Exception {
		String target = StandInSdk.TARGET.getPath();
		File file = new File(tmp.getRoot(), "linux.xml");
		// The target is the real StandInSdk target because parseFile drops installs whose target
		// folder is missing. save must write everything that parseFile reads back below.
		new InstallData("SDP 6.6.0", null, "/h", target, "/l", "6.6.0").save(file);
		InstallData read = (InstallData) QnxConfig.parseFile(file);
		assertEquals("SDP 6.6.0", read.getName());
		assertEquals("6.6.0", read.getVersion());
		assertEquals(target, read.getTargetDir());
		assertEquals("/l", read.getLinuxTargetDir());
	}

	@Test
	public void installsSortByNameThenNewestVersion() {
		// These objects are never parsed, so the target "/t" does not have to exist.
		InstallData a650 = new InstallData("SDP 6.5.0", null, null, "/t", null, "6.5.0");
		InstallData a660 = new InstallData("SDP 6.6.0", null, null, "/t", null, "6.6.0");
		InstallData b = new InstallData("Tools 1.0", null, null, "/t", null, "1.0");
		// 6.6.0 is expected before 6.5.0 even though "SDP 6.5.0" comes first as a plain string, so
		// the order is not a plain comparison of full names. "Tools 1.0" is expected last.
		assertEquals(Arrays.asList(a660, a650, b), Ordering.natural().sortedCopy(Arrays.asList(b, a650, a660)));
	}

	private File xml(String name, String text) throws IOException {
		File f = new File(tmp.getRoot(), name);
		// The text is written as UTF-8 bytes so that parseFile reads exactly the XML given.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}
}
