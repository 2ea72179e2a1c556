/*
 * Creates an SVN repository once per class with svnadmin and svn, which must be on the path, and
 * imports a small tree with trunk, a branch and a vendor folder. Each test builds a root node for
 * trunk, gives it to a FilteredCheckoutSelectionTreeContentProvider, writes the given lines to a
 * temporary file and parses it with the tree passed as the cached tree. The assertions then read
 * each node's CheckoutState by its path relative to trunk.
 */
package com.alrarix.tools.svn.ui.internal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer.CheckoutState;
import com.alrarix.tools.svn.core.internal.parsing.ICachedTree;
import com.alrarix.tools.svn.core.internal.parsing.SelectionListParserRegistryParser;
import com.alrarix.tools.svn.ui.internal.content.FilteredCheckoutSelectionTreeContentProvider.RepositoryContainerRootWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Source list selection of the filtered checkout, on a repository made with svnadmin.
 */
public class SourceListSelectionTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static String repo;

	private static void run(File dir, String... command) throws Exception {
		// Standard error is merged into the output, so a failing command's messages become the
		// assertion message.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		// The output is read fully before waitFor, which drains the pipe so the process cannot
		// block on it.
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(output, 0, process.waitFor());
	}

	private static void file(File root, String path) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		// Each file's content is its own path.
		Files.write(file.toPath(), path.getBytes());
	}

	@BeforeClass
	public static void createRepository() throws Exception {
		File root = tmp.getRoot();
		run(root, "svnadmin", "create", "repo");
		File tree = new File(root, "tree");
		for (String path : new String[] {"trunk/build.txt", "trunk/src/a/a.c", "trunk/src/b/b.c", "trunk/lib/net/n.c",
				"branches/b1/src/b/b.c", "vendor/net/extra.c"}) {
			file(tree, path);
		}
		// Turns the single slash form that toURI returns into the triple slash form used for the
		// svn URLs below.
		repo = new File(root, "repo").toURI().toString().replace("file:/", "file:///");
		// The tree folder's contents land at the repository root, so trunk, branches and vendor
		// are top-level.
		run(root, "svn", "import", "-q", "-m", "init", tree.getPath(), repo);
	}

	private FilteredCheckoutSelectionTreeContentProvider tree;
	private EnhancedRepositoryContainer root;

	private void selectFromList(String... lines) throws Exception {
		SVNRepositoryLocation location = new SVNRepositoryLocation("test");
		location.setUrl(repo);
		IRepositoryContainer trunk = location.asRepositoryContainer(repo + "/trunk", false);
		// The root's path is empty and it starts unchecked, so node paths such as src/a are
		// relative to trunk.
		root = new EnhancedRepositoryContainer(trunk, trunk.getUrl(), "", CheckoutState.NONE);
		tree = new FilteredCheckoutSelectionTreeContentProvider();
		// The provider must know the root before parsing, since both the parser, through the
		// cached tree, and node look folders up in it.
		tree.inputChanged(null, null, new RepositoryContainerRootWrapper(root));
		File list = tmp.newFile();
		Files.write(list.toPath(), Arrays.asList(lines));
		SelectionListParserRegistryParser.getInstance().parse(list.getPath(), root,
				Collections.<String, Object>singletonMap(ICachedTree.CACHED_TREE_PARAM, tree), new NullProgressMonitor());
	}

	private EnhancedRepositoryContainer node(String path) {
		return tree.findContainer(path);
	}

	@Test
	public void checksTheListedFoldersAndMarksTheirParentsPartly() throws Exception {
		// An empty second field means trunk itself, and the line starting with # is expected to
		// change nothing.
		selectFromList("# source list", "dir,,src/a,build", "file,,lib,build");
		assertEquals(CheckoutState.ALL, node("src/a").getState());
		assertEquals(CheckoutState.NONE, node("src/b").getState());
		// Only one of src's two sub-folders is checked, and a partly checked folder reports FILES.
		assertEquals(CheckoutState.FILES, node("src").getState());
		// a file entry takes the folder's files only; its sub-folders stay unchecked
		assertEquals(CheckoutState.FILES, node("lib").getState());
		assertEquals(CheckoutState.NONE, node("lib/net").getState());
		assertEquals(CheckoutState.FILES, root.getState());
	}

	@Test
	public void entriesOfOtherRepositoriesAreSwitchedOrAdded() throws Exception {
		// src/b exists in trunk, so it is pointed at the branch; net does not, so it is added
		selectFromList("dir," + repo + "/branches/b1,src/b,build", "dir," + repo + "/vendor,net,build");
		EnhancedRepositoryContainer b = node("src/b");
		// Switching changes both the node's repository path and its container URL to the branch.
		assertEquals(repo + "/branches/b1", b.getRepositoryPath());
		assertEquals(repo + "/branches/b1/src/b", b.getContainer().getUrl());
		assertEquals(CheckoutState.ALL, b.getState());
		EnhancedRepositoryContainer net = node("net");
		assertEquals(repo + "/vendor/net", net.getContainer().getUrl());
		assertEquals(CheckoutState.ALL, net.getState());
	}

	@Test
	public void anEntryOfAMissingRepositoryIsAddedWithoutHarm() throws Exception {
		// This URL has no repository behind it; the node is still added by joining the URL and the
		// path, and the later entry is still applied.
		String missing = "file:///no/such/repository";
		selectFromList("dir," + missing + ",extra,build", "dir,,src/a,build");
		assertEquals(missing + "/extra", node("extra").getContainer().getUrl());
		assertEquals(CheckoutState.ALL, node("src/a").getState());
	}

	@Test
	public void checkingAFolderWithoutSubFoldersTakesItAll() throws Exception {
		// An empty list leaves every node unchecked, so the checks below start from NONE.
		selectFromList();
		Object[] srcChildren = tree.getChildren(node("src"));
		assertEquals(2, srcChildren.length);
		EnhancedRepositoryContainer a = node("src/a");
		// setChecked returns the nodes it changed, which include the parent; asking for FILES on a
		// folder without sub-folders gives ALL.
		assertTrue(tree.setChecked(a, CheckoutState.FILES).contains(node("src")));
		assertEquals(CheckoutState.ALL, a.getState());
		tree.setChecked(node("src/b"), CheckoutState.ALL);
		// With both sub-folders fully checked, the parent becomes ALL.
		assertEquals(CheckoutState.ALL, node("src").getState());
		// unchecking a child of a fully checked folder leaves the folder partly checked
		tree.setChecked(a, CheckoutState.NONE);
		assertEquals(CheckoutState.FILES, node("src").getState());
	}
}
