package com.alrarix.tools.ide.fsys.actions;

import com.alrarix.tools.ide.fsys.IFsysConstants;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the file system view actions. The view hands each action the viewer's selection through
 * selectionChanged; the mask given at construction tells which selections the action applies to.
 * Listeners are told of the resources an action changed.
 */
public class FsysSelectionListenerAction extends Action implements IFsysResourceChangeProvider {

	/** The selection may hold files. */
	public static final int FILE = 1;
	/** The selection may hold folders. */
	public static final int FOLDER = 2;
	/** The selection may hold targets (the file system roots). */
	public static final int TARGET = 4;
	/** The action applies to an empty selection. */
	public static final int NONE = 8;
	/** The action applies to one selected element at most. */
	public static final int SINGLE = 16;

	private static final String TEXT_OK = "FsysDropAdapter.ok"; //$NON-NLS-1$
	private static final String TEXT_MSG_TITLE_ERROR = "FsysDropAdapter.msg_title_error"; //$NON-NLS-1$

	protected StructuredViewer viewer;
	protected IStructuredSelection selection = StructuredSelection.EMPTY;
	private final int mask;
	private List changeListeners = new ArrayList();

	public FsysSelectionListenerAction(StructuredViewer viewer, int mask) {
		super();
		this.viewer = viewer;
		this.mask = mask;
	}

	public FsysSelectionListenerAction(StructuredViewer viewer, String text, int mask) {
		super(text);
		this.viewer = viewer;
		this.mask = mask;
	}

	public FsysSelectionListenerAction(StructuredViewer viewer, String text, ImageDescriptor image, int mask) {
		super(text, image);
		this.viewer = viewer;
		this.mask = mask;
	}

	public StructuredViewer getViewer() {
		return viewer;
	}

	protected Shell getShell() {
		return viewer.getControl().getShell();
	}

	/**
	 * Keeps the selection the next run and isApplicable work on.
	 */
	public void selectionChanged(IStructuredSelection selection) {
		this.selection = (selection == null) ? StructuredSelection.EMPTY : selection;
	}

	/**
	 * The file system resources of the current selection, never null.
	 */
	public IFsysResource[] getSelection() {
		List resources = new ArrayList(selection.size());
		for (Iterator i = selection.iterator(); i.hasNext();) {
			Object element = i.next();
			if (element instanceof IFsysResource) {
				resources.add(element);
			}
		}
		return (IFsysResource[]) resources.toArray(new IFsysResource[resources.size()]);
	}

	/**
	 * Whether the current selection fits the mask: its size, and the kind of every element.
	 */
	public boolean isApplicable() {
		if (selection.isEmpty()) {
			return (mask & NONE) != 0;
		}
		if ((mask & SINGLE) != 0 && selection.size() > 1) {
			return false;
		}
		for (Iterator i = selection.iterator(); i.hasNext();) {
			if ((mask & getKind(i.next())) == 0) {
				return false;
			}
		}
		return true;
	}

	private static int getKind(Object element) {
		if (element instanceof FsysTargetResource) {
			return TARGET;
		} else if (element instanceof FsysFolderResource) {
			return FOLDER;
		} else if (element instanceof FsysFileResource) {
			return FILE;
		}
		return 0;
	}

	protected IStatus ok() {
		return new Status(IStatus.OK, IFsysConstants.PLUGIN_ID, 0, Messages.getString(TEXT_OK), null);
	}

	/**
	 * Only non-OK results are merged, so the summary stays OK when everything succeeded.
	 */
	protected void mergeStatus(MultiStatus status, IStatus toMerge) {
		if (!toMerge.isOK())
			status.merge(toMerge);
	}

	/**
	 * Shows the warnings and errors of the status; a status without any opens no dialog.
	 */
	protected void openError(IStatus status) {
		String genericTitle = Messages.getString(TEXT_MSG_TITLE_ERROR);
		int codes = IStatus.WARNING | IStatus.ERROR;
		if (status.isMultiStatus() && status.getChildren().length == 1) {
			ErrorDialog.openError(getShell(), status.getMessage(), null, status.getChildren()[0], codes);
			return;
		}
		ErrorDialog.openError(getShell(), genericTitle, null, status, codes);
	}

	public void addResourceChangeListener(IFsysResourceChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeResourceChangeListener(IFsysResourceChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * All listeners receive the same event object, in registration order.
	 */
	public void notifyResourceChanged(Object originator, IFsysResource[] resources, int changeCode) {
		FsysResourceChangeEvent event = new FsysResourceChangeEvent(originator);
		event.setCode(changeCode);
		event.setResources(resources);
		Object[] listeners = changeListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IFsysResourceChangeListener) listeners[i]).resourceChanged(event);
		}
	}
}
