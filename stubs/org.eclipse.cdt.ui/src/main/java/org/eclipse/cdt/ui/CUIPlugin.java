/*
 * Stand-in for CDT's CUIPlugin (CDT is not served): the C/C++ UI plug-in: its image registry and the document provider of C/C++ editors.
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.internal.ui.editor.CDocumentProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.ui"; //$NON-NLS-1$
	public static final String EDITOR_ID = PLUGIN_ID + ".editor.CEditor"; //$NON-NLS-1$
	private static CUIPlugin plugin;
	private CDocumentProvider documentProvider;

	/** Images made from descriptors, kept until the plug-in stops. */
	public static class ImageDescriptorRegistry {
		private LocalResourceManager resources;

		/** Called in the UI thread, where the images are made. */
		public Image get(ImageDescriptor descriptor) {
			if (resources == null)
				resources = new LocalResourceManager(JFaceResources.getResources());
			return descriptor == null ? null : resources.create(descriptor);
		}
	}

	private static final ImageDescriptorRegistry REGISTRY = new ImageDescriptorRegistry();

	public CUIPlugin() {
		plugin = this;
	}

	public static CUIPlugin getDefault() {
		return plugin;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	public static ImageDescriptorRegistry getImageDescriptorRegistry() {
		return REGISTRY;
	}

	public synchronized CDocumentProvider getDocumentProvider() {
		if (documentProvider == null)
			documentProvider = new CDocumentProvider();
		return documentProvider;
	}
}
