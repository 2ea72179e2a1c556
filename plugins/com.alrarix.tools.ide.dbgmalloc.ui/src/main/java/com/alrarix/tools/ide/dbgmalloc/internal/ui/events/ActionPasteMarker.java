/*
 * Toolbar action that reads event markers from an SWT clipboard through the workbench
 * MarkerTransfer and passes them to paste. The clipboard must be supplied through setClipboard
 * before run is called, because run reads the field directly. The action starts disabled, and
 * updateEnablement sets it disabled again.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionProviderAction;
import org.eclipse.ui.part.MarkerTransfer;

public class ActionPasteMarker extends SelectionProviderAction {
	private IWorkbenchPart part;
	private Clipboard clipboard;
	
	/**
	 * Starts as an empty array in the constructor; setPastableTypes stores the caller's array
	 * itself, not a copy.
	 */
	private String[] pastableTypes;
	
	public ActionPasteMarker (IWorkbenchPart part, ISelectionProvider provider) {
		super(provider, Messages.getString("pasteAction.title"));
		this.part = part;
		pastableTypes = new String[0];
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		setEnabled(false);
		
	}
	
	public void setClipboard (Clipboard clipboard) {
		this.clipboard = clipboard;
	}
	
	public void run () {
		MarkerTransfer transfer = MarkerTransfer.getInstance();
		// getContents returns null when the clipboard holds nothing in the marker format, and
		// paste returns at once on null.
		IEventMarker[] markerData = (IEventMarker[])clipboard.getContents(transfer);
		paste(markerData);
	}
	
	void paste (IEventMarker[] markers) {
		if (markers == null)
			return;
	}
	
	public void updateEnablement () {
		// Enablement is reset before the null check, so a missing clipboard leaves the action
		// disabled.
		setEnabled(false);
		if (clipboard == null)
			return;
	}
	
	public void setPastableTypes (String[] types) {
		pastableTypes = types;
	}
}
