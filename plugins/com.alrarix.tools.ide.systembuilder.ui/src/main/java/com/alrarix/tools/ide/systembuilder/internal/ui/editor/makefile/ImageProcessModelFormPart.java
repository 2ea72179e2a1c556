package com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.EditorComponentModelFormPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Makefile-specific specialization of the editor form part for system
 * model elements.
 */
public class ImageProcessModelFormPart extends EditorComponentModelFormPart {

	/**
	 * Initializes me with my surrounding form context.
	 *
	 * @param parent the parent form
	 * @param toolkit the toolkit with which to construct the page
	 * @param style flags that define my format and other options
	 */
	public ImageProcessModelFormPart(Composite parent, FormToolkit toolkit,	int style) {
		super(parent, toolkit, style);
	}

	/**
	 * @see com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.EditorComponentModelFormPart#getInitialExpandLevel()
	 */
	@Override
	protected int getInitialExpandLevel() {
		// The Makefile form part opens its tree of system model elements expanded three levels
		// deep. This replaces whatever initial level the superclass form part would supply.
		return 3;
	}
}
