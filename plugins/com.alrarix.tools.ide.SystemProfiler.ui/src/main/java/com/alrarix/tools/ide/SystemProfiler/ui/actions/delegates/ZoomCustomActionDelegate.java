/*
 * Lets the user type or pick a zoom percentage for the active timeline editor and applies it as a
 * new zoom. setActiveEditor stores the editor, and run expects it to be set first. run then reads
 * the editor's ITimelineEditor adapter to turn the visible cycle span into a percent of the whole
 * trace. It opens a modal ZoomDialog seeded with that percent. The dialog re-parses the combo text
 * on every edit or pick and enables OK only while the value is in range. A confirmed value that
 * differs from the start value is handed to a new ZoomAction and run.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.ZoomAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ZoomCustomActionDelegate implements IEditorActionDelegate
{

	/**
	 * Editor given by the workbench; run uses it both for the adapter lookup and as the dialog's
	 * parent shell.
	 */
	IEditorPart fTargetEditor;

	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
		fTargetEditor = targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void run(IAction action)
	{
		// Stays at 100 when the editor has no ITimelineEditor adapter, so the dialog still opens.
		double currentZoom = 100;

		ITimelineEditor tleditor = fTargetEditor.getAdapter(ITimelineEditor.class);
		if(tleditor != null)
		{
			long totalCycle = tleditor.getEndCycle() - tleditor.getStartCycle();
			ITimeRangeSelection range = tleditor.getVisibleRange();
			long totalRange = range.getEndCycle() - range.getStartCycle();
			// Floating-point division keeps the fractional percent. Example: 250 visible of
			// 1000 total cycles gives 25. An empty trace (0 cycles) counts as 100.
			currentZoom = (totalCycle == 0 ? 100 : totalRange * 100.0 / totalCycle);
			// An empty visible span gives 0. Clamp it to 1 so the dialog never starts at
			// 0%.
			if(currentZoom == 0)
				currentZoom = 1;
		}

		ZoomDialog dialog = new ZoomDialog(fTargetEditor.getSite().getShell(), currentZoom);
		// Cancel leaves the view untouched.
		if(dialog.open() == Window.CANCEL)
		{
			return;
		}

		// Pressing OK with no edit leaves isValid false, so this returns the start value and the
		// equality check below ends the method.
		double zoomLevel = dialog.getZoomLevel();

		// no change, return
		if(zoomLevel == currentZoom)
			return;

		// create and run a new zoom action
		ZoomAction localAction = new ZoomAction("Custom View", zoomLevel);
		localAction.run();
	}

	class ZoomDialog extends Dialog
	{
		/**
		 * Start percent, shown first and returned whenever the last parse failed.
		 */
		double fCurrentSelection;
		/**
		 * Last percent parsed from the combo text.
		 */
		double fNewSelection;
		/**
		 * True only when the last parse produced a number from 0.0001 to 100; it starts false
		 * until the user edits.
		 */
		boolean isValid = false;
		Combo fZoomEntryCombo;

		protected ZoomDialog(Shell parentShell, double currentZoom)
		{
			super(parentShell);
			fCurrentSelection = currentZoom;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent)
		{
			Control control = super.createDialogArea(parent);

			getShell().setText("Custom Zoom Level");

			Composite root = new Composite((Composite) control, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			root.setLayout(layout);
			root.setLayoutData(new GridData(GridData.FILL_BOTH));

			Label label = new Label(root, SWT.NONE);
			label.setText("Zoom:");
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			fZoomEntryCombo = new Combo(root, SWT.BORDER);
			fZoomEntryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// Preset percents; double concatenation renders them as, for example, "100.0%" and
			// "0.001%".
			double[] fill = { 100, 75, 50, 25, 10, 1, 0.1, 0.01, 0.001 };
			for(int i = 0; i < fill.length; i++)
			{
				fZoomEntryCombo.add(fill[i] + "%");
			}

			// The listeners are added below, so setting the start text here does not run
			// validation.
			fZoomEntryCombo.setText(fCurrentSelection + "%");

			// Parse first, then update the button, because the button state is read from the
			// isValid value the parse sets.
			fZoomEntryCombo.addModifyListener(new ModifyListener() {

				public void modifyText(ModifyEvent e)
				{
					updateZoomLevel();
					updateOKButtonState();
				}
			});
			fZoomEntryCombo.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					updateZoomLevel();
					updateOKButtonState();
				}
			});

			return control;
		}

		protected void updateOKButtonState()
		{
			// Runs only from user edits after the dialog is open, when the OK button already
			// exists.
			getButton(IDialogConstants.OK_ID).setEnabled(isValid);
		}

		protected void updateZoomLevel()
		{
			String text = fZoomEntryCombo.getText().trim();

			// snarf out only the numbers
			int endindex = 0;
			// Stops at the first character that is not a digit or '.'. For example "12.5%" keeps
			// "12.5", and "-5" keeps "", because a minus sign is not accepted.
			for(endindex = 0; endindex < text.length(); endindex++)
			{
				char c = text.charAt(endindex);
				if(Character.isDigit(c) || c == '.')
					continue;
				break;
			}

			// pull out the number up until the first non-numeric
			text = text.substring(0, endindex);

			try
			{
				// Empty or malformed text such as "" or "1.2.3" throws here and is handled as
				// invalid.
				fNewSelection = Double.parseDouble(text);
				isValid = true;
			}
			catch(Exception e)
			{
				// The start value is restored so getZoomLevel has a sane fallback.
				fNewSelection = fCurrentSelection;
				isValid = false;
			}

			if(isValid)
			{
				// The accepted range is 0.0001 to 100 inclusive. For example the 0.001 preset
				// passes, while 150 or 0.00001 disable OK.
				if(fNewSelection > 100)
					isValid = false;
				else if(fNewSelection < .0001)
					isValid = false;
			}
		}

		public double getZoomLevel()
		{
			// The start value is returned whenever the current text is invalid.
			return isValid ? fNewSelection : fCurrentSelection;
		}
	}
}
