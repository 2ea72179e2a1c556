/*
 * Supplies workbench tree children, icons, labels and parent links for target model elements.
 * Children and icons come only from data elements. System icons and labels depend on whether the
 * model's connection is live, so they change when the connection state changes. Parents come from
 * any target element.
 */
package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.ui.ITargetUIConstants;
import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class TargetWorkbenchAdapter implements IWorkbenchAdapter {
	
	public TargetWorkbenchAdapter() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent) {
		if(parent instanceof ITargetDataElement) {
			ITargetDataElement edata = (ITargetDataElement) parent;
			return edata.getChildren();
		} 
		// Non-data elements report no children as an empty array rather than null.
		return new Object[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object element) {
		if(element instanceof ITargetDataElement) {
			ITargetDataElement edata = (ITargetDataElement) element;
			if(edata.getType() == ITargetElement.TYPE_SYS) {
				ImageDescriptor desc = TargetImages.getImageDescriptor(ITargetUIConstants.IMG_OBJS_TARGET);
				if(edata.getTargetModel().getConnection().isConnected()) 
					return desc;
				// A disconnected system gets a TargetImageDescriptor built on the same base image
				// instead of the plain descriptor that a connected system gets.
				return new TargetImageDescriptor(desc, 2, null);
			} else if(edata.getType() == ITargetElement.TYPE_PROC){
				return TargetImages.getImageDescriptor(ITargetUIConstants.IMG_OBJS_PROCESS);
			} else if(edata.getType() == ITargetElement.TYPE_THREAD){
				return TargetImages.getImageDescriptor(ITargetUIConstants.IMG_OBJS_THREAD);
			}
		}
		// Types other than system, process and thread, and all non-data elements, get no icon.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object element) {
		if (element instanceof ITargetDataElement) {
			ITargetDataElement edata = (ITargetDataElement) element;
			if(edata.getType() == ITargetElement.TYPE_SYS) {
				if(edata.getTargetModel().getConnection().isConnected()) {
					// For example, a connected system named board whose CPU helper returns arm
					// gets the label "board (arm)".
					return edata.getName() + " (" + SystemHelper.getCPU(edata) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return edata.getName() + " (Not connected)"; //$NON-NLS-1$
			} else if (edata.getType() == ITargetElement.TYPE_PROC) {
				ITargetDataElement pdata = (ITargetDataElement) element;
				// Processes show the short name and process id, so a short name of init with pid 1
				// gives "init (1)".
				return ProcessHelper.getShortName(pdata) + " (" + ProcessHelper.getPid(pdata) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				return edata.getName();
			}
		}
		// Any object that is not a data element falls back to its own string form.
		return element.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object child) {
		if (child instanceof ITargetElement) {
			ITargetElement pdata = (ITargetElement) child;
			return pdata.getParent();
		}
		return null;
	}
}
