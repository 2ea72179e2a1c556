package com.alrarix.tools.bbt.xml.ui.dialogs;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.util.AppDescriptorResourceFactoryImpl;
import com.alrarix.tools.bbt.xml.internal.BBTXMLPlugin;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The packaging settings of a descriptor file, as the blocks of packaging dialogs edit them: the
 * descriptor is read when the input is set and written back by {@link #save()}.
 */
public class BBTBlockModel {

	private final ListenerList<Listener> listeners = new ListenerList<Listener>();

	private Resource resource;

	/**
	 * @param bbtXML
	 *            the descriptor file, or null for none
	 * @param control
	 *            the control of the block that shows the settings
	 */
	public void setInput(IFile bbtXML, Control control) throws CoreException {
		dispose();
		if (bbtXML != null) {
			resource = new AppDescriptorResourceFactoryImpl().createResource(URI.createPlatformResourceURI(bbtXML.getFullPath().toString(), true));
			try {
				resource.load(null);
			} catch (IOException e) {
				resource = null;
				throw new CoreException(new Status(IStatus.ERROR, BBTXMLPlugin.PLUGIN_ID, "Cannot read " + bbtXML.getFullPath(), e)); //$NON-NLS-1$
			}
		}
		Event event = new Event();
		event.widget = control;
		for (Listener next : listeners) {
			next.handleEvent(event);
		}
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * @param configId
	 *            the build configuration the package is made of, or null
	 * @return whether the descriptor can be packaged: it must name the package
	 */
	public IStatus validate(String configId) {
		AppDescriptor app = (resource == null || resource.getContents().isEmpty()) ? null : (AppDescriptor) resource.getContents().get(0);
		if (app != null && (app.getPackageName() == null || app.getPackageName().trim().length() == 0)) {
			return new Status(IStatus.ERROR, BBTXMLPlugin.PLUGIN_ID, "The application descriptor has no package id."); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	public void save() throws CoreException {
		if (resource != null && resource.isModified()) {
			try {
				resource.save(null);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, BBTXMLPlugin.PLUGIN_ID, e.getMessage(), e));
			}
		}
	}

	public void dispose() {
		if (resource != null) {
			resource.unload();
			resource = null;
		}
	}
}
