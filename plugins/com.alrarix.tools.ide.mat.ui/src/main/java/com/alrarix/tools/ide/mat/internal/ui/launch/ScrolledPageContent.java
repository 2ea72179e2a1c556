/*
 * Builds a scroll container whose single content is a body composite stretched to fill the
 * viewport. Callers put controls into getBody and pass them to adaptChild, which applies form
 * styling through a toolkit owned by this instance.
 */
package com.alrarix.tools.ide.mat.internal.ui.launch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

/**
 * A vertically scrolling page whose body holds the option sections; sections created in it call
 * adaptChild, and reflow after expanding or collapsing.
 */
public class ScrolledPageContent extends SharedScrolledComposite {

	private FormToolkit fToolkit;

	public ScrolledPageContent(Composite parent) {
		this(parent, SWT.V_SCROLL | SWT.H_SCROLL);
	}

	public ScrolledPageContent(Composite parent, int style) {
		super(parent, style);
		setFont(parent.getFont());
		fToolkit = new FormToolkit(new FormColors(parent.getDisplay()));
		setExpandHorizontal(true);
		setExpandVertical(true);
		Composite body = new Composite(this, SWT.NONE);
		body.setFont(parent.getFont());
		setContent(body);
		// The toolkit is created per instance, so it is disposed together with this control.
		addDisposeListener(e -> fToolkit.dispose());
	}

	public void adaptChild(Control childControl) {
		fToolkit.adapt(childControl, true, true);
	}

	public Composite getBody() {
		// Returns the body set in the constructor unless setContent is later called with another
		// control.
		return (Composite) getContent();
	}
}
