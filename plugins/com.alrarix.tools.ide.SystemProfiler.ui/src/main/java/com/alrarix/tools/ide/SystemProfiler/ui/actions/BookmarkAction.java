package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * BookmarkAction - An action for bookmarking a selected event
 */
public class BookmarkAction extends Action
{

    /**
     * Target of the marker; the no-argument constructor leaves this and both events null.
     */
    IResource fTargetResource;
    TraceEvent fSelectedStartEvent;
    TraceEvent fSelectedEndEvent;

    /**
     * Create a new instance of the BookmarkAction.
     */
    public BookmarkAction()
    {
        super("Bookmark");
        setImageDescriptor (SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("BOOKMARK_IMAGE"));
        setToolTipText("Bookmark");
    }

    /**
     * Create a new instance of the BookmarkAction action for the given
     * resource and event range.
     */
    public BookmarkAction(IResource targetResource,
            TraceEvent selectedStartEvent, TraceEvent selectedEndEvent)
    {
        this();
        
        fTargetResource = targetResource;
        
        fSelectedStartEvent = selectedStartEvent;
        fSelectedEndEvent = selectedEndEvent;
    }
    
    public BookmarkAction (IResource targetResource, TraceEvent selectedStartEvent)
    {
        this (targetResource, selectedStartEvent, null);
    }

    /**
     * Prompts for a bookmark description and adds a marker for the selected
     * event or event range on the target resource.
     */
    public void run()
    {        
        // Without a start event there is nothing to bookmark, which also covers the no-argument
        // constructor.
        if (fSelectedStartEvent == null)
            return;
        
        final ITraceEventProvider editorProvider = fSelectedStartEvent.getEventProvider();
        // The prompt runs before the workspace operation; null means the dialog was cancelled, so
        // no marker is created.
        final String message = getBookmarkString();
        if (message == null)
        	return;
 
        //Create a workspace runnable and add the marker on the file
        IWorkspaceRunnable wsRunnable = new IWorkspaceRunnable(){            
            public void run(IProgressMonitor monitor) throws CoreException {
                try {
                    IMarker marker = fTargetResource.createMarker("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers");
                    //Only set the parameters if the marker was successfully created
                    if (marker.exists())
                    {
                        // Number of decimal digits needed for the last event ID, so that
                        // event IDs line up in the marker view.
                        long eventCount = fSelectedStartEvent.getEventProvider().getEventCount();
                        int paddingLength = Long.toString (eventCount).length();
                        
                        // If range
                        if (fSelectedEndEvent != null)
                        {
                            // Both ends are converted to nanoseconds through the start event's
                            // provider, so the message shows one time base.
                            long startns = TraceUtil.cycle2ns(fSelectedStartEvent.getCycle(),editorProvider, true );
                            long endns = TraceUtil.cycle2ns(fSelectedEndEvent.getCycle(),editorProvider, true );
                            marker.setAttribute(IMarker.MESSAGE,message + " @ " + TimeFmt.toString (startns, true) + " to " + TimeFmt.toString (endns, true));
                        }
                        // This is a single event marker
                        else
                        {
                            long ns = TraceUtil.cycle2ns(fSelectedStartEvent.getCycle(),editorProvider, true );
                            marker.setAttribute(IMarker.MESSAGE,message + " @ " + TimeFmt.toString (ns, true));
                        }
                        // Cycles and the index are stored as hex strings. A single event stores
                        // its own cycle as the end cycle, so every marker carries both cycle
                        // attributes.
                        marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle",Long.toHexString(fSelectedStartEvent.getCycle()));
                        if (fSelectedEndEvent != null)
                            marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle",Long.toHexString(fSelectedEndEvent.getCycle()));
                        else
                            marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle",Long.toHexString(fSelectedStartEvent.getCycle()));
                        
                        marker.setAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex",Long.toHexString(fSelectedStartEvent.getIndex()));
                        // Zero-pads the index to the width of the event count, e.g. 12345 events
                        // gives width 5, so index 42 becomes "Event ID: 00042".
                        marker.setAttribute(IMarker.LOCATION,String.format("Event ID: %0" + paddingLength + "d", fSelectedStartEvent.getIndex()));
                        
                                
                    }
                } 
                catch (Exception e) {
                    reportError(e);
                }
            }            
        };
        
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();            
            // Running through the workspace batches the marker creation and its attribute changes
            // into one resource change notification.
            workspace.run(wsRunnable, new NullProgressMonitor());
        } catch (Exception e) {        
            reportError(e);
        }
        
    }
 
	private void reportError (Exception e)
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		MessageDialog.openError(shell, "Add Bookmark", "The bookmark could not be added: " + e.getMessage());
	}
 
	protected String getBookmarkString ()
    {    
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
        // The validator asks the event provider to accept the text; a non-null return is shown as
        // the error and keeps OK disabled.
        InputDialog dialog = new InputDialog(shell, "Add Bookmark", "Enter Bookmark Description", null, new IInputValidator()
        {
            public String isValid(String newText)
            {
                IStatus status = fSelectedStartEvent.getEventProvider().isValidAttribute(newText, "Bookmark description");
                return status.isOK() ? null : status.getMessage();
            }           
        });
        // Blocking makes open() return only after the dialog closes, so getValue() reads the final
        // text.
        dialog.setBlockOnOpen(true);
        
        // If the dialog was canceled
        if (dialog.open() == InputDialog.CANCEL)
            return null;
      
        return dialog.getValue();
    }
	
	/**
	 * Called when the editor to which this action is associated is activated/deactivated.
	 * This action must be enabled only when it has an editor on which to apply the bookmark.
	 * @param diagramEditor
	 */
	public void setEditor (SystemProfilerEditor diagramEditor)
	{
		// Enabled exactly when an editor is attached, since a bookmark needs one to apply to.
		if (diagramEditor == null)
		{
			setEnabled (false);
		}
		else
		{
			setEnabled (true);
		}
	}
}
