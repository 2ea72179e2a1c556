/*
 * Stand-in for CDT's CNavigatorContentProvider (CDT is not served): the C/C++ content of the Project
 * Explorer, in its plainest form: an open C/C++ project with include folders gets an "Includes" node,
 * whose children stand for those folders. The resource content shows the rest.
 */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public class CNavigatorContentProvider implements ITreeContentProvider, ICProjectDescriptionListener {
	private static final Object[] NONE = new Object[0];
	private StructuredViewer viewer;

	public CNavigatorContentProvider() {
		CoreModel.getDefault().addCProjectDescriptionListener(this, CProjectDescriptionEvent.APPLIED);
	}

	@Override
	public Object[] getElements(Object input) {
		return getChildren(input);
	}

	@Override
	public Object[] getChildren(Object parent) {
		try {
			if (parent instanceof IProject && ((IProject) parent).isOpen() && CoreModel.hasCNature((IProject) parent)) {
				IncludeRefContainer includes = new IncludeRefContainer(CoreModel.getDefault().create((IProject) parent));
				return includes.getIncludeReferences().length == 0 ? NONE : new Object[] { includes };
			}
			if (parent instanceof IncludeRefContainer)
				return ((IncludeRefContainer) parent).getIncludeReferences();
		} catch (CModelException e) {
			CUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, CUIPlugin.PLUGIN_ID, e.getMessage(), e));
		}
		return NONE;
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof IncludeRefContainer ? ((IncludeRefContainer) element).getCProject().getProject() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// Include folders are always leaves here, unlike CDT, where an include folder can be
		// expanded to browse its headers.
		return !(element instanceof IncludeReferenceProxy) && getChildren(element).length > 0;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = viewer instanceof StructuredViewer ? (StructuredViewer) viewer : null;
	}

	/** A project whose include paths were saved shows them again. */
	@Override
	public void handleEvent(CProjectDescriptionEvent event) {
		StructuredViewer v = viewer;
		if (v != null && !v.getControl().isDisposed())
			v.getControl().getDisplay().asyncExec(() -> {
				if (!v.getControl().isDisposed())
					v.refresh(event.getProject());
			});
	}

	@Override
	public void dispose() {
		CoreModel.getDefault().removeCProjectDescriptionListener(this);
		viewer = null;
	}
}
