package com.alrarix.tools.ide.qde.internal.ui.help;

import org.eclipse.cdt.ui.IFunctionSummary;
import org.eclipse.help.IHelpResource;

/**
 * The help entry of a C library function, labelled with the function's name; the summary names
 * no help document, so there is no link.
 */
public class QDEHelpResource implements IHelpResource {
	private final IFunctionSummary fSummary;

	public QDEHelpResource(IFunctionSummary summary) {
		fSummary = summary;
	}

	public String getHref() {
		return null;
	}

	public String getLabel() {
		return fSummary.getName();
	}
}
