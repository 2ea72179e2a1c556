/*
 * Records the profiler editor's view as a snapshot so it can be a point in the workbench
 * navigation history. takeSnapshot captures it, and saveState and restoreState move it to and from
 * a memento as a string. restoreLocation applies it to the editor, and mergeInto lets equivalent
 * locations collapse into one. While the snapshot is null, saving, restoring the location and
 * merging do nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

public class SystemProfilerEditorNavigationLocation extends NavigationLocation
{

    /**
     * The id of the element whose value is the snapshot
     */
    final static String             SNAPSHOT_MOMENTO_ID = "snapshot";

    SystemProfilerEditorSnapshot    fSnapshot;

    SystemProfilerEditor            fEditor;

    public SystemProfilerEditorNavigationLocation(SystemProfilerEditor editor)
    {
        super(editor);
        fEditor = editor;
    }

    protected SystemProfilerEditorSnapshot getSnapshot()
    {
        return fSnapshot;
    }

    public void takeSnapshot()
    {
        try
        {
            // Any failure leaves no snapshot rather than propagating.
            fSnapshot = new SystemProfilerEditorSnapshot(fEditor, getText());
        }
        catch (Exception e)
        {
            fSnapshot = null;
        }
    }

    public void saveState(IMemento memento)
    {
        if (fSnapshot == null)
            return;

        String buffer = fSnapshot.serializeSnapshot();
        memento.putString(SNAPSHOT_MOMENTO_ID, buffer);

    }

    public void restoreState(IMemento memento)
    {

        String buffer = memento.getString(SNAPSHOT_MOMENTO_ID);
        if (buffer == null)
            return;

        // Rebuilding needs the editor's trace event provider; without one, the memento is ignored
        // and the old snapshot is kept.
        ITraceEventProvider provider = (ITraceEventProvider) fEditor
                .getAdapter(ITraceEventProvider.class);
        if (provider == null)
            return;

        try
        {
            fSnapshot = SystemProfilerEditorSnapshot.getSnapshots(buffer,
                    provider);
        }
        catch (Exception e)
        {
            fSnapshot = null;
        }
    }

    public void restoreLocation()
    {
        if (fSnapshot == null)
            return;

        fSnapshot.restoreSnapshot(fEditor);
    }

    /**
     * Returns true only when both locations hold snapshots and they are equivalent, so the history
     * does not gain a duplicate entry.
     */
    public boolean mergeInto(INavigationLocation currentLocation)
    {
        if (!(currentLocation instanceof SystemProfilerEditorNavigationLocation)
                || (fSnapshot == null))
        {
            return false;
        }

        SystemProfilerEditorSnapshot curSnapshot = ((SystemProfilerEditorNavigationLocation) currentLocation)
                .getSnapshot();

        if (curSnapshot == null)
            return false;
        return fSnapshot.equivalent(curSnapshot);

    }

    public void update()
    {

    }

}
