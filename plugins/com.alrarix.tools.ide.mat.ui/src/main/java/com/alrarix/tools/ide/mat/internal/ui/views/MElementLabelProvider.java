/*
 * Supplies the icons and labels for memory analysis model elements in a viewer. getImage and
 * getText test the element's type in turn and fall back to the superclass for anything they do not
 * recognise. setFullPath switches resource labels between the full stored name and its last path
 * segment.
 */
package com.alrarix.tools.ide.mat.internal.ui.views;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMResource;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;
import com.alrarix.tools.ide.mat.core.model.IMThread;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.images.OverlayIcon;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class MElementLabelProvider extends LabelProvider {

	/**
	 * Starts true, so resource labels show the full name until setFullPath(false) is called.
	 */
	private boolean fullPath = true;
	
	public MElementLabelProvider() {
	}

	public Image getImage(Object element) {
		if (element instanceof IMSession) {
			IMSession session = (IMSession) element;
			if (session.isConnected()) {
				ImageDescriptor base = UtilsUIPlugin.getImageDescriptor("icons/obj16/connected_session.gif"); //$NON-NLS-1$
				// Each OverlayIcon wraps the previous descriptor, so an active session that is
				// indexing ends up with both the active and the indexing overlays.
				ImageDescriptor desc = base;
								
				if(session.isActive())	{
					ImageDescriptor overlay = UtilsUIPlugin.getImageDescriptor("icons/overlay/active_session_ov.gif"); //$NON-NLS-1$
					desc = new OverlayIcon(desc, overlay, 2); 
					if (session.isIndexing()) {
						ImageDescriptor overlay2 = UtilsUIPlugin.getImageDescriptor("icons/overlay/indexing_ov.gif"); //$NON-NLS-1$
						desc = new OverlayIcon(desc, overlay2, 1); 
					}
				}
				else	{
					if ( session.hasProblems() ) {
						ImageDescriptor overlay = MATUIPlugin.getDefault().getImageDescriptor("icons/overlays/error_ovr.gif"); //$NON-NLS-1$
						desc = new OverlayIcon(desc, overlay, 2); 
					} else if ( session.hasLeaks() ) 	{
						ImageDescriptor overlay = MATUIPlugin.getDefault().getImageDescriptor("icons/overlays/leak_ovr.gif"); //$NON-NLS-1$
						desc = new OverlayIcon(desc, overlay, 2); 
					}
					
					if (session.hasTraces()) {
						ImageDescriptor overlay = MATUIPlugin.getDefault().getImageDescriptor("icons/overlays/alloc.gif"); //$NON-NLS-1$
						desc = new OverlayIcon(desc, overlay, 1); 
					}
				}
				
				// The composed descriptor is turned into an Image through the plugin's descriptor
				// registry.
				return MATUIPlugin.getDefault().getImageDescriptorRegistry().get(desc);
			}
			// A disconnected session gets a plain icon with no overlays, whatever its other state.
			return UtilsUIPlugin.getDefault().getImage("icons/obj16/disconnected_session.gif"); //$NON-NLS-1$
		}
		if (element instanceof IMProcess) {
			return UtilsUIPlugin.getDefault().getImage("icons/obj16/process_obj.gif"); //$NON-NLS-1$
		}
		if (element instanceof IMThread) {
			return UtilsUIPlugin.getDefault().getImage("icons/obj16/thread.gif"); //$NON-NLS-1$
		}
		if (element instanceof IMSharedLib) {
			return UtilsUIPlugin.getDefault().getImage("icons/obj16/shlib_obj.gif"); //$NON-NLS-1$
		}
		if (element instanceof IMResource) {
			return MATUIPlugin.getDefault().getImage("icons/c_file_obj.gif"); //$NON-NLS-1$
		}
		return super.getImage(element);
	}

	public String getText(Object element) {	
		if (element instanceof IMSession) {
			IMSession session = (IMSession) element;
			long time = session.getStartTime();
			String name = session.getName();
			String format = "{0} ({1})"; //$NON-NLS-1$
			// Uses the default DateFormat, so a session named run1 reads as run1 followed by its
			// start date and time in parentheses.
			String timestamp = DateFormat.getInstance().format(new Date(time));
			return MessageFormat.format(format, new String[] { name, timestamp });
		}
		
		if (element instanceof IMProcess) {
			IMProcess process = (IMProcess) element;
			return " pid:" + process.getPID(); //$NON-NLS-1$
		}

		if (element instanceof IMThread) {
			IMThread thread = (IMThread) element;
			return " tid:" + thread.getTID(); //$NON-NLS-1$
		}

		if (element instanceof IMResource)  {
			IMResource file = (IMResource)element;
			// With fullPath false, a name such as /src/app/main.c is cut to main.c by
			// File.getName, which splits on the platform's path separator.
			if (fullPath) {
				return file.getName();
			} else {
				String name = file.getName();
				return new File(name).getName();
			}
		}
						
		// This catch-all comes after the specific types so that sessions, processes, threads and
		// resources keep their own labels.
		if (element instanceof IMElement) {
			return ((IMElement)element).getName();
		}
		
		return super.getText(element);
	}

	public void dispose() {
	}

	public void setFullPath(boolean fullPath) {
		this.fullPath = fullPath;
	}
}
