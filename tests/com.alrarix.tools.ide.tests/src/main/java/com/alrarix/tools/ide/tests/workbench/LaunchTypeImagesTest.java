package com.alrarix.tools.ide.tests.workbench;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.quickaccess.LaunchQuickAccessElement;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.junit.Test;

/**
 * Quick Access (Ctrl+3) lists each launch configuration under Run, Debug and Profile with the
 * image of its type, over the mode's image: every registered launch configuration type has one.
 */
@SuppressWarnings("restriction")
public class LaunchTypeImagesTest {

	@Test
	public void quickAccessShowsEveryLaunchTypesImage() throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		List<String> failed = new ArrayList<>();
		for (ILaunchConfigurationType type : manager.getLaunchConfigurationTypes()) {
			for (String mode : List.of(ILaunchManager.RUN_MODE, ILaunchManager.DEBUG_MODE, ILaunchManager.PROFILE_MODE)) {
				if (!type.supportsMode(mode))
					continue;
				// not saved: no launch configuration listener sees it
				LaunchQuickAccessElement element = new LaunchQuickAccessElement(type.newInstance(null, "image"), manager.getLaunchMode(mode)); //$NON-NLS-1$
				UiSupport.sync(() -> {
					try {
						ImageDescriptor descriptor = element.getImageDescriptor();
						Image image = descriptor.createImage(false);
						if (image == null)
							failed.add(type.getIdentifier() + " " + mode); //$NON-NLS-1$
						else
							image.dispose();
					} catch (RuntimeException e) {
						failed.add(type.getIdentifier() + " " + mode + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return null;
				});
			}
		}
		assertEquals("[]", failed.toString()); //$NON-NLS-1$
	}
}
