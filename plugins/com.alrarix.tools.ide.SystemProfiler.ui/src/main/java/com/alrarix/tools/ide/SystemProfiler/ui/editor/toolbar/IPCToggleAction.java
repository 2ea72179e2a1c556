/*
 * A drop-down toolbar action that toggles IPC line display for the active pane. Clicking the
 * button flips the "all" state, and the drop-down offers "All" and "Selection" check items. Both
 * run() and each menu item resolve the active editor's UI model and pane info only when they act,
 * and change the pane's elements states using the value 16. The menu is rebuilt on every getMenu
 * call, so its checks and enabled items match the current pane and its trace event UI manager.
 * getActions supplies the same two names that ActionBarContributor checks against the manager.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManagerRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class IPCToggleAction extends Action{

    private static final String TOGGLE_ALL = "All";
    private static final String TOGGLE_SELECTION = "Selection";

	/**
	 * Only the menu built for a Control is kept in fMenu and disposed on the next build; menus
	 * built under a parent Menu are not tracked, so dispose() does not touch them.
	 */
	class LocalMenuCreator implements IMenuCreator {

		Menu fMenu;

		public void dispose() {
			if (fMenu != null) {
				fMenu.dispose();
				fMenu = null;
			}
		}

		public Menu getMenu(Control parent) {
			// The previous control menu is disposed before a new one is made, so at most one is
			// held at a time.
			dispose();
			fMenu = new Menu(parent);
			fillMenu(fMenu);
			return fMenu;
		}

		public Menu getMenu(Menu parent) {
			Menu menu = new Menu(parent);
			fillMenu(menu);
			return menu;
		}

		public Menu getMenu() {
			return fMenu;
		}

		/** Fills the menu check items */
		protected void fillMenu(Menu menu) {
		    
		    // Unlike run-time lookups elsewhere that use the active part, the menu uses the active
		    // editor, so it reflects the editor even while another view has focus.
		    SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel
	        .getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		    PaneInfo lPaneInfo = ( lModel != null)?lModel.getActivePaneInfo() : null;
		    ITraceEventUIManager lTmpManager = null;
		    if (lPaneInfo != null && lPaneInfo.getEventProvider() != null) {
               lTmpManager =  ITraceEventUIManagerRegistry.INSTANCE.getManager(lPaneInfo.getEventProvider()); 
            }
			for (final String name : IPCToggleAction.getActions()) {
				final MenuItem item = new MenuItem(menu, SWT.CHECK);
				item.setText(name);
				
				//only show if a given filter is supported for a given manager
				item.setEnabled(lTmpManager != null && lTmpManager.isActionSupported(name));
				
				// lPaneInfo can be dereferenced because a non-null lTmpManager is assigned only
				// when lPaneInfo is non-null.
				if(lTmpManager!=null && name.equals(TOGGLE_ALL)) {
			        item.setSelection(lPaneInfo.getElementsStates().isAllEnable(16));
			    }else if(lTmpManager!=null && name.equals(TOGGLE_SELECTION)){
                    // Selection is disabled when nothing is selected, even if the manager supports
                    // it; otherwise its check shows whether everything in the selection is enabled
                    // for 16.
                    if (!lPaneInfo.getElementsStates().isSelection()) {
                        item.setEnabled(false);
                    } else {
                        item.setSelection(lPaneInfo.getElementsStates().isSelectionAllEnable(16));
                    }
                }
				// The listener resolves the model again at click time instead of using lPaneInfo
				// from menu-build time, so it acts on whichever pane is active then.
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent ev) {
				        IWorkbenchPart lPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				        SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel
				                .getUIModel(lPart);
				        if (lModel == null) {
				            return;
				        }
				        PaneInfo lPaneInfo =lModel.getActivePaneInfo();
				        if (lPaneInfo == null) {
				        	return;
				        }
				        if (item.getText().equals(TOGGLE_ALL)) {
				            // The current state is inverted: if all are enabled,
				            // ipcLinesAll(false) is called, and otherwise ipcLinesAll(true).
				            lPaneInfo.getElementsStates().ipcLinesAll(!lPaneInfo.getElementsStates().isAllEnable(16));
				        } else if (item.getText().equals(TOGGLE_SELECTION)) {
				            lPaneInfo.getElementsStates().setSelection(16, !lPaneInfo.getElementsStates().isSelectionAllEnable(16));
				        }
					}
				});
			}
		}
	}

	
	public IPCToggleAction() {
		// Empty text with AS_DROP_DOWN_MENU gives an image button with an arrow, whose menu comes
		// from the menu creator set below.
		super("", IAction.AS_DROP_DOWN_MENU);
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("SHOW_IPC"));
		setToolTipText("Toggle IPC Lines");
		setMenuCreator(new LocalMenuCreator());
	}
	
	@Override
	public void run() {
	        IWorkbenchPart lPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	        SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel
	                .getUIModel(lPart);
	        if (lModel == null) {
	            return;
	        }
	        PaneInfo lPaneInfo =lModel.getActivePaneInfo();
	        if (lPaneInfo == null) {
	        	return;
	        }
	        // A plain button click does the same as choosing the All item.
	        lPaneInfo.getElementsStates().ipcLinesAll(!lPaneInfo.getElementsStates().isAllEnable(16));
	}

	/** Gets the toggle choices offered in the drop-down menu */
	public static Iterable<String> getActions() {
        // Guava builds a new list on each call, so one caller's changes never reach another.
        return Lists.newArrayList(new String[] {TOGGLE_ALL,TOGGLE_SELECTION});
	}
}
