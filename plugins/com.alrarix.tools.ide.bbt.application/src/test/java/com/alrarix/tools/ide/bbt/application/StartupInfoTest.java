/*
 * Calls StartupInfo's private collectContent, add and asPrintable through reflection and checks
 * the text that format builds with a given indent. The expected output pads short keys, such as
 * BUILD_DATE, and puts lines after the first under the indent. Two added entries stay on one line.
 */
package com.alrarix.tools.ide.bbt.application;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The startup log entry is built from the lines of the install's .buildid file.
 */
public class StartupInfoTest {

	private static StartupInfo read(String resource) throws Exception {
		StartupInfo info = new StartupInfo();
		// getDeclaredMethod plus setAccessible reach private methods, so a rename or signature
		// change fails only when the test runs.
		Method collect = StartupInfo.class.getDeclaredMethod("collectContent", File.class);
		collect.setAccessible(true);
		collect.invoke(info, new File(StartupInfoTest.class.getResource(resource).toURI()));
		return info;
	}

	@Test
	public void buildIdLinesArePaddedKeysAndExtraLinesFollow() throws Exception {
		assertEquals("BUILD_NUMBER 1234\n"
				+ "  BUILD_DATE  2014-05-02 10:11\n"
				+ "  VERY_LONG_KEY_NAME value\n"
				+ "    indented note", read("/buildid.txt").format("  "));
	}

	@Test
	public void fewerThanThreeEntriesShareOneLine() throws Exception {
		StartupInfo info = new StartupInfo();
		Method add = StartupInfo.class.getDeclaredMethod("add", String.class, String.class);
		add.setAccessible(true);
		add.invoke(info, "version", "1.0.0");
		add.invoke(info, "max-memory", "256M");
		// Two "key: value" entries are joined by one space, with no indent and no line break.
		assertEquals("version: 1.0.0 max-memory: 256M", info.format("  "));
	}

	@Test
	public void memoryIsShownInTruncatedUnits() throws Exception {
		Method printable = StartupInfo.class.getDeclaredMethod("asPrintable", long.class);
		printable.setAccessible(true);
		// The static method is invoked on null. 1536 is 1.5K and shows as 1K, 268435456 is 256 *
		// 2^20 and 5 << 40 is 5120 * 2^30, so G is the largest unit shown.
		assertEquals("1023", printable.invoke(null, 1023L));
		assertEquals("1K", printable.invoke(null, 1536L));
		assertEquals("256M", printable.invoke(null, 268435456L));
		assertEquals("5120G", printable.invoke(null, 5L << 40));
	}
}
