/*
 * Checks that an IFS image's property descriptors include a bootstrap property when the bootstrap
 * file is assigned after the descriptors were already requested once.
 */
package com.alrarix.tools.ide.systembuilder.model.system.provider;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.model.system.IFSImage;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.junit.Test;

public class IFSImageItemProviderTest {

	/** Whether the image's property sheet shows a property of its bootstrap. */
	private static boolean showsBootstrap(IItemPropertySource source, IFSImage image) {
		// Returns at the first descriptor whose id begins with the prefix; when none matches,
		// including when the list is empty, the result is false.
		for (IItemPropertyDescriptor next : source.getPropertyDescriptors(image)) {
			if (next.getId(image).startsWith("bootstrap.")) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	@Test
	public void bootstrapAssignedAfterTheFirstShowingIsShown() {
		SystemItemProviderAdapterFactory factory = new SystemItemProviderAdapterFactory();
		IFSImage image = SystemFactory.eINSTANCE.createIFSImage();
		IItemPropertySource source = (IItemPropertySource) factory.adapt(image, IItemPropertySource.class);
		// Asked once before the bootstrap exists, so the later check covers asking again after the
		// model changed, not only a first request.
		source.getPropertyDescriptors(image);
		image.setBootstrap(SystemFactory.eINSTANCE.createFile());
		assertTrue(showsBootstrap(source, image));
	}
}
