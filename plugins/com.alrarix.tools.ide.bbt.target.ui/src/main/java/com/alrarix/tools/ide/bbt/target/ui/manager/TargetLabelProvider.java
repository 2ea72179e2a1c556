/*
 * Turns target connections, and descriptors that wrap one, into list labels: the model name as
 * text and one of two caller-supplied icons chosen by connection state. Plain strings are shown as
 * they are, and anything else falls back to the standard LabelProvider behaviour.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TargetLabelProvider extends LabelProvider {	

	/**
	 * The icons belong to the caller; this class only returns them and never disposes them.
	 */
	private Image connectedIcon;

	private Image disconnectedIcon;


	public TargetLabelProvider(Image connectedIcon, Image disconnectedIcon) {
		this.connectedIcon = connectedIcon;
		this.disconnectedIcon = disconnectedIcon;
	}


	@Override
	public String getText(Object element) {
		if(element instanceof ITargetConnection){
			ITargetConnection connection = (ITargetConnection) element;
			String text = connection.getTargetModel().getName();
			// A model without a name is labelled with the "no device selected" message instead of
			// showing null.
			if(text == null){
				text = Messages.TargetLabelProvider_No_Device_Selected;
			}
			return text;
		} else if (element instanceof BBTTargetDescriptor) {
			// Delegates to the wrapped connection; if that connection is null, the recursive call
			// reaches super.getText, which yields an empty string.
			return getText(((BBTTargetDescriptor) element).getTargetConnection());
		} else if (element instanceof String) { 		
			return (String) element;
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if(element instanceof ITargetConnection){
			ITargetConnection connection = (ITargetConnection) element;		
			// The icon follows isConnected() at the moment of the call, so the viewer must be
			// refreshed for a change of state to appear.
			return connection.isConnected() ? this.connectedIcon : this.disconnectedIcon;
		} else if (element instanceof BBTTargetDescriptor) {
			return getImage(((BBTTargetDescriptor) element).getTargetConnection());
		}
		
		return super.getImage(element);
	}
}
