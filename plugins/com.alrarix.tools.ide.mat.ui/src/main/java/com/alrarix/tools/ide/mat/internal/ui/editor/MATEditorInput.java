/*
 * Wraps one model element as editor input; the name, tooltip, session adapter and equality all
 * come from that element.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class MATEditorInput  extends PlatformObject  implements IEditorInput {
	
	IMElement		fMElement;
	
	public MATEditorInput(IMElement melement) {
		fMElement = melement;
	}
	
	public IMElement	getMElement() {
		return fMElement;
	}
	
	/**
	 * Together with the null persistable below, this keeps the input out of the recently used list
	 * and from being restored later.
	 */
	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return fMElement.getName();
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		// With no session the start time stays 0, so the tooltip shows the formatted epoch.
		// Otherwise a session named run1 yields run1 followed by its start date and time in
		// parentheses.
		long	time = 0;
		IMSession session = fMElement.getSession();
		if( session != null) {
			time = session.getStartTime();
		}
		String	name = fMElement.getName();
		String	pattern = "{0} ({1})";
		String	timestamp = DateFormat.getInstance().format(new Date(time));
		
		return MessageFormat.format(pattern, new String[] {name, timestamp});
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter == IMSession.class) {
			return fMElement.getSession();
		}
		else {
	        return super.getAdapter(adapter);		
		}
    }
	
	/**
	 * Inputs holding equal elements are equal, so a second open for the same element matches the
	 * existing editor.
	 */
	public boolean	equals(Object obj) {
		if( obj instanceof MATEditorInput) {
			MATEditorInput ei = (MATEditorInput)obj;
			return fMElement.equals(ei.fMElement);
		}
		return super.equals(obj);
	}
	
}
