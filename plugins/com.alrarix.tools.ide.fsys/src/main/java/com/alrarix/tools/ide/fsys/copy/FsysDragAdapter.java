/*
 * Acts as the drag source of a file system viewer. dragStart captures the viewer's selection into
 * dragged, dragSetData hands that array to FsysResourceTransfer, and dragFinished deletes the
 * sources after a move. dragged lives only from dragStart until dragFinished resets it to null.
 * After a move, each distinct parent folder of a deleted resource is reported once to the
 * registered change listeners, with code 3.
 */
package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Drag source of the file system viewers: drags the selected resources. After a move the sources
 * are deleted and listeners are told their folders changed.
 */
public class FsysDragAdapter extends DragSourceAdapter implements IFsysResourceChangeProvider {

	private final StructuredViewer viewer;
	/**
	 * Filled by dragStart, read by dragSetData and dragFinished, and cleared at the end of every
	 * drag.
	 */
	private IFsysResource[] dragged;
	private List changeListeners = new ArrayList();

	public FsysDragAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * A drag starts only from a selection made of file system resources.
	 */
	public void dragStart(DragSourceEvent event) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		Object[] elements = selection.toArray();
		dragged = new IFsysResource[elements.length];
		// One element that is not a file system resource cancels the whole drag, even if the other
		// elements qualify.
		for (int i = 0; i < elements.length; i++) {
			if (!(elements[i] instanceof IFsysResource)) {
				event.doit = false;
				return;
			}
			dragged[i] = (IFsysResource) elements[i];
		}
		// An empty selection starts no drag.
		event.doit = elements.length > 0;
	}

	public void dragSetData(DragSourceEvent event) {
		// Requests for any other format get no data.
		if (FsysResourceTransfer.getInstance().isSupportedType(event.dataType)) {
			event.data = dragged;
		}
	}

	public void dragFinished(DragSourceEvent event) {
		if (event.doit && event.detail == DND.DROP_MOVE) {
			List parents = new ArrayList();
			for (int i = 0; i < dragged.length; i++) {
				// A parent is recorded only when its child was deleted; a failed delete is logged
				// and the remaining resources are still processed. Two resources in one folder
				// give one entry, since contains compares with equals.
				try {
					FsysFolderResource.delete(dragged[i]);
					if (!parents.contains(dragged[i].getParent())) {
						parents.add(dragged[i].getParent());
					}
				} catch (IOException e) {
					FsysPlugin.log(e);
				}
			}
			// Listeners are notified even when the list is empty, as when every delete failed.
			notifyResourceChanged(viewer, (IFsysResource[]) parents.toArray(new IFsysResource[parents.size()]), 3);
		}
		dragged = null;
	}

	public void addResourceChangeListener(IFsysResourceChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeResourceChangeListener(IFsysResourceChangeListener listener) {
		changeListeners.remove(listener);
	}

	public void notifyResourceChanged(Object originator, IFsysResource[] resources, int changeCode) {
		FsysResourceChangeEvent event = new FsysResourceChangeEvent(originator);
		event.setCode(changeCode);
		event.setResources(resources);
		// Iterating a snapshot lets a listener add or remove listeners without disturbing this
		// loop.
		Object[] listeners = changeListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((IFsysResourceChangeListener) listeners[i]).resourceChanged(event);
		}
	}
}
