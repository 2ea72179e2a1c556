/*
 * Parses a definition.xml test resource into a category tree and checks its shape: a top category
 * holding one sub-category and one package, the fields read into a package, parent links, and the
 * sources of a project with their main flag and depth. It also checks that a project whose sources
 * lack a main flag has no main source, and that a missing file raises IOException.
 */
package com.alrarix.tools.ide.remotepackage.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class RemotePackagePaserTest {

	private static String definition() {
		// The resource is found on the test classpath and passed as a URL string, one of the forms
		// parsePackageDefinitionFile accepts besides a plain path.
		return RemotePackagePaserTest.class.getResource("/definition.xml").toString();
	}

	@Test
	public void parsesCatalogueIntoTree() throws Exception {
		RemoteCategory top = RemotePackageUtils.parsePackageDefinitionFile(definition());
		assertEquals("All", top.getName());
		// categories come before packages among the children
		Object[] children = top.getChildren();
		assertEquals(2, children.length);
		RemoteCategory boards = (RemoteCategory) children[0];
		assertEquals("Tools", ((RemotePackage) children[1]).getName());

		RemotePackage board = (RemotePackage) boards.getFirstChild();
		// assertSame requires the parent to be the very category object the package sits under,
		// not an equal copy.
		assertSame(boards, board.getParent());
		assertEquals("1.0.0", board.getVersion());
		assertEquals("Apache", board.getLicenseType());
		assertEquals("6.4.1", board.getTargetOS());
		assertEquals("GA", board.getMaturity());
		assertEquals("file:///tmp/repo", board.getRepository());
		assertEquals("evb", board.getPrefix());
		assertEquals("bsp", board.getType());

		IRemoteProject project = board.getProjects().get(0);
		assertEquals("evb-src", project.getName());
		assertEquals(2, project.getSources().size());
		IRemoteSource main = project.getMainSource();
		assertEquals("trunk", main.getSourceLocation());
		assertTrue(main.isMain());
		// the default depth when none is given, the given depth otherwise
		assertEquals("dir", main.getDepth());
		IRemoteSource sub = project.getSources().get(1);
		assertFalse(sub.isMain());
		assertEquals("file", sub.getDepth());
	}

	@Test
	public void sourceWithoutMainFlagLeavesNoMainSource() throws Exception {
		RemoteCategory top = RemotePackageUtils.parsePackageDefinitionFile(definition());
		RemotePackage tools = (RemotePackage) top.getChildren()[1];
		assertNull(tools.getProjects().get(0).getMainSource());
	}

	@Test(expected = IOException.class)
	public void missingDefinitionFileThrows() throws Exception {
		// An absolute path to a file that does not exist, so the test expects IOException and not
		// a parse error.
		RemotePackageUtils.parsePackageDefinitionFile(new File("no-such-definition.xml").getAbsolutePath());
	}
}
