package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.addresstranslator.core.BinaryBlock;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/**
 * A saved pidin listing becomes one execution signature per process, with the libraries and
 * load addresses of its memory lines.
 */
public class PidinRipperTest {

	@Test
	public void processesAndTheirLibrariesAreRead() {
		ExecutionSignature[] sigs = PidinRipper.ripPidinFile(new Path(new File("src/test/resources/pidin-mem.txt").getAbsolutePath()));

		// the header line and the second thread of pid 348177 start no signature
		assertEquals(2, sigs.length);
		assertEquals("devc-ser8250", sigs[0].getExecutable().getName());
		assertEquals("app", sigs[1].getExecutable().getName());
		BinaryBlock[] libs = sigs[1].getLibraries();
		assertEquals(2, libs.length);
		assertEquals("libm.so.2", libs[1].getName());
		assertEquals(0xb0400000L, libs[1].getLoadAddress().getValue().longValue());
	}

	@Test
	public void unreadableFileGivesNoSignatures() {
		assertEquals(0, PidinRipper.ripPidinFile(new Path("/nonexistent/pidin.txt")).length);
	}
}
