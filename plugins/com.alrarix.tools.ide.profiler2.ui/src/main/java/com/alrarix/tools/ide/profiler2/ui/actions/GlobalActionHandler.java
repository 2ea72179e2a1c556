/*
 * Supplies Copy and Select All handlers for a view's action bars and applies them to whichever
 * control has focus. The constructor creates two GlobalAction instances keyed by the workbench
 * action ids and binds them. Each action's run passes its id to doGlobalAction, which dispatches
 * on the focus control. Copy turns the selected rows of a Tree or Table into comma-separated lines
 * on the clipboard, using the execution time view's TimeField to fill empty ArcInstrument cells.
 * The actions exist only when a non-null action bar was passed, which updateActionsEnableState
 * relies on.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcInstrument;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.IProfilerViewerWithColumns;
import com.alrarix.tools.ide.profiler2.ui.views.ct.ViewColumnManager;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.TimeField;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Global action handler for copy and select all.
 */
public class GlobalActionHandler {

    /**
     * One class serves both commands; the id chosen at construction decides what run does.
     */
    private class GlobalAction extends Action {

        private String id;

        public GlobalAction(String id) {
            this.id = id;
        }

        public void run() {
            doGlobalAction(id);
        }
    }

    // List of global action handlers
    private GlobalAction copyAction;
    private GlobalAction selectAllAction;


    /**
     * A null action bar creates and binds nothing.
     */
    public GlobalActionHandler(IActionBars actionBar) {

        // nothing to do
        if (actionBar == null) {
            return;
        }

        makeActions();

        // Bind global actions
        actionBar.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
        actionBar.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
    }


    public void dispose() {
    }

    /*
     * This controller's private methods
     ****************************************************************************************/


    /**
     * Create this pane's actions. This method is called only once
     * by the constructor.
     */
    private void makeActions() {

        copyAction = new GlobalAction(ActionFactory.COPY.getId());
        selectAllAction = new GlobalAction(ActionFactory.SELECT_ALL.getId());
    }


    public void updateActionsEnableState(boolean enabled) {
        copyAction.setEnabled(enabled);
        selectAllAction.setEnabled(enabled);
    }

    /**
     * Acts on the control that has focus at the moment of invocation, not on a fixed view; a null
     * focus control matches no instanceof test below and is ignored.
     */
    protected void doGlobalAction(String id) {
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display == null) {
            return;
        }
        Control c = display.getFocusControl();
        if (id.equals(ActionFactory.COPY.getId())) {
            performCopy(c);
        } else if (id.equals(ActionFactory.SELECT_ALL.getId())) {
            performSelectAll(c);
        }
    }

    /**
     * Controls other than Tree and Table are left alone.
     */
    private void performSelectAll(Control c) {
        if (c instanceof Tree) {
            final Tree tree = (Tree) c;
            tree.selectAll();
        } else if(c instanceof Table) {
			((Table)c).selectAll();
        }
    }

    private void performCopy(Control c) {
    	// Stays null unless the active part is an ExecutionTimeView whose viewer exposes columns;
    	// empty cells are then copied as they are.
    	ViewColumnManager viewColumnManager = null;
    	IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	if (workbenchWindow != null) {
	    	IWorkbenchPage page = workbenchWindow.getActivePage();
	    	if (page != null) {
	    		IWorkbenchPart part = page.getActivePart();
	    		if(part instanceof ExecutionTimeView) {
	    			ExecutionTimeView view = (ExecutionTimeView)part;
	    			Viewer viewer = view.getViewer();
	    			if(viewer instanceof IProfilerViewerWithColumns) {
	    				viewColumnManager = ((IProfilerViewerWithColumns) viewer).getColumnManager();
	    			}
	    		}
	    	}
    	}
		if (c instanceof Tree) {
			Tree tree = (Tree) c;
			TreeColumn[] columns = tree.getColumns();
			TreeItem[] selection = tree.getSelection();
			StringBuffer text = new StringBuffer();
			// With zero or one column, each selected item's main text becomes one line.
			if (columns.length <= 1) {
				// just a normal collapsed node
				for (int i = 0; i < selection.length; i++) {
					TreeItem item = selection[i];
					text.append(item.getText());
					text.append("\n");
				}
			} else {
				// ColumnViewer mode
				int[] columnOrder = tree.getColumnOrder();
				for (int i = 0; i < selection.length; i++) {
					TreeItem item = selection[i];
					for (int j = 0; j < columnOrder.length; j++) {
						int index = columnOrder[j];
						TreeColumn col = columns[index];
						// Zero-width (hidden) columns are skipped, and every copied field is
						// followed by a comma, so with visible Name and Time a row copies as
						// "main,12,".
						if(col.getWidth()>0) {
							String value = item.getText(index);
							// An empty cell on an ArcInstrument row is filled from the matching
							// TimeField's getRealText, looked up by the model column index.
							if((value==null || value.length()==0) && item.getData() instanceof ArcInstrument) {
								// empty cell of an instrumentation record: use the corresponding
								// type-specific column of the current view to get the full text
								if(viewColumnManager!=null) {
									IProfField column = viewColumnManager.getColumn(index);
									if(column instanceof TimeField) {
										value = ((TimeField)column).getRealText(item.getData());
									}
								}
							}
							text.append(value);
							text.append(',');
						}
					}
					text.append("\n");
				}
			}
			String str = text.toString();
			copyText(c, str);
			
		} else if(c instanceof Table) {
			Table table = (Table)c;
			TableItem[] selection = table.getSelection();
			StringBuffer text = new StringBuffer();
			// Tables copy every column without a width check and put commas only between fields,
			// so a row copies as "a,b,c".
			int columnCount = table.getColumnCount();
			for (int i = 0; i < selection.length; i++) {
				TableItem item = selection[i];
				for(int j = 0 ; j < columnCount ; j++) {
					text.append(item.getText(j));
					if(j<columnCount-1) {
						text.append(',');
					}
				}
				text.append("\n");
			}
			String str = text.toString();
			copyText(c, str);

        }
    }

	private void copyText(Control c, String str) {
		TextTransfer textTransfer = TextTransfer.getInstance();
		// The clipboard is disposed in the finally block even if setContents throws.
		Clipboard cb = new Clipboard(c.getDisplay());
		try {
			cb.setContents(new Object[] { str}, new Transfer[] { textTransfer });
		} finally {
			cb.dispose();
		}
	}
    
    /**
     * setup global action handlers
     * @param actionBars
     */
    public static void setHandlers(IActionBars actionBars) {
    	// The instance is not kept; the action bars hold the bound actions.
    	new GlobalActionHandler(actionBars);
    }
    
}
