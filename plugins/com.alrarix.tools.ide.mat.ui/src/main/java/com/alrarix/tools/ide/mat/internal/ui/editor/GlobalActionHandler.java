/*
 * Binds the workbench Copy and Select All commands of an editor's action bars to actions that work
 * on whichever tree or table has keyboard focus. The constructor creates both actions and
 * registers them. Running either action calls doGlobalAction with its command id, which copies the
 * selected rows to the clipboard as comma-separated text or selects every row.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class GlobalActionHandler  {
	// Actions.
	private GlobalAction copyAction;

	private GlobalAction selectAllAction;

	/**
	 * A simple global action.
	 */
	private class GlobalAction extends Action {
		private String id;

		public GlobalAction(String id) {
			this.id = id;
		}

		/**
		 * The action passes on the command id it was created with, so one class serves both
		 * commands.
		 */
		public void run() {
			doGlobalAction(id);
		}
	}

	/**
	 * Creates a new global action handler.
	 * 
	 * @param actionBar
	 *            the action bars; nothing is registered if <code>null</code>
	 */

	public GlobalActionHandler(IActionBars actionBar) {		
		// With null bars no actions are made, so the action fields stay null and
		// updateActionsEnableState must not be called on such a handler.
		if (actionBar != null) {
			makeActions();
			// Register actions into action bar.
			actionBar.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
			actionBar.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),  selectAllAction);
		}
	}

	public void dispose() {
	}

	private void makeActions() {
		
		copyAction = new GlobalAction(ActionFactory.COPY.getId());
		selectAllAction = new GlobalAction(ActionFactory.SELECT_ALL.getId());
	}

	/**
	 * Updates action enable state.
	 */
	public void updateActionsEnableState(boolean isParentActive) {
		copyAction.setEnabled(isParentActive);
		selectAllAction.setEnabled(isParentActive);
	}
	
	/**
	 * Performs checks and delegates action to appropriate viewer part.
	 */
	protected void doGlobalAction(String id) {
		Display display = PlatformUI.getWorkbench().getDisplay();
		if(display == null)
			return;
		// Focus is read when the command runs, so the command acts on the tree or table focused at
		// that moment. Any other focused control makes both commands do nothing.
		Control focus = display.getFocusControl();
		if (id.equals(ActionFactory.COPY.getId())) {
			if (focus instanceof Tree) {
				Tree tree = (Tree) focus;
				TreeItem[] selection = tree.getSelection();
				StringBuffer text = new StringBuffer();
				int columnCount = tree.getColumnCount();
				// Each selected item becomes one line. Its columns are joined by commas, and a
				// cell containing a comma is wrapped in double quotes, so cells a and b,c give the
				// line a,"b,c". A tree without columns uses the item's main text instead.
				for (int i = 0; i < selection.length; i++) {
					TreeItem item = selection[i];
					if (columnCount > 0) {
						for (int j = 0; j < columnCount; j++) {
							String coltext = item.getText(j);
							if( coltext.contains(",")) {
								coltext = '"' +coltext + '"';
							}
							text.append(coltext);
							if (j < columnCount - 1)
								text.append(',');
						}
					}
					else {
						text.append(item.getText());
					}
					text.append("\n");
				}
				String content = text.toString();
				copyText(focus, content);
				return;
			}
			if (focus instanceof Table) {
				Table table = (Table) focus;
				TableItem[] selection = table.getSelection();
				StringBuffer text = new StringBuffer();
				int columnCount = table.getColumnCount();
				for (int i = 0; i < selection.length; i++) {
					TableItem item = selection[i];
					for (int j = 0; j < columnCount; j++) {
						String coltext = item.getText(j);
						if( coltext.contains(",")) {
							coltext = '"' + coltext + '"';
						}
						text.append(coltext);
						if (j < columnCount - 1)
							text.append(',');
					}
					text.append("\n");
				}
				String content = text.toString();
				copyText(focus, content);
				return;
			}
		} else if (id.equals(ActionFactory.SELECT_ALL.getId())) {
			if( focus instanceof Tree) {
				Tree tree = (Tree) focus;
				tree.selectAll();
			}
			else if (focus instanceof Table) {
				Table table = (Table)focus;
				table.selectAll();
			}
		}
	}

	private void	copyText(Control c, String str) {
		TextTransfer textTransfer = TextTransfer.getInstance();
		// A new clipboard is opened for each copy and disposed in finally, so its native resources
		// are released even when setting the contents fails.
		Clipboard cb = new Clipboard(c.getDisplay());
		try {
			cb.setContents(new Object[]{str},new Transfer[]{textTransfer});
		} finally {
			cb.dispose();
		}
	}
	

	/**
	 * Installs global action handlers into the supplied action bars.
	 * 
	 * @param actionBars
	 *            the action bars
	 */
	public static void setHandlers(IActionBars actionBars) {
		// The handler itself is not kept; the registered actions stay reachable through the action
		// bars.
		new GlobalActionHandler(actionBars);
	}

}
