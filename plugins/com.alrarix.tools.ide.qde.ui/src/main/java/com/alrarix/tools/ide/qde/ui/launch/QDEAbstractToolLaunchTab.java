package com.alrarix.tools.ide.qde.ui.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Base of the tool tabs shown in the Tools tab: the tab carries the name and icon of its tool.
 */
public abstract class QDEAbstractToolLaunchTab extends AbstractLaunchConfigurationTab implements IQDEToolLaunchConfigurationTab {
	private String fName;
	private ImageDescriptor fIcon;
	private Image fImage;

	public void init(String name, ImageDescriptor icon) {
		fName = name;
		fIcon = icon;
	}

	public String getName() {
		return fName;
	}

	@Override
	public Image getImage() {
		if (fImage == null && fIcon != null) {
			fImage = fIcon.createImage(false);
		}
		return fImage;
	}

	/**
	 * Does nothing; tools that change attributes other tabs own put them back here.
	 */
	public void tabRemoved(ILaunchConfigurationWorkingCopy configuration) {
	}

	@Override
	public void dispose() {
		if (fImage != null) {
			fImage.dispose();
			fImage = null;
		}
		super.dispose();
	}
}
