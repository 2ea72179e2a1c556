/*
 * Shows the workspace as one multi-select tree, narrowed by ProjectsViewFilter, sorted by name and
 * labelled through the workbench decorators. The viewer is the site's selection provider, so page
 * selection listeners such as the binary inspector follow what is picked here. A double click
 * opens a file in an editor or toggles any other element's expansion, and selectReveal lets other
 * code select and reveal elements.
 */
package com.alrarix.tools.ide.builder.internal.ui.views;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * The System Builder projects of the workspace (ProjectsViewFilter), decorated with their build
 * problems; a double click opens a file.
 */
public class ProjectsView extends ViewPart implements ISetSelectionTarget, IDoubleClickListener {
	/**
	 * getView passes this id to findView to locate the open view.
	 */
	public static final String ID = "QNXSystemBuilderProjectView"; //$NON-NLS-1$

	private TreeViewer viewer;

	/**
	 * The view in the active page, or null when it is not open there.
	 */
	public static ProjectsView getView() {
		IWorkbenchWindow window = SystemBuilderUIPlugin.getActiveWorkbenchWindow();
		// A missing window or active page yields null instead of failing.
		IWorkbenchPage page = (window == null) ? null : window.getActivePage();
		return (page == null) ? null : (ProjectsView)page.findView(ID);
	}

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ProjectsViewContentProvider());
		viewer.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(),
			PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator()));
		viewer.setComparator(new ResourceComparator(ResourceComparator.NAME));
		viewer.addFilter(new ProjectsViewFilter());
		viewer.addDoubleClickListener(this);
		// The workspace root is the input; the filter decides which of its children appear.
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		getSite().setSelectionProvider(viewer);
	}

	public void doubleClick(DoubleClickEvent event) {
		// Only the first element of a multiple selection is acted on.
		Object element = ((IStructuredSelection)event.getSelection()).getFirstElement();
		if (element instanceof IFile) {
			try {
				// Passing true activates the opened editor; a failure is logged, not shown to the
				// user.
				IDE.openEditor(getSite().getPage(), (IFile)element, true);
			} catch (PartInitException e) {
				SystemBuilderUIPlugin.log(e.getStatus());
			}
		} else if (element != null) {
			// Any element that isn't a file expands or collapses instead of opening.
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}

	public void selectReveal(ISelection selection) {
		// Passing true makes the viewer scroll and expand so the selection is visible.
		viewer.setSelection(selection, true);
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
