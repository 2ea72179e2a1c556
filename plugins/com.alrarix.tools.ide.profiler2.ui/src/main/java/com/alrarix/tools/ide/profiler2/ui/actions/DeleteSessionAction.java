/*
 * Deletes the selected sessions and then moves the tree selection to a neighbouring session. run
 * first records the tree index of the first selected session. It then lets
 * AbstractSessionSelectionAction's run do its work, using processOne to delete each session
 * through QSessionsManager. Finally it selects the item at the remembered index, clamped to the
 * new item count. The tree is read and written only inside syncExec blocks on its display thread.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DeleteSessionAction extends AbstractSessionSelectionAction {

	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.deleteSession";
	
	private TreeViewer fViewer;
	
	public DeleteSessionAction(TreeViewer viewer) {
		super("Delete");
		fViewer = viewer;
		setToolTipText("Delete Session");
		setId(ID);
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
	}

	/**
	 * Enabled only for a non-empty selection in which every element is an IQSession; a single
	 * other object disables the action.
	 */
	boolean canExecute(IStructuredSelection selection) {
		if (selection.isEmpty())
			return false;
		Iterator iterator = selection.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			if ( !(o instanceof IQSession))
				return false;
		}
		return true;
	}

	protected void processOne(IQSession session, IProgressMonitor monitor) {
		QSessionsManager.getInstance().delete(session, monitor);
	}

	/**
	 * Example: with three items and index 2 deleted, two remain, so j is clamped to 1 and the new
	 * last item is selected; an empty tree clears the selection.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final Tree tree = fViewer.getTree();
		final int sel = findSelectionIndex(getStructuredSelection(), tree);
		super.run(monitor);
		// this is done in order to have selection to be set after deletion is performed
		tree.getDisplay().syncExec(new Runnable() {
			public void run() {
				int tsize = tree.getItemCount();
				if (tsize == 0) {
					fViewer.setSelection(new StructuredSelection());
					return;
				}
				int j = sel;
				if (j >= tsize)
					j = tsize - 1;
				fViewer.setSelection(new StructuredSelection(tree.getItem(j).getData()));
			}
			
		});
	}

	/**
	 * Runs the lookup on the display thread with syncExec and passes the result out through a
	 * one-element array; the result is -1 when the session is not found.
	 */
	private int findSelectionIndex(final IStructuredSelection selection, final Tree tree) {
		final Integer[] res = new Integer[1];
		tree.getDisplay().syncExec(new Runnable() {
			public void run() {
				int i=-1;
				IQSession session = (IQSession) selection.getFirstElement();
				i = findIndex(tree, session);
				res[0] = new Integer(i);
			}
			
		});
		return res[0].intValue();
	}

	/**
	 * Matches by identity, and only among the tree's top-level items.
	 */
	int findIndex(Tree tree, IQSession session) {
		TreeItem[] items = tree.getItems();
		for (int i=0 ; i<items.length ; i++) {
			TreeItem item = items[i];
			if (item.getData() == session)
				return i;
		}
		return -1;
	}

	/**
	 * Every session qualifies.
	 */
	protected boolean isApplicable(IQSession object) {
		return true;
	}
	
}
