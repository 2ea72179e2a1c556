package com.alrarix.tools.ide.target.qconn.internal.filesystem.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URI;

import org.junit.Test;

/**
 * The qconn:// file tree: names, children and parents follow the path on the target. Reading
 * and writing go through the platform's target registry and are tested in the IDE.
 */
public class QconnFileStoreTest {

	@Test
	public void childrenParentsAndNamesFollowTheTargetPath() throws Exception {
		QconnFileStore logs = new QconnFileStore(new URI("qconn://board/tmp/logs"));
		assertEquals("logs", logs.getName());
		assertEquals(new URI("qconn://board/tmp/logs/a.txt"), logs.getChild("a.txt").toURI());
		assertEquals(new URI("qconn://board/tmp"), logs.getParent().toURI());
		assertEquals(new URI("qconn://board/"), logs.getParent().getParent().toURI());

		QconnFileStore root = new QconnFileStore(new URI("qconn://board/"));
		assertEquals("/", root.getName());
		assertNull(root.getParent());
	}
}
