/*
 * Drop-down toolbar action that splits the display of the current profiler editor. Pressing the
 * button splits with the active pane's type. The arrow opens a menu, built on each request, that
 * lists every contributed pane name, and choosing one splits with that type.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class SplitDisplayAction extends Action {
	/**
	 * Builds the drop-down menu; fMenu holds the menu made for a toolbar control so that the next
	 * request can dispose of it.
	 */
	class LocalMenuCreator implements IMenuCreator {
		Menu	fMenu;

		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu = null;
			}
		}

		/**
		 * Disposes the previous toolbar menu before building a new one, so its items always match
		 * the editor that is active now.
		 */
		public Menu getMenu(Control parent) {

			dispose();
			fMenu = new Menu(parent);
			fillMenu(fMenu);

			return fMenu;
		}

		/**
		 * Menus made for a parent menu are not kept in fMenu.
		 */
		public Menu getMenu(Menu parent) {

			Menu menu = new Menu(parent);
			fillMenu(menu);
			return menu;
		}

		/**
		 * Leaves the menu empty when no editor is active. With names A, B and C and active pane B,
		 * three check items are added and only B is checked.
		 */
		protected void fillMenu(Menu menu) {
			SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
			if (editor == null) {
				return;
			}
			String currentPane = SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().getPaneName();
			String names[] = IPaneRegistry.INSTANCE.getContributedPaneNames(null).toArray(new String[0]);
			for (int i = 0; i < names.length; i++) {
				MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(names[i]);
				item.setSelection(names[i].equals(currentPane));
				// Reads the item's text when it is clicked and splits the view with that pane
				// name; a CoreException is logged and not rethrown.
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
						try {
							SystemProfilerEditorUIModel.getUIModel(editor).getSplitedPanesContainer().splitView(item.getText());
						} catch (CoreException e) {
							SystemProfilerUIPlugin.getDefault().log(e);
						}
					}
				});
			}
		}
	}

	public SplitDisplayAction() {
		// The drop-down style shows the button, which calls run, next to an arrow that opens the
		// menu from the menu creator.
		super("", Action.AS_DROP_DOWN_MENU);
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_SPLIT_IMAGE"));
		this.setToolTipText("Split current Display");
		setMenuCreator(new LocalMenuCreator());

	}

	/**
	 * Splits using the name of the active pane, so the new view has the same type as the current
	 * one.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(editor);
		try {
			model.getSplitedPanesContainer().splitView(model.getActivePaneInfo().getPaneName());
		} catch (CoreException e) {
			SystemProfilerUIPlugin.getDefault().log(e);
		}
	}
}
