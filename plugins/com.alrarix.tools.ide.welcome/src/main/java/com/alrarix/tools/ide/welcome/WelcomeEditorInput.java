/*
 * Editor input for the welcome editor with no backing resource: it always exists, is never
 * persisted, and has no image.
 */
package com.alrarix.tools.ide.welcome;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class WelcomeEditorInput extends PlatformObject implements IEditorInput {

	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}

	public boolean equals(Object other) {
		// Every WelcomeEditorInput equals every other, so page.findEditor in WelcomeStartup finds
		// an already open welcome editor using a new instance.
		return (other instanceof WelcomeEditorInput );
	}

	public boolean exists() {
		return true;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "Welcome"; //$NON-NLS-1$
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "Welcome"; //$NON-NLS-1$
	}

}
