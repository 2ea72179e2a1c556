package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.junit.Test;

/**
 * Properties UI entries land in the System Profiler menu under their menuPath: entries with the
 * same path share one submenu, a backslash path nests submenus.
 */
public class MenuUtilTest {

	@Test
	public void samePathSharesOneSubmenuAndBackslashNests() {
		MenuManager root = new MenuManager("System Profiler", "root");
		IMenuManager timeline = MenuUtil.findMenuUsingPath(root, "Timeline", "Timeline", true);
		assertSame(timeline, MenuUtil.findMenuUsingPath(root, "Timeline", "Timeline", true));
		assertEquals(1, root.getItems().length);

		IMenuManager nested = MenuUtil.findMenuUsingPath(root, "Panes\\Colors", "Colors", true);
		assertSame(nested, root.findMenuUsingPath("Panes").findMenuUsingPath("Colors"));
	}

	@Test
	public void missingPathWithoutCreateGivesNull() {
		MenuManager root = new MenuManager();
		assertNull(MenuUtil.findMenuUsingPath(root, "Absent", "Absent", false));
		assertSame(root, MenuUtil.findMenuUsingPath(root, null, "x", true));
	}
}
