/*
 * Builds a container browse dialog restricted to one of two fresh projects and reads the root
 * items of its tree, expecting only the allowed project. The dialog is opened without blocking and
 * closed in a finally block so the sync call can return the names. Both projects are deleted
 * afterwards.
 */
package com.alrarix.tools.ide.tests.ui;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.resources.BrowseDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.junit.Test;

/**
 * The workspace browse dialog that other plug-ins build shows only the containers
 * allowed.
 */
public class ResourceBrowseDialogTest {

	@Test
	public void containerDialogIsRestricted() throws Exception {
		IProject shown = UiSupport.project("browseShown"); //$NON-NLS-1$
		// The second project exists only so that the restriction has something to exclude; it
		// never appears among the expected items.
		IProject hidden = UiSupport.project("browseHidden"); //$NON-NLS-1$
		try {
			shown.getFolder("src").create(true, true, null); //$NON-NLS-1$
			List<String> items = UiSupport.sync(() -> {
				ElementTreeSelectionDialog dialog = BrowseDialogBuilder.on(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
						.browseContainer().restrictTo(shown).select(shown.getFolder("src")).build(); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					List<String> names = new ArrayList<>();
					for (TreeItem item : UiSupport.find(dialog.getShell(), Tree.class).get(0).getItems())
						names.add(item.getText());
					return names;
				} finally {
					dialog.close();
				}
			});
			assertEquals(List.of(shown.getName()), items);
		} finally {
			shown.delete(true, true, null);
			hidden.delete(true, true, null);
		}
	}
}
