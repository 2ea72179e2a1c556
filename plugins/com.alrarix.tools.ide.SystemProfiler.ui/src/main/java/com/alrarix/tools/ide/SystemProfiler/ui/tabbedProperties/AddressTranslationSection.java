/*
 * Lets the user edit the address translation settings stored with the trace file of the targeted
 * editor. createSectionControls builds a flat form composite that holds the translation block and
 * a note about reopening the log, and returns it to the base class as the loaded panel. When the
 * target editor changes, targetEditorChanged loads the block from the provider's trace file.
 * aboutToBeHidden writes the block back to that same file. Both steps use the block created in
 * createSectionControls, so they rely on the controls having been built first.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationBlock;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Property section that can be used to edit address translation settings.
 * 
 *
 */
public class AddressTranslationSection extends AbstractSystemProfilerSection {

	/**
	 * Created in createSectionControls and used by both targetEditorChanged and aboutToBeHidden.
	 */
	private AddressTranslationBlock block;
	

	public AddressTranslationSection() {
		super();
	}

	public Composite createSectionControls(Composite parent) {
		Composite formComposite = getWidgetFactory().createFlatFormComposite(parent);
		Color backgroundColour = formComposite.getBackground();
		
		Composite contents = new Composite(formComposite, SWT.NONE);
		contents.setBackground(backgroundColour);
		FormData data = new FormData();
		// Inset 6 pixels from the left and top. The right and bottom edges attach to the far side
		// of the parent, 6 pixels inside it.
		data.left = new FormAttachment(0, 6);
		data.top = new FormAttachment(0, 6);
		data.right = new FormAttachment(100, -6);
		data.bottom = new FormAttachment(100, -6);
		contents.setLayoutData(data);
		contents.setLayout(new GridLayout(1, true));

		// The block fills the single-column grid, and the label below it takes the next row.
		block = new AddressTranslationBlock();		
		block.fillComposite(contents);
		
		Label lbl = new Label(contents, SWT.NONE);
		lbl.setText("Close and re-open your kernel trace log to make the changes to the user event data take effect.");
		lbl.setBackground(parent.getBackground());		

		return formComposite;
	}

	public void targetEditorChanged(SystemProfilerEditor editor) {
		// Stays null when there is no editor or the editor has no provider, and the null is passed
		// to the initializer unchanged.
		IResource resource = null;
		if (editor != null && editor.getTraceEventProvider() != null)
			resource = editor.getTraceEventProvider().getTraceFile();
		
		AddressTranslationUtil.initializeAddressTranslationBlockFromResource(block, resource);
	}

	/**
	 * Persists only while an editor with a provider is targeted. Without one, the block's current
	 * contents are not written anywhere.
	 */
	public void aboutToBeHidden() {
		if (getTargetEditor() != null && getTargetEditor().getTraceEventProvider() != null) {
			IResource resource = getTargetEditor().getTraceEventProvider().getTraceFile();
			AddressTranslationUtil.persistAddressTranslationBlockContentsToResource(block, resource);
		}
	}
}
