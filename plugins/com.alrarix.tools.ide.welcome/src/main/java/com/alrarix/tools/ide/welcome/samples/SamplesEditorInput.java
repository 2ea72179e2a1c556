/*
 * Editor input for the samples editor that carries no data, so any two instances compare equal and
 * an open samples editor can be found again.
 */
package com.alrarix.tools.ide.welcome.samples;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SamplesEditorInput extends PlatformObject implements IEditorInput {

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		return super.getAdapter(adapter);
	}

	@Override
	public boolean equals(Object other) {
		// Equality by type alone is what lets findEditor in OpenSamplesCommand match a new input
		// against the editor already open.
		return other instanceof SamplesEditorInput;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "Samples"; //$NON-NLS-1$
	}

	@Override
	public IPersistableElement getPersistable() {
		// A null persistable means the workbench does not save this input, so the samples editor
		// is not restored when the workbench restarts.
		return null;
	}

	@Override
	public String getToolTipText() {
		return "Samples"; //$NON-NLS-1$
	}

}
