/*
 * Opens a properties dialog for one selected event marker. Enablement only needs exactly one
 * selected element of any kind. So run checks that the element is an IEventMarker before it builds
 * a DialogTraceProperties on the part's shell, gives it the marker and opens it.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ActionTraceProperties extends SelectionProviderAction {
	private IWorkbenchPart part;
	
	public ActionTraceProperties (IWorkbenchPart part, ISelectionProvider provider) {
		super(provider, Messages.getString("propertiesAction.title"));
		setEnabled(false);
		this.part = part;
	}
	
	public void run () {
		if (!isEnabled())
			return;
		
		Object obj = getStructuredSelection().getFirstElement();
		if (!(obj instanceof IEventMarker))
			return;
		IEventMarker marker = (IEventMarker)obj;
		DialogMarkerProperties dlg = 
			new DialogTraceProperties(part.getSite().getShell());
		dlg.setMarker(marker);
		dlg.open();
	}
	
	public void selectionChanged (IStructuredSelection selection) {
		setEnabled(selection != null && selection.size() == 1);
	}
}
