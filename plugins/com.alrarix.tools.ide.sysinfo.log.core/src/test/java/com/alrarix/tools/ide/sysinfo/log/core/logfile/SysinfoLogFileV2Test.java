/*
 * Writes records through the output stream of a SysinfoLogFileV2 into a temporary .sil file, then
 * reads them back through a second instance over the same bytes, possibly cut short. writeLog sets
 * tempStream directly, and reader sets inputStream over a byte array limited to a given length.
 * The checks cover round trips of element, index, key and value; a value dropped on write; a
 * truncated stream failing with XStreamException; the end of the log reported as EOFException; and
 * an int array value.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.ProcessCOID;
import com.alrarix.tools.ide.target.core.model.ProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataElement;
import com.thoughtworks.xstream.XStreamException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The .sil (version 2) record stream: what the logger writes is what the replay target reads back.
 * Opening, closing and the header go through EFS and the workspace (tested in the platform), so
 * the record streams are driven directly.
 */
public class SysinfoLogFileV2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Both writer and reader are built with these keys, standing in for the keys the header would
	 * carry.
	 */
	private static final DataKey[] KEYS = { IDataKeyList.procPid, IDataKeyList.procMemMap, IDataKeyList.procCoids, IDataKeyList.threadState };
	/**
	 * A process with id 12 and its thread 1; the reading test expects the thread to come back with
	 * this process as its parent.
	 */
	private final TargetDataElement process = new TargetDataElement(null, DataKey.CLASS_PROCESS, "/usr/sbin/qconn", 12);
	private final TargetDataElement thread = new TargetDataElement(process, DataKey.CLASS_THREAD, "1", 1);

	private File writeLog() throws Exception {
		File file = tmp.newFile("board.sil");
		SysinfoLogFileV2 log = new SysinfoLogFileV2(file.toURI(), KEYS, "board");
		// tempStream is not set yet, so writeData must throw IOException.
		try {
			log.writeData(process, new RefreshIndex(500), IDataKeyList.procPid, Integer.valueOf(12));
			fail("records need a log open for writing");
		} catch (IOException expected) {
		}
		log.tempStream = log.getObjectOutputStream(new FileOutputStream(file));
		ProcessMemoryMap map = new ProcessMemoryMap("libc.so", 5, 0x1000, 4096, 0, 2, 77);
		map.setType(5);
		log.writeData(process, new RefreshIndex(1000), IDataKeyList.procPid, Integer.valueOf(12));
		log.writeData(process, new RefreshIndex(1000), IDataKeyList.procMemMap, new IProcessMemoryMap[] { map });
		// The reading test expects this record to be absent, so the record at 2000 is the next one
		// read.
		log.writeData(process, new RefreshIndex(1000), IDataKeyList.procCoids, new Object[] { new Object() });
		log.writeData(process, new RefreshIndex(2000), IDataKeyList.procCoids,
				new IProcessCOID[] { new ProcessCOID(3, 1, 2, 10, 0, "/dev/null") });
		log.writeData(thread, new RefreshIndex(2000), IDataKeyList.threadState, "STATE_RUNNING");
		// Closing flushes the object stream, so the file holds every record before it is read.
		log.tempStream.close();
		return file;
	}

	private SysinfoLogFileV2 reader(File file, int length) throws Exception {
		// with the header's keys, as openForRead reads them from the file
		SysinfoLogFileV2 log = new SysinfoLogFileV2(file.toURI(), KEYS, "board");
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Only the first length bytes are visible, which lets a test cut the log inside a record.
		log.inputStream = log.getObjectInputStream(new ByteArrayInputStream(bytes, 0, length));
		return log;
	}

	@Test
	public void recordsComeBackWithTheirElementIndexAndKey() throws Exception {
		File file = writeLog();
		SysinfoLogFileV2 log = reader(file, (int) file.length());

		SysinfoLogFileData pid = log.readData();
		assertEquals(process, pid.getElement());
		assertEquals(new RefreshIndex(1000), pid.getIndex());
		assertSame(IDataKeyList.procPid, pid.getKey());
		// The value compares through assertEquals(Object, Object), with 12 boxed to an Integer.
		assertEquals(12, pid.getData());

		// The second record carries the map's name, its address 0x1000 and the type set after
		// construction.
		ProcessMemoryMap map = (ProcessMemoryMap) ((Object[]) log.readData().getData())[0];
		assertEquals("libc.so", map.getName());
		assertEquals(0x1000, map.getVAddr());
		assertEquals(5, map.getType());

		// The value that cannot be serialized was left out: the next record is the later one.
		SysinfoLogFileData coids = log.readData();
		assertEquals(new RefreshIndex(2000), coids.getIndex());
		assertEquals("/dev/null", ((ProcessCOID) ((Object[]) coids.getData())[0]).getName());

		SysinfoLogFileData state = log.readData();
		assertEquals(thread, state.getElement());
		assertEquals(process, state.getElement().getParent());
		assertEquals("STATE_RUNNING", state.getData());
		try {
			log.readData();
			fail("the end of the log must be reported");
		} catch (EOFException end) {
			// the replay provider stops reading here
		}
	}

	@Test
	public void truncatedLogGivesItsWholeRecordsThenFails() throws Exception {
		File file = writeLog();
		// The bytes are searched as text for the map's name, so the cut falls inside the second
		// record, after the whole first one.
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		SysinfoLogFileV2 log = reader(file, text.indexOf("libc.so"));

		assertEquals(12, log.readData().getData());
		try {
			log.readData();
			fail("a cut record must not be returned");
		} catch (XStreamException cut) {
			// reported as a read error, no partial value reaches the model
		}
	}

	@Test
	public void primitiveArrayValueIsWrittenAndReadBack() throws Exception {
		File file = tmp.newFile("arrays.sil");
		SysinfoLogFileV2 log = new SysinfoLogFileV2(file.toURI(), KEYS, "board");
		log.tempStream = log.getObjectOutputStream(new FileOutputStream(file));
		log.writeData(process, new RefreshIndex(1000), IDataKeyList.procPid, new int[] { 3, 4 });
		log.tempStream.close();

		// An int[] value must come back as an int[] with the same elements, not as an object
		// array.
		assertArrayEquals(new int[] { 3, 4 }, (int[]) reader(file, (int) file.length()).readData().getData());
	}
}
