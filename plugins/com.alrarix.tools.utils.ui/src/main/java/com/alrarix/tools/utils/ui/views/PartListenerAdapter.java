/*
 * Implements every IPartListener callback as an empty method, so a subclass overrides only the
 * part events it reacts to and inherits no-ops for the rest.
 */
package com.alrarix.tools.utils.ui.views;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public class PartListenerAdapter implements IPartListener {

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}
}
