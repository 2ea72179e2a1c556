/*
 * Drop-down toolbar action that splits the display of the active profiler editor. A click on the
 * button splits the active pane into another pane of the same name. The drop-down from
 * LocalMenuCreator lists the pane names contributed for the active pane's event provider, sorted,
 * with the current one checked, and picking one splits into that pane. Both paths look up the UI
 * model again from the active page and log split failures instead of passing them on.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;

public class SplitStackAction extends Action {

	/**
	 * Builds the menu anew on each request, so its entries follow whichever editor and pane are
	 * active at that moment.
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
		 * Disposes the previous top-level menu before building a new one, so fMenu holds at most
		 * one.
		 */
		public Menu getMenu( Control c ) {
			dispose();
			fMenu = new Menu(c);
			fillMenu(fMenu);
			return fMenu;
		}

		/**
		 * Submenus are built fresh and are not kept in fMenu.
		 */
		public Menu getMenu( Menu m ) {
			Menu n = new Menu(m);
			fillMenu(n);
			return n;
		}
	
		protected void fillMenu( Menu parent ) {
			
			String currentPaneId = null;
			String[] ids = null;
			PaneInfo paneInfo = null;
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
			if (model!=null)
				paneInfo = model.getActivePaneInfo();
			
			// Leaves the menu empty when no UI model, active pane or event provider is found.
			if (paneInfo == null)
				return;

			currentPaneId = paneInfo != null ? paneInfo.getPaneName() : null;
			
			ITraceEventProvider tep = paneInfo.getEventProvider();
			if (tep == null || currentPaneId == null)
				return;

			// Only names contributed for this event provider are offered, sorted alphabetically so
			// the order stays stable.
			ids = IPaneRegistry.INSTANCE.getContributedPaneNames(tep).toArray(new String[0]);
			Arrays.sort(ids);
			
			for (int i=0; i<ids.length; i++) {
				final MenuItem vi = new MenuItem( parent, SWT.CHECK );
				vi.setText( ids[i] );
				if (currentPaneId != null) {
					vi.setSelection(ids[i].equals(currentPaneId));
				}
				// Resolves the UI model again at click time and uses the item's text as the name
				// of the pane to split into.
				vi.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent ev) {
						
						SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
						if (model == null)
							return;
						SplitedPanesContainer splittedPanesContainer = model.getSplitedPanesContainer();
						if (splittedPanesContainer == null)
							return;

						try {
							splittedPanesContainer.splitView(vi.getText());
						} catch (Exception e) {
							SystemProfilerCorePlugin.log(e);
						}
					}
				});
			}
		}
	}

	public SplitStackAction() {
		super("Split Display", IAction.AS_DROP_DOWN_MENU);
		
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_SPLIT_IMAGE"));
		setToolTipText("Split current display");
		setActionDefinitionId("com.alrarix.tools.ide.SystemProfiler.ui.command.splitstack");

		setMenuCreator(new LocalMenuCreator());
	}

	@Override
	public void run() {
		
		// Splits the current pane with its own name; a missing model, container or active pane
		// ends the call quietly.
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		if (model == null)
			return;
		SplitedPanesContainer splittedPanesContainer = model.getSplitedPanesContainer();
		if (splittedPanesContainer == null)
			return;
		PaneInfo paneInfo = model.getActivePaneInfo();
		if (paneInfo == null)
			return;
		try {
			splittedPanesContainer.splitView(paneInfo.getPaneName());
		} catch (Exception e) {
			SystemProfilerCorePlugin.log(e);
		}
	}
}
