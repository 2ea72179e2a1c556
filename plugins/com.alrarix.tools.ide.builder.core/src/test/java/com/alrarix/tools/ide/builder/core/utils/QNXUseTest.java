package com.alrarix.tools.ide.builder.core.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The use message and the information of a binary, read from its QNX_usage and QNX_info
 * sections (a binary of this machine with the sections added by objcopy).
 */
public class QNXUseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTheUsageOfTheBinaryAndItsInfo() throws Exception {
		File usage = tmp.newFile("usage"); //$NON-NLS-1$
		Files.writeString(usage.toPath(), "%-other\nnot this\n%-tool\n%C [-v] file\n%-last\nnor this\n"); //$NON-NLS-1$
		File info = tmp.newFile("info"); //$NON-NLS-1$
		Files.writeString(info.toPath(), "NAME=tool\nDESCRIPTION=a=b\nno pair\n"); //$NON-NLS-1$
		File tool = new File(tmp.getRoot(), "tool"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("objcopy", "--add-section", "QNX_usage=" + usage, "--add-section", "QNX_info=" + info, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"/bin/true", tool.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$

		QNXUse use = new QNXUse(tool.getPath());
		// the block named after the binary, its %C given the binary's name
		assertEquals("\ntool [-v] file", use.getUseMessage()); //$NON-NLS-1$
		assertEquals("tool", use.getUseInfo(QNXUse.INFO_NAME)); //$NON-NLS-1$
		assertEquals("a=b", use.getUseInfo(QNXUse.INFO_DESCRIPTION)); //$NON-NLS-1$
		assertEquals(2, use.getAllUseInfo().length);
	}
}
