/*
 * A boolean preference field editor that puts a settable tooltip on its checkbox when the editor
 * lays out its controls into the parent grid.
 */
package com.alrarix.tools.utils.ui.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class BooleanTooltipFieldEditor extends BooleanFieldEditor {
	/**
	 * Starts empty, so if setTooltip is never called, layout gives the button an empty tooltip
	 * rather than null.
	 */
	private String tooltipText = ""; //$NON-NLS-1$

	public BooleanTooltipFieldEditor(String name, String labelText,	Composite parent) {
		super(name, labelText, parent);
	}

	/**
	 * Only stores the text; it reaches the button only when doFillIntoGrid next runs, so an
	 * existing button is not updated.
	 */
	public void setTooltip(String tooltip) {
		this.tooltipText = tooltip;
	}
	
	public String getTooltip(){
		return this.tooltipText;
	}
	
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// Gets the checkbox from the parent class so the tooltip is set before the parent class
		// lays the control out.
		Button button = super.getChangeControl( parent );
		button.setToolTipText( this.tooltipText );
		super.doFillIntoGrid( parent, numColumns );
	}
}
