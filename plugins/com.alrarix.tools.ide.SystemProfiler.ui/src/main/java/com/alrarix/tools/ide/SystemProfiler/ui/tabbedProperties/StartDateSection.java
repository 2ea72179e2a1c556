/*
 * Lets the user edit the start date of the targeted trace. It uses the same 6 pixel inset form
 * layout as the other sections, with a start date block and a reopen note. targetEditorChanged
 * fills the block from the editor's trace event provider, and aboutToBeHidden tells the block to
 * persist. Both are skipped when there is no editor or provider.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.TraceStartDateBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Property section that can be used to edit the trace start date.
 * 
 *
 */
public class StartDateSection extends AbstractSystemProfilerSection {

	/**
	 * Created in createSectionControls, so targetEditorChanged and aboutToBeHidden need the
	 * controls to exist first.
	 */
	private TraceStartDateBlock block;

	public StartDateSection() {
		super();
	}

	public Composite createSectionControls(Composite parent) {
		Composite formComposite = getWidgetFactory().createFlatFormComposite(parent);
		Color backgroundColour = formComposite.getBackground();
		
		Composite contents = new Composite(formComposite, SWT.NONE);
		contents.setBackground(backgroundColour);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 6);
		data.top = new FormAttachment(0, 6);
		data.right = new FormAttachment(100, -6);
		data.bottom = new FormAttachment(100, -6);
		contents.setLayoutData(data);
		contents.setLayout(new GridLayout(1, true));

		block = new TraceStartDateBlock();		
		block.fillComposite(contents);
		
		Label lbl = new Label(contents, SWT.NONE);
		lbl.setText("Close and re-open your kernel trace log to make the changes to the user event data take effect.");
		lbl.setBackground(parent.getBackground());		

		return formComposite;
	}

	public void targetEditorChanged(SystemProfilerEditor editor) {
		// When the editor or its provider is null, the block is not touched and keeps the values
		// from the previous trace.
		if (editor != null && editor.getTraceEventProvider() != null)
			block.initializeUsingEventProvider(editor.getTraceEventProvider());
		
	}

	/**
	 * The block is persisted only while a target editor with a provider exists.
	 */
	public void aboutToBeHidden() {
		if (getTargetEditor() != null && getTargetEditor().getTraceEventProvider() != null)
			block.persist();
	}
}
