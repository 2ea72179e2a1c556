/*
 * Wraps one function summary as a CDT help resource descriptor with no help book. The single-entry
 * resource array is built once in the constructor, and the same array is returned on every call.
 */
package com.alrarix.tools.ide.qde.internal.ui.help;

import org.eclipse.cdt.ui.ICHelpBook;
import org.eclipse.cdt.ui.ICHelpResourceDescriptor;
import org.eclipse.cdt.ui.IFunctionSummary;
import org.eclipse.help.IHelpResource;

public class QDEHelpResourceDescriptor implements ICHelpResourceDescriptor {

	IFunctionSummary fSummary;

	public QDEHelpResourceDescriptor(IFunctionSummary summary) {
		fSummary = summary;
		resources = new IHelpResource[] { new QDEHelpResource(summary) };
	}

	public ICHelpBook getCHelpBook() {
		return null;
	}

	IHelpResource[] resources;

	public IHelpResource[] getHelpResources() {
		return resources;
	}
}
