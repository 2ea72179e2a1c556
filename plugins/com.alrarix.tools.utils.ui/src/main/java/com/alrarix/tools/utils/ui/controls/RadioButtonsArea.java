package com.alrarix.tools.utils.ui.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A set of radio buttons, in a group box when a title is given. Each entry of labelsAndValues is
 * {label, value}; the selected value is the value of the selected button.
 */
public class RadioButtonsArea extends Composite {

	protected Button[] radioButtons;

	protected String value;

	private List<SelectionListener> listeners = new ArrayList<SelectionListener>();

	public RadioButtonsArea(Composite parent, String title, int numColumns, String[][] labelsAndValues) {
		super(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite area = this;
		if (title != null) {
			area = ControlFactory.createGroup(this, title, numColumns);
		} else {
			layout.numColumns = numColumns;
		}
		SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Deselection events of the other buttons are not passed on.
				if (((Button) e.widget).getSelection()) {
					value = (String) e.widget.getData();
					for (SelectionListener l : new ArrayList<SelectionListener>(listeners)) {
						l.widgetSelected(e);
					}
				}
			}
		};
		radioButtons = new Button[labelsAndValues.length];
		for (int i = 0; i < labelsAndValues.length; i++) {
			radioButtons[i] = ControlFactory.createRadioButton(area, labelsAndValues[i][0], labelsAndValues[i][1], listener);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Button button : radioButtons) {
			button.setEnabled(enabled);
		}
	}

	/**
	 * Selects the button of the given value, or the first button when no button has it.
	 */
	public void setSelectValue(String selectedValue) {
		int index = 0;
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].getData().equals(selectedValue)) {
				index = i;
			}
		}
		setSelectedButton(index);
	}

	public void setSelectedButton(int index) {
		if (index < 0 || index >= radioButtons.length) {
			return;
		}
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setSelection(i == index);
		}
		value = (String) radioButtons[index].getData();
	}

	public String getSelectedValue() {
		return value;
	}

	/**
	 * @return the index of the selected button, or -1 when none is selected
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].getData().equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public int getSeletedIndex() {
		return getSelectedIndex();
	}

	public void addSelectionListener(SelectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
