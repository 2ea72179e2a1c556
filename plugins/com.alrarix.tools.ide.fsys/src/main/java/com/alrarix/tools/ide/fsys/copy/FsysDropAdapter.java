/*
 * Handles drops onto a viewer of Fsys resources. A drop is accepted when the superclass or the
 * target check allows it; the target is then resolved to a folder, and each dropped item is copied
 * by an operation chosen from the transfer type. The fields alwaysOverwrite and isCanceled carry
 * the user's choices from one item to the next and are reset at the start of every performDrop.
 * After any failure or cancel they stop the remaining copies. Problems are gathered into one
 * MultiStatus and shown together, and registered listeners hear about the target folder only when
 * every item succeeded.
 */
package com.alrarix.tools.ide.fsys.copy;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.FsysResource;
import com.alrarix.tools.ide.fsys.core.FsysResourceChangeEvent;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeListener;
import com.alrarix.tools.ide.fsys.core.IFsysResourceChangeProvider;
import com.alrarix.tools.ide.fsys.ui.FsysTableContentProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PluginDropAdapter;
import org.eclipse.ui.part.ResourceTransfer;

public class FsysDropAdapter extends PluginDropAdapter implements IFsysResourceChangeProvider{
	private static final String TEXT_WRONG_TARGET = "FsysDropAdapter.err_wrong_target";//$NON-NLS-1$
	private static final String TEXT_OK = "FsysDropAdapter.ok";//$NON-NLS-1$
	private static final String TEXT_ERROR_MOVE = "FsysDropAdapter.err_move";//$NON-NLS-1$
	private static final String TEXT_MSG_TITLE_ERROR = "FsysDropAdapter.msg_title_error";//$NON-NLS-1$
	private static final String TEXT_MSG_SAME_SOURCE_TARGET = "FsysDropAdapter.err_same";//$NON-NLS-1$
	private static final String TEXT_MSG_ALREADY_EXISTS = "FsysDropAdapter.msg_exists";//$NON-NLS-1$
	private static final String TEXT_MSG_TITLE_QUESTION = "FsysDropAdapter.msg_title_question";//$NON-NLS-1$
	/**
	 * Taken from each successful operation's isAlwaysOverrite() and handed to the next operation
	 * of the same drop, so the overwrite question is not asked again.
	 */
	protected boolean alwaysOverwrite = false;
	/**
	 * Once true, the remaining sources of the current drop are recorded as OK without being
	 * copied.
	 */
	protected boolean isCanceled = false;

	/**
	 * Listeners are kept in the order they were added.
	 */
	private List changeListeners = new ArrayList();
	
	public FsysDropAdapter(StructuredViewer viewer) {
		super(viewer);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		// When the superclass check refuses, the drop is still allowed if the target is an
		// FsysResource. For a null target, the table's current resource is checked instead.
		if (super.validateDrop(target, operation, transferType)) {
			return true;
		} else {
			return validateTarget(target).isOK();
		}		
	}


	/**
	 * A null target means no item is under the cursor, so the resource the table currently shows
	 * is tried. Anything that is not an FsysResource yields an ERROR status.
	 */
	protected IStatus validateTarget(Object target){
		if (target == null){
			target = tryToGetCurrentResource();
		}
		if (target instanceof FsysResource){
			return ok();
		} 
		return new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0, Messages.getString(TEXT_WRONG_TARGET),null);
	}
	
	/**
	 * Only a TableViewer is consulted, and its content provider must be an
	 * FsysTableContentProvider or the cast throws. Any other viewer gives null.
	 */
	private Object tryToGetCurrentResource() {
		StructuredViewer viewer = (StructuredViewer)getViewer();
		if (viewer instanceof TableViewer){
			FsysTableContentProvider provider = (FsysTableContentProvider)viewer.getContentProvider();
			return provider.getCurrentResource();
		}		
		return null;
	}

	/**
	 * Shared OK status, used both for successful copies and for items skipped after a cancel.
	 */
	protected IStatus ok() {
		return new Status(IStatus.OK,"com.alrarix.tools.ide.fsys", 0, Messages.getString(TEXT_OK), null);//$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.PluginDropAdapter#performDrop(java.lang.Object)
	 */
	public boolean performDrop(Object data) {
		// Reset on each drop so that a cancel or overwrite-all answer from an earlier drop does
		// not carry over.
		isCanceled = false;
		alwaysOverwrite = false;
		if (getCurrentTarget() == null || data == null) {
			return false;
		}
		TransferData currentTransfer = getCurrentTransfer();
		// Only these three transfer types are copied. Any other type is ignored, and the drop
		// still reports true.
		if (    FsysResourceTransfer.getInstance().isSupportedType(currentTransfer)
			 || FileTransfer.getInstance().isSupportedType(currentTransfer)
			 || ResourceTransfer.getInstance().isSupportedType(currentTransfer)){
			return performInternalDrop(data, currentTransfer);
		}
		return true;
	}
	
	protected boolean performInternalDrop(Object data, TransferData currentTransfer) {
		// The second argument is the status code; with no child merged, the MultiStatus stays OK.
		MultiStatus problems = new MultiStatus("com.alrarix.tools.ide.fsys",IStatus.INFO, Messages.getString(TEXT_ERROR_MOVE), null);//$NON-NLS-1$
		
		mergeStatus(problems,validateTarget(getCurrentTarget()));
		// getCurrentTarget has already turned a file target into its parent folder.
		FsysFolderResource target = (FsysFolderResource)getCurrentTarget();
		try {
			// If the folder cannot be opened, the error is shown and no item is copied.
			target.open(0);
		} catch(IOException e) {
			openError(new Status(IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, Messages.getString(TEXT_ERROR_MOVE), e));//$NON-NLS-1$
			return false;
		}
		// The drop data is an array with one entry per dragged item.
		Object[] sources = (Object[])data;
		for (int i = 0; i < sources.length; i++) {
			IStatus result;
			// After a cancel or failure, later items skip the copy. For example, with three items
			// where the second fails, the third is recorded as OK and never copied.
			if (isCanceled)
				result = ok();
			else
				result = dragAndDropCopy(target,sources[i],currentTransfer);
			mergeStatus(problems,result);
		}
		// Listeners are notified only when every merged result was OK.
		if (problems.isOK()){
			notifyResourceChanged(getViewer(),new IFsysResource[]{target},3);
		}
		// Called even on success; ErrorDialog shows nothing when no status matches the
		// WARNING|ERROR mask.
		openError(problems);
		return false;
	}
	
	
	/**
	 * The operation class is picked by transfer type, checked in the order Fsys resource, local
	 * file path, workspace resource.
	 */
	protected IStatus dragAndDropCopy(FsysFolderResource target, Object source,TransferData currentTransfer) {
		if (isCanceled)
			return ok();
		FsysCopyOperation op = null;
		if (FsysResourceTransfer.getInstance().isSupportedType(currentTransfer)){
			op = new FsysResourceCopyOperation(target,source,getShell(),alwaysOverwrite);
		} else
		if (FileTransfer.getInstance().isSupportedType(currentTransfer)) {
			op = new FsysFileCopyOperation(target,source,getShell(),alwaysOverwrite);
		} else 
		if (ResourceTransfer.getInstance().isSupportedType(currentTransfer)) {
			op = new FsysWsResourceCopyOperation(target,source,getShell(),alwaysOverwrite);
		} 
		IStatus result = op.doCopy();
		// A successful, uncancelled copy passes its overwrite-all answer to the next item. Any
		// non-OK status or a cancel stops the rest of the drop.
		if (result.isOK() && ! op.isOperationCanceled())
			alwaysOverwrite = op.isAlwaysOverrite();
		else
			isCanceled = true;
		return result;
	}

	/**
	 * A plain status gets the generic title. A MultiStatus with exactly one child shows that child
	 * under the MultiStatus message as the title, and a larger one is shown whole under the
	 * generic title.
	 */
	protected void openError(IStatus status) {
		String genericTitle= Messages.getString(TEXT_MSG_TITLE_ERROR);
		int codes= IStatus.WARNING | IStatus.ERROR;
		if (!status.isMultiStatus()) {
			ErrorDialog.openError(getShell(), genericTitle, null, status, codes);
			return;
		}
		IStatus[] children= status.getChildren();
		if (children.length == 1) {
			ErrorDialog.openError(getShell(), status.getMessage(), null, children[0], codes);
			return;
		}
		ErrorDialog.openError(getShell(), genericTitle, null, status, codes);
	}

	
	protected Shell getShell(){
		return getViewer().getControl().getShell();
	}


	/**
	 * OK results are dropped so that the MultiStatus lists only problems.
	 */
	protected void mergeStatus(MultiStatus status, IStatus toMerge) {
		if (!toMerge.isOK())
			status.merge(toMerge);
	}

	/**
	 * convert the current target to FsysFolderResource if it is FsysFileResource
	 */
	protected Object getCurrentTarget(){
		// A drop on a file copies into that file's parent folder. With no item under the cursor,
		// the table's current resource is used, so performDrop's null check fails only when that
		// is null as well.
		Object target = super.getCurrentTarget();
		if (target != null){
			if (target instanceof FsysFileResource){
				target = ((FsysFileResource)target).getParent();
			}
		} else {
			target = tryToGetCurrentResource();
		}
		return target;
	}
	

	/**
	 * There is no duplicate check, so a listener added twice is notified twice.
	 */
	public void addResourceChangeListener(IFsysResourceChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeResourceChangeListener(
			IFsysResourceChangeListener listener) {
		// Removes only the first equal entry and then stops iterating, so the list is never walked
		// after it has changed.
		Iterator i = changeListeners.iterator();
		while (i.hasNext()){
			IFsysResourceChangeListener l = (IFsysResourceChangeListener)i.next();
			if (l.equals(listener)){
				changeListeners.remove(l);
				break;
			}
		}

	}

	public void notifyResourceChanged(Object originator,IFsysResource[] resources, int changeCode) {
		// One event instance is delivered to every listener in the order they were added.
		FsysResourceChangeEvent event = new FsysResourceChangeEvent(originator);
		event.setCode(changeCode);
		event.setResources(resources);
		Iterator i = changeListeners.iterator();
		while (i.hasNext()){
			IFsysResourceChangeListener l = (IFsysResourceChangeListener)i.next();
			l.resourceChanged(event);
		}	
	}

}
