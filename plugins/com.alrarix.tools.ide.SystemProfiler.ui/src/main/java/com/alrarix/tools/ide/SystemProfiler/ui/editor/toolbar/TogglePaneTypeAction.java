/*
 * Drop-down toolbar action that changes the pane type of the current profiler editor's display.
 * Pressing the button asks the active stacked container to toggle its pane type. The arrow opens a
 * menu, built on each request, of the contributed pane names other than the active one, and
 * choosing one creates a view of that type.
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

public class TogglePaneTypeAction extends Action {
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

		public Menu getMenu(Control parent) {

			// Disposes the previous toolbar menu first, so the list tracks the pane that is active
			// now.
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
		 * only A and C are added.
		 */
		protected void fillMenu(Menu menu) {
			SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
			if (editor == null) {
				return;
			}
			String currentPane = SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().getPaneName();
			String names[] = IPaneRegistry.INSTANCE.getContributedPaneNames(null).toArray(new String[0]);
			for (int i = 0; i < names.length; i++) {
				// Skips the active pane's name, so the check below is always false and every item
				// starts unchecked.
				if (!names[i].equals(currentPane)) {
					MenuItem item = new MenuItem(menu, SWT.CHECK);
					item.setText(names[i]);
					item.setSelection(names[i].equals(currentPane));
					// Reads the item's text when it is clicked and creates a view of that type; a
					// CoreException is logged and not rethrown.
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent ev) {
							try {
								SystemProfilerEditorUIModel.getUIModel(editor).getSplitedPanesContainer().createView(item.getText());
							} catch (CoreException e) {
								SystemProfilerUIPlugin.getDefault().log(e);
							}
						}
					});
				}
			}
		}
	}

	public TogglePaneTypeAction() {
		// The drop-down style shows the button, which calls run, next to an arrow that opens the
		// menu from the menu creator.
		super("", Action.AS_DROP_DOWN_MENU);
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_TOGGLE_IMAGE"));
		this.setToolTipText("Toggle current display type");
		setMenuCreator(new LocalMenuCreator());

	}

	/**
	 * Does nothing when no profiler editor is active.
	 */
	public void run() {
		super.run();

		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel.getUIModel(editor).getActiveStackedPaneContainer().togglePaneType();

	}

	/**
	 * Changes only the enabled state; the argument is not stored, with null disabling the action.
	 */
	public void setEditor(SystemProfilerEditor editor2) {

		if (editor2 == null) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}

}
