package com.alrarix.tools.ide.debug.ui.internal;

import com.alrarix.tools.ide.debug.ui.Activator;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the targets of the launch tool bar's target selector. Subclasses contributed through the
 * targetPresentation extension point may show other states with the icons kept here.
 */
public class TargetLabelProvider extends LabelProvider {

	protected Image greenIcon = Activator.getImage(Activator.IMG_TARGET_OK);
	protected Image redXIcon = Activator.getImage(Activator.IMG_TARGET_DISCONNECTED);
	protected Image warningIcon = Activator.getImage(Activator.IMG_TARGET_WARNING);

	@Override
	public String getText(Object element) {
		if (element instanceof ITargetConnection) {
			return ((ITargetConnection) element).getName();
		}
		return Messages.TargetLabelProvider_No_Device_Selected;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ITargetConnection) {
			return ((ITargetConnection) element).isConnected() ? greenIcon : redXIcon;
		}
		return null;
	}
}
