package com.alrarix.tools.ide.bbt.core;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Helpers for device projects and their files.
 */
public class BBTProjectUtil {

	/**
	 * Reads a bar-descriptor.xml.
	 *
	 * @param url where the file is
	 * @return its descriptor model, or null when the file holds none
	 */
	public static AppDescriptor getAppDescriptorModel(String url) throws CoreException {
		Resource resource = new AppDescriptorResourceFactoryImpl().createResource(URI.createURI(url));
		try {
			resource.load(null);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, BBTCorePlugin.PLUGIN_ID, "Unable to read " + url, e)); //$NON-NLS-1$
		}
		return resource.getContents().isEmpty() ? null : (AppDescriptor) resource.getContents().get(0);
	}
}
