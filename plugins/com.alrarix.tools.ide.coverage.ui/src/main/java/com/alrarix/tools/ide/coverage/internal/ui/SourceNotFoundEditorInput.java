/*
 * Editor input for a coverage element whose source could not be found; it reports that it does not
 * exist and has no image or persistable form.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SourceNotFoundEditorInput extends PlatformObject implements IEditorInput {

	private ICoverageElement fElement;
	private String fFrameText;

	public SourceNotFoundEditorInput(ICoverageElement element) {
		fElement = element;
		// The name is captured once for the tooltip, while getName reads the element on each call.
		fFrameText = element.getName();
	}
	public boolean exists() {
		return false;
	}
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	public String getName() {
		return fElement.getName();
	}
	public IPersistableElement getPersistable() {
		return null;
	}
	public String getToolTipText() {
		return "Source not found for " + fFrameText;
	}
}
