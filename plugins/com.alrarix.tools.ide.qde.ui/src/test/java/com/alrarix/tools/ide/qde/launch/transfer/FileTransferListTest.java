/*
 * Checks that a list of transfer entries written by createVar and read back by parseList comes out
 * equal. It also checks that parseList drops records with too few fields or an unknown mode and
 * keeps the valid ones.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.utils.CsvDecoder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The transfer list of a file transfer launch, stored in one launch attribute.
 */
public class FileTransferListTest {

	private static FileTransferObject entry(String host, String target, FileTransferObject.Mode mode, boolean recursive) {
		FileTransferObject result = new FileTransferObject();
		result.setHostPath(host);
		result.setTargetName("board"); //$NON-NLS-1$
		result.setTargetPath(target);
		result.setMode(mode);
		// Enabled is set opposite to recursive so the two flags differ in each entry, and swapping
		// them in the encoding would fail the test.
		result.setEnabled(!recursive);
		if (recursive) {
			result.addOption(FileTransferObject.COPY_RECURSIVE);
		}
		return result;
	}

	@Test
	public void listSurvivesTheAttribute() {
		// The comma inside the first host path checks that a field holding the separator survives
		// the round trip whole.
		List<FileTransferObject> list = Arrays.asList(
				entry("/home/me/a,b.txt", "/tmp/", FileTransferObject.Mode.UPLOAD, false), //$NON-NLS-1$ //$NON-NLS-2$
				entry("/home/me/logs", "/var/log", FileTransferObject.Mode.DOWNLOAD, true)); //$NON-NLS-1$ //$NON-NLS-2$

		List<FileTransferObject> read = FileTransferLaunchDelegate.parseList(FileTransferLaunchDelegate.createVar(list));

		assertEquals(list, read);
		assertEquals("/home/me/a,b.txt", read.get(0).getHostPath()); //$NON-NLS-1$
		assertTrue(read.get(0).isEnabled());
		assertFalse(read.get(0).isRecursive());
		assertTrue(read.get(1).isRecursive());
		assertFalse(read.get(1).isEnabled());
	}

	@Test
	public void shortOrUnknownRecordsAreDropped() {
		CsvDecoder csv = CsvDecoder.getInstance();
		// The three records differ only where parseList should reject them: MOVE is not a mode,
		// and the third record has only three of the six fields.
		String good = csv.encodeList(Arrays.asList("/h", "board", "/t", "SYNC", "", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String badMode = csv.encodeList(Arrays.asList("/h", "board", "/t", "MOVE", "", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		String tooShort = csv.encodeList(Arrays.asList("/h", "board", "/t")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// Each record is CSV-encoded and the list of records is encoded again, the nesting
		// parseList reads; the bad records come first, so dropping them must not stop the good one
		// being read.
		List<FileTransferObject> read = FileTransferLaunchDelegate.parseList(csv.encodeList(Arrays.asList(badMode, tooShort, good)));

		assertEquals(1, read.size());
		assertEquals(FileTransferObject.Mode.SYNC, read.get(0).getMode());
	}
}
