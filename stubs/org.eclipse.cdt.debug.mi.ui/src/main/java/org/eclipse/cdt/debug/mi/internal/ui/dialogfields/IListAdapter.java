/*
 * Stand-in for CDT's IListAdapter (CDT is not served): told when a list field's custom button is pressed.
 */
package org.eclipse.cdt.debug.mi.internal.ui.dialogfields;

public interface IListAdapter {
	void customButtonPressed(Object field, int index);
}
