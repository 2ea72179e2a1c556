/*
 * Feeds the sessions tree from the analysis model and keeps it current. Children come from any
 * IAnalysisParent, and other objects have none. After the first input change the provider listens
 * to the model manager and answers each change with a full refresh on the UI thread, until dispose
 * removes the listener.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.views;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeListener;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisParent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * Content of the sessions view: the model's sessions, their projects and the folders and files
 * their events refer to. The viewer is refreshed when the model changes.
 */
public class SessionContentProvider implements ITreeContentProvider, IAnalysisElementChangeListener {

	private static final Object[] NO_CHILDREN = new Object[0];
	private StructuredViewer fViewer;

	/**
	 * The input itself is not shown; its children form the top-level rows.
	 */
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	public Object[] getChildren(Object parent) {
		if (parent instanceof IAnalysisParent) {
			try {
				return ((IAnalysisParent) parent).getChildren();
			} catch (CoreException e) {
				Util.log(e);
			}
		}
		return NO_CHILDREN;
	}

	public Object getParent(Object element) {
		return element instanceof IAnalysisElement ? ((IAnalysisElement) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof IAnalysisParent && ((IAnalysisParent) element).hasChildren();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The listener is added only on the first input change, so later input changes do not
		// register it twice.
		if (fViewer == null) {
			MemoryAnalysisCorePlugin.getModelManager().addAnalysisChangeListener(this);
		}
		fViewer = (StructuredViewer) viewer;
	}

	public void dispose() {
		MemoryAnalysisCorePlugin.getModelManager().removeAnalysisChangeListener(this);
	}

	public void elementChanged(IAnalysisElementChangeEvent event) {
		// The viewer and control are copied into finals when the event arrives, and the refresh is
		// posted with asyncExec so it runs on the UI thread whichever thread sends the event.
		final StructuredViewer viewer = fViewer;
		final Control control = viewer != null ? viewer.getControl() : null;
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					// The control can be disposed between posting and running, so it is checked
					// again.
					if (!control.isDisposed()) {
						viewer.refresh();
					}
				}
			});
		}
	}
}
