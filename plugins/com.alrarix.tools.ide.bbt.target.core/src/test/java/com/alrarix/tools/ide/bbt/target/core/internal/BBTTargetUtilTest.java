package com.alrarix.tools.ide.bbt.target.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * The SSH key a device connection needs (the Connect action and the New Device Target page make it
 * when it is missing, the preference page checks a key given) and the target names made for paired
 * devices.
 */
public class BBTTargetUtilTest {

	@Test
	public void generatedKeyIsValidAndOtherFilesAreNot() throws Exception {
		File dir = Files.createTempDirectory("keys").toFile(); //$NON-NLS-1$
		File pub = new File(new File(dir, ".rim"), "bbt_id_rsa.pub"); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(BBTTargetUtil.isKeyValid(pub.getPath()).isOK());
		assertTrue(BBTTargetUtil.generateKeys(Path.fromOSString(pub.getPath()), new NullProgressMonitor()).isOK());
		assertTrue(new File(pub.getParentFile(), "bbt_id_rsa").isFile()); //$NON-NLS-1$
		assertTrue(BBTTargetUtil.isKeyValid(pub.getPath()).isOK());
		assertFalse(BBTTargetUtil.isKeyValid(new File(pub.getParentFile(), "bbt_id_rsa").getPath()).isOK()); //$NON-NLS-1$
	}

	@Test
	public void keyFileNameWithoutPubIsRefusedAndNoKeyIsWritten() throws Exception {
		File pub = new File(Files.createTempDirectory("keys").toFile(), "bbt_id_rsa"); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(BBTTargetUtil.generateKeys(Path.fromOSString(pub.getPath()), new NullProgressMonitor()).isOK());
		assertFalse(pub.exists());
	}

	@Test
	public void deviceNameIsTheHostOrTheAddressAsAProjectName() {
		assertEquals("dev1.local", BBTTargetUtil.createDeviceName("dev1.local", "10.0.0.1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("169.254.0.1", BBTTargetUtil.createDeviceName(null, "169.254.0.1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("my_device", BBTTargetUtil.createDeviceName("my device", null)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
