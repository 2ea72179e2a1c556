/*
 * A property-sheet section that shows the event labels for the trace open in the target editor.
 * createSectionControls builds a composite inset by 6 pixels that holds an
 * EventLabelSelectionBlock. Each time the target editor changes, targetEditorChanged reloads that
 * block with the label mapping that EventLabelManager returns for the editor's trace file.
 * createSectionControls must run before targetEditorChanged, because only it assigns block.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelSelectionBlock;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties.AbstractSystemProfilerSection;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TimelineEventLabelsSection extends AbstractSystemProfilerSection {

	EventLabelSelectionBlock block;

	public Composite createSectionControls(Composite parent) {
		
		Composite base = getWidgetFactory().createFlatFormComposite(parent);
		Color c = base.getBackground();
		Composite comp = new Composite(base, SWT.NONE);
		// The inner composite takes the flat form composite's background, so the margin and the
		// content share one color.
		comp.setBackground(c);
		final FormData formData = new FormData();
		// Offsets of 6 and -6 against the 0% and 100% edges keep a 6-pixel gap on all four sides.
		formData.left = new FormAttachment(0, 6);
		formData.top = new FormAttachment(0, 6);
		formData.right = new FormAttachment(100, -6);
		formData.bottom = new FormAttachment(100, -6);
		comp.setLayoutData(formData);
		comp.setLayout(new GridLayout(1, true));

		block = new EventLabelSelectionBlock(true);
		block.fillComposite(comp);

		return base;
	}

	public void targetEditorChanged(SystemProfilerEditor editor) {

		// f stays null when there is no editor or no event provider, and the null is still passed
		// to getEventLabelMapping.
		IFile f = null;

		if (editor != null && editor.getTraceEventProvider() != null) {
			f = editor.getTraceEventProvider().getTraceFile();
		}

		// Arrays.asList wraps the returned array as a fixed-size list instead of copying it.
		block.setEventLabels(Arrays
				.asList(EventLabelManager.getEventLabelManager()
						.getEventLabelMapping(f)));
	}
}
