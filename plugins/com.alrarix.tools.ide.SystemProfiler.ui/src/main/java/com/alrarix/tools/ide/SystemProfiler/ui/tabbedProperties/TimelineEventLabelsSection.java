/*
 * Builds a property section that hosts an event-label selection block and refreshes its labels
 * when the target profiler editor changes. createSectionControls must run before
 * targetEditorChanged, because the latter uses the block it creates. Labels come from the
 * manager's mapping for the editor's trace file.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.eventlabels.EventLabelSelectionBlock;

import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TimelineEventLabelsSection extends AbstractSystemProfilerSection {

    /**
     * Assigned in createSectionControls and null until then.
     */
    EventLabelSelectionBlock block;

    public Composite createSectionControls(Composite parent) {
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        Color backgroundColour = composite.getBackground();
        Composite contents = new Composite(composite, SWT.NONE);
        contents.setBackground(backgroundColour);
        // Pins the inner composite 6 pixels inside each edge: offset +6 from 0% on left and top,
        // -6 from 100% on right and bottom.
        FormData data = new FormData();
        data.left = new FormAttachment(0, 6);
        data.top = new FormAttachment(0, 6);
        data.right = new FormAttachment(100, -6);
        data.bottom = new FormAttachment(100, -6);
        contents.setLayoutData(data);
        contents.setLayout(new GridLayout(1, true));
        block = new EventLabelSelectionBlock(true);
        block.fillComposite(contents);
        return composite;
    }

    public void targetEditorChanged(SystemProfilerEditor editor) {
        // Stays null when there is no editor or trace provider, and the lookup then gets a null
        // resource.
        IResource resource = null;
        if (editor != null && editor.getTraceEventProvider() != null) {
            resource = editor.getTraceEventProvider().getTraceFile();
        }
        // Arrays.asList wraps the returned mapping array as a fixed-size list view, not a copy.
        block.setEventLabels(Arrays.asList(EventLabelManager.getEventLabelManager().getEventLabelMapping(resource)));
    }
}
