/*
 * A property-sheet section for editing the user event data definition files tied to a trace.
 * createSectionControls builds a composite inset by 6 pixels that holds a DataDefinitionFilesBlock
 * and a hint label. targetEditorChanged loads the block from the target editor's trace file.
 * aboutToBeHidden writes the block back to that file. createSectionControls must run first,
 * because both other methods use block. Changes take effect only once the trace log is reopened.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter.DataDefinitionFilesBlock;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties.AbstractSystemProfilerSection;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class UserEventDataSection extends AbstractSystemProfilerSection {

	private DataDefinitionFilesBlock block;
	
	public UserEventDataSection() {
	}

	public Composite createSectionControls(Composite parent) {
		Composite base = getWidgetFactory().createFlatFormComposite(parent);
		Color c = base.getBackground();
		Composite comp = new Composite(base, SWT.NONE);
		comp.setBackground(c);
		final FormData formData = new FormData();
		formData.left = new FormAttachment(0, 6);
		formData.top = new FormAttachment(0, 6);
		formData.right = new FormAttachment(100, -6);
		formData.bottom = new FormAttachment(100, -6);
		comp.setLayoutData(formData);
		comp.setLayout(new GridLayout(1, true));

		block = new DataDefinitionFilesBlock();
		block.fillComposite(comp);
		
		Label l = new Label(comp, SWT.NONE);
		l.setText("Close and re-open your kernel trace log to make the changes to the user event data take effect.");
		// The label takes the parent's background, not the form composite's.
		l.setBackground(parent.getBackground());
		return base;
	}

	public void targetEditorChanged(SystemProfilerEditor editor) {
		// With no editor or no event provider, null is passed, so the block is initialized without
		// a resource.
		IFile f = null;
		if (editor != null && editor.getTraceEventProvider() != null) {
			f = editor.getTraceEventProvider().getTraceFile();
		}
		block.initializeUsingResource(f);
	}
	
	/**
	 * The block is saved on hide, so edits persist without an explicit save action. They go to the
	 * trace file of the editor that is the target at that moment.
	 */
	public void aboutToBeHidden() {
		IFile f = null;
		if(getTargetEditor() != null) {
			if(getTargetEditor().getTraceEventProvider() != null) {
				f = getTargetEditor().getTraceEventProvider().getTraceFile();
			}
		}
		// When there is no trace file, nothing is persisted and the block's edits are not saved.
		if (f != null) {
			block.persistToResource(f);
		}
	}
}
