/*
 * Bridges navigation history to the execution time view. A frame records the current viewer input,
 * the URI and the expanded tree elements. Going into a URI or back to a frame schedules the view's
 * open job for that URI with a PageState. restoreViewState later reapplies that state's expansion,
 * selection and scroll on the UI thread. Tree-specific state exists only when the current mode
 * viewer is a CallTreeViewer.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.ProfilerTracing;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.nav.ContextFrame;
import com.alrarix.tools.ide.profiler2.ui.views.nav.IContextFrameAdapter;
import com.alrarix.tools.ide.profiler2.ui.views.nav.PageState;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class NavigationContextAdapter implements IContextFrameAdapter {
	ExecutionTimeView view;

	/**
	 * Null for any viewer that is not a CallTreeViewer, which turns off expansion and scroll
	 * handling.
	 */
	public final TreeViewer getTree() {
		Viewer v = getViewer();
		if (v instanceof CallTreeViewer) {
			return ((CallTreeViewer) v).getTreeViewer();
		}
		return null;
	}

	public NavigationContextAdapter(ExecutionTimeView view) {
		this.view = view;
	}

	public boolean canGoInto(Object data) {
		return data instanceof IProfilerURI;
	}

	public ContextFrame saveState() {
		DataHolder data = view.getCurrentModeViewer().getData();
		return new ContextFrame(getViewer().getInput(), data.getUri(), getExpanded());
	}

	public void restoreState(ContextFrame oFrame) {
		// Selection comes from the live viewer, expansion from the saved frame, and scrolling
		// restarts at the top.
		PageState state = new PageState();
		state.selection = getViewer().getSelection();
		state.expansion = oFrame.getExpansion();
		state.vscroll = 0;
		IProfilerURI dh = (IProfilerURI) oFrame.getData();
		Job job = view.openJob(dh, state);
		ProfilerTracing.trace("scheduled open: "+oFrame.getData());
		job.schedule();
	}

	Viewer getViewer() {
		return view.getCurrentModeViewer().getViewer();
	}

	void restoreViewState( final PageState state) {
		if (state == null) {
			return;
		}
		final List expansion = state.expansion;
		final ISelection selection = state.selection;
		final Viewer viewer = getViewer();
		// syncExec blocks the caller until the widgets have been updated on the display thread.
		viewer.getControl().getDisplay().syncExec(new Runnable() {

			public void run() {
				TreeViewer tree = getTree();
				if (expansion != null) {
					if (viewer instanceof CallTreeViewer) {
						tree.setExpandedElements(expansion.toArray());
						((CallTreeViewer) viewer).applyAutoExpansion();
					}
				}
				if (selection != null) {
					viewer.setSelection(selection, true);
				}
				// Scroll is applied only when no selection was restored, because setSelection with
				// reveal already scrolls to the selected item.
				if (state.vscroll >= 0 && tree != null) {
					if (selection == null || selection.isEmpty()) {
						tree.getTree().getVerticalBar().setSelection(state.vscroll);
					}
				}
			}

		});
	}

	public void goInto(Object data) {
		if (data instanceof IProfilerURI) {
			IProfilerURI dh = (IProfilerURI) data;
			PageState state = getPageState();
			// Overrides the scroll position captured above, so the new URI opens at the top.
			state.vscroll = 0;
			Job job = view.openJob(dh, state);
			job.schedule();
		}
	}

	public PageState getPageState() {
		PageState state = new PageState();
		state.selection = getViewer().getSelection();
		TreeViewer tree = getTree();
		if (tree != null && !tree.getTree().isDisposed()) {
			state.vscroll = tree.getTree().getVerticalBar().getSelection();
			state.expansion = getExpanded();
		}
		return state;
	}

	protected List getExpanded() {
		TreeViewer tree = getTree();
		if (tree != null && !tree.getTree().isDisposed()) {
			// Returns a fixed-size list view of the expanded elements; the method returns null
			// when there is no live tree.
			return Arrays.asList(tree.getExpandedElements());
		}
		return null;
	}

	public String getLabel(ContextFrame contextFrame) {
		IProfilerURI uri = (IProfilerURI) contextFrame.getData();
		return uri.getLabel();
	}
}
