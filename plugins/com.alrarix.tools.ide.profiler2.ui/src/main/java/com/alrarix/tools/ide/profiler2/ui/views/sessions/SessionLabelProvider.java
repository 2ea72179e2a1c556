/*
 * Labels the sessions tree. A session shows its full name, followed by its error message when it
 * has one, with an open or closed project icon that gets an overlay while the session is active.
 * Libraries show a file icon and other nodes a generic element icon. All icons come from the
 * workbench shared images or the plug-in's image registry, so this provider disposes nothing.
 */
package com.alrarix.tools.ide.profiler2.ui.views.sessions;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSharedLibrary;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Labels of the sessions tree: a session shows its full name (and its error, if any) with an
 * open or closed folder, marked while the session is being profiled; other nodes show their name.
 */
public class SessionLabelProvider extends LabelProvider {
	/**
	 * Plug-in-relative path of the overlay drawn on active sessions, resolved through
	 * Activator.getImageDescriptor.
	 */
	private static final String ACTIVE_OVERLAY = "icons/clcl16/profiler_play.gif"; //$NON-NLS-1$

	public String getText(Object element) {
		if (element instanceof IQSession) {
			IQSession session = (IQSession) element;
			String error = session.getErrorMessage();
			// A session named foo with error message bad is labelled "foo - bad"; with a null
			// message it is just "foo".
			if (error != null)
				return session.getFullName() + " - " + error; //$NON-NLS-1$
			return session.getFullName();
		}
		if (element instanceof IQModelNode) {
			return ((IQModelNode) element).getName();
		}
		// String.valueOf turns a null element into the text "null" instead of throwing.
		return String.valueOf(element);
	}

	public Image getImage(Object element) {
		ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
		if (element instanceof IQSession) {
			IQSession session = (IQSession) element;
			// Open and closed sessions use the two project icons; this key also names the cached
			// active variant.
			String key = session.isOpen() ? IDE.SharedImages.IMG_OBJ_PROJECT : IDE.SharedImages.IMG_OBJ_PROJECT_CLOSED;
			if (!session.isActive())
				return images.getImage(key);
			// Composite icons are cached in the plug-in's image registry under the base key plus
			// ".active". Since there are only two base keys, at most two composites are ever
			// built, and the registry owns them.
			ImageRegistry registry = Activator.getDefault().getImageRegistry();
			String activeKey = key + ".active"; //$NON-NLS-1$
			if (registry.get(activeKey) == null) {
				ImageDescriptor base = images.getImageDescriptor(key);
				registry.put(activeKey, new ActiveSessionOverlayIcon(base, Activator.getImageDescriptor(ACTIVE_OVERLAY), true));
			}
			return registry.get(activeKey);
		}
		if (element instanceof IQSharedLibrary) {
			// Shared images belong to the workbench and must not be disposed by the caller.
			return images.getImage(ISharedImages.IMG_OBJ_FILE);
		}
		return images.getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}
}
