package com.alrarix.tools.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The old SDK configuration reader takes installations from qconfig/*.xml and their
 * versions from the target's etc/qversion.
 */
public class QnxConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsInstallations() throws Exception {
		File target = tmp.newFolder("sdp", "target"); //$NON-NLS-1$ //$NON-NLS-2$
		new File(target, "etc").mkdir(); //$NON-NLS-1$
		Files.write(new File(target, "etc/qversion").toPath(), "6.5.0\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		File qconfig = tmp.newFolder("qconfig"); //$NON-NLS-1$
		String xml = "<qnxSystemDefinition><installation>" //$NON-NLS-1$
				+ "<name>SDP 6.5</name><base>" + tmp.getRoot() + "/sdp</base>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<targetOS type=\"nto\"><host>" + tmp.getRoot() + "/sdp/host</host><target>" + target + "</target></targetOS>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ "</installation></qnxSystemDefinition>"; //$NON-NLS-1$
		Files.write(new File(qconfig, "sdp.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		Files.write(new File(qconfig, "notes.txt").toPath(), "ignored".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$

		QnxConfig config = new QnxConfig(qconfig.getPath());
		assertEquals(1, config.getInstalls().length);
		QnxConfig.InstallData install = config.getInstallData("SDP 6.5"); //$NON-NLS-1$
		assertEquals("6.5.0", install.version); //$NON-NLS-1$
		assertEquals(target.getPath(), install.targetDir);
		assertEquals(tmp.getRoot() + "/sdp/host", install.hostDir); //$NON-NLS-1$
	}
}
