package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.builder.core.efs.EfsModel;
import com.alrarix.tools.ide.builder.core.efs.EfsReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The flash file-system reader, run the way its dump entry point (DumpEfs) runs it, on
 * images written here in the F3S layout it parses: the unit header (whose endian byte sets the
 * byte order of the rest), the boot record (whose align_pow2 pads the entry names) and eight
 * directory entries with their stat records. Nothing in the IDE calls the reader but DumpEfs.
 */
public class BuilderEfsReaderTest {

	private static final String[] NAMES = { ".", "bin", "etc", "lib", "proc", "sbin", "tmp", "usr" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/** An image whose unit header names the byte order ('L' or 'B'); its first two fields are little-endian. */
	private static byte[] image(ByteOrder order, int entries) {
		ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0xfff3).putShort((short) 20).put((byte) (order == ByteOrder.LITTLE_ENDIAN ? 'L' : 'B'));
		b.order(order);
		b.put((byte) 1).putShort((short) 0).putShort((short) 16).putShort((short) 0).putInt(7).putShort((short) 0).putShort((short) 1);
		b.putShort((short) 0xfff8).putShort((short) 32).put("QSSL_F3S".getBytes(StandardCharsets.US_ASCII)).put((byte) 3).put((byte) 0) //$NON-NLS-1$
				.putShort((short) 0).putShort((short) 4).putShort((short) 1).putShort((short) 2).putShort((short) 0).putShort((short) 0).putShort((short) 2);
		for (int i = 0; i < entries; i++) {
			byte[] name = NAMES[i].getBytes(StandardCharsets.US_ASCII);
			b.putShort((short) 0xffb4).putShort((short) 12).putShort((short) 0).putShort((short) (3 + i)).put((byte) 0).put((byte) name.length)
					.putShort((short) 0).put(name).put(new byte[(4 - name.length % 4) % 4]);
			b.putShort((short) 0xfffe).putShort((short) 24).putInt(1000 + i).putInt(100).putInt(1234567).putInt(1234567)
					.putInt(i == 0 ? 040755 : 0100644);
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	/** Reads the image as DumpEfs does; returns the model and what the reader printed. */
	private static String[] read(byte[] image) throws Exception {
		EfsModel efs = new EfsModel();
		EfsReader reader = new EfsReader();
		reader.setModel(efs);
		reader.setInputStream(new ByteArrayInputStream(image));
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			reader.processData();
		} finally {
			System.setOut(out);
			reader.dispose();
		}
		return new String[] { efs.toString(), printed.toString() };
	}

	@Test
	public void readsTheRootAndTheEntriesInEitherByteOrder() throws Exception {
		for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
			String[] read = read(image(order, 8));
			String model = read[0];
			assertTrue(model, model.contains("erase_count: 7\n")); //$NON-NLS-1$
			assertTrue(model, model.contains("sig: QSSL_F3S\n")); //$NON-NLS-1$
			assertTrue(model, model.contains("align_pow2: 2\n")); //$NON-NLS-1$
			// the root: the first entry, a directory
			assertTrue(model, model.contains("name: .\n")); //$NON-NLS-1$
			assertTrue(model, model.contains("uid: 1000,") && model.contains("mode: 0x41ed\n")); //$NON-NLS-1$ //$NON-NLS-2$
			// every entry after a padded name is read in place: the last one too
			for (int i = 0; i < NAMES.length; i++)
				assertTrue(read[1], read[1].contains("name: " + NAMES[i] + "\n" + "  F3sStat:\n     status: 0xfffe,  struct_size: 24,  uid: " + (1000 + i) + ",")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	@Test
	public void anImageWithFewerEntriesEndsInAnError() throws Exception {
		try {
			read(image(ByteOrder.LITTLE_ENDIAN, 5));
			fail();
		} catch (EOFException e) {
			// the reader reads eight entries
		}
	}
}
