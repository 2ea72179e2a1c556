/*
 * Action that asks for an event number, a time in nanoseconds or a cycle, turns the entry into a
 * cycle, and moves a timeline editor there. run picks a workbench part (the one given, or the
 * active one) and adapts it to ITimelineEditor. It hands the editor's event provider to
 * JumpToEventDialog, which checks the text on each edit through extractCycle(false) and enables OK
 * only for a value in range. okPressed computes the cycle with extractCycle(true) and stores it in
 * eventCycle, which run reads after the dialog closes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.utils.Fmt;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GoToEventAction extends Action {
	/**
	 * Modal dialog with a label, a text field and three radio buttons; the selected radio decides
	 * how extractCycle reads the text.
	 */
	class JumpToEventDialog extends Dialog {

		ITraceEventProvider fEventProvider;
		Label	lbl;
		Text text;
		Button time, event, cycle;
		/**
		 * Set only by a successful okPressed; read through getSelectedEventCycle once open has
		 * returned OK.
		 */
		long eventCycle;
		
		protected JumpToEventDialog(ITraceEventProvider provider, Shell parentShell) {
			super(parentShell);
			// Adds SWT.RESIZE to the default shell style so the dialog can be resized.
			setShellStyle(getShellStyle()|SWT.RESIZE);
			fEventProvider = provider;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createContents(Composite parent) {
			// Buttons exist only after super.createContents builds the button bar, so OK is
			// disabled here; the text starts empty, which Long.decode rejects.
			Control root = super.createContents(parent);
			Button okBut = getButton(IDialogConstants.OK_ID);
			okBut.setEnabled(false);
			return root;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			Control root = super.createDialogArea(parent);
			parent.getShell().setText("Go to Event");
			Composite panel = new Composite((Composite) root, SWT.NONE);
			panel.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Three columns: the label and the text each span all three, so the three radio
			// buttons share the next row.
			panel.setLayout(new GridLayout(3,false));
			lbl = new Label(panel,SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan=3;
			lbl.setLayoutData(gd);
			text = new Text(panel,SWT.BORDER);
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan=3;
			text.setLayoutData(gd);
			text.addModifyListener(new ModifyListener() { 
				public void modifyText(ModifyEvent e) {
					Button okBut = JumpToEventDialog.this.getButton(IDialogConstants.OK_ID);
					// Dialog.createContents builds the dialog area before the button bar, so a
					// modify event can arrive while OK does not exist yet.
					if (okBut == null) return;
					
					try { 
						// Passing false checks format and range only, skipping the event lookup
						// and the ns conversion.
						extractCycle(false);
						okBut.setEnabled(true);
					} catch (Exception e1) { 
						okBut.setEnabled(false);
					}
				}});
			event = new Button(panel,SWT.RADIO);
			event.setText("Event number");
			event.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent ev) {
					// The highest valid index is count minus one; for 500 events the label reads
					// "0..499".
					long cnt = fEventProvider.getEventCount()-1;
					lbl.setText("Enter event number ("+"0.."+cnt+"):");
					// Rechecks the current text under the new mode, since a value in range as an
					// event number may be out of range as a cycle.
					text.notifyListeners(SWT.Modify, null);
				}
			});
			time = new Button(panel,SWT.RADIO);
			time.setText("Time (ns)");
			time.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent ev) {
					long ns = TraceUtil.cycle2ns(fEventProvider.getEndCycle(), fEventProvider,true);
					lbl.setText("Enter event time ("+"0.."+ns+"ns):");
					text.notifyListeners(SWT.Modify, null);
				}
			});
			cycle = new Button(panel,SWT.RADIO);
			cycle.setText("Event cycle");
			cycle.addSelectionListener(new SelectionAdapter() { 
				public void widgetSelected(SelectionEvent ev) {
					long stcycle = fEventProvider.getStartCycle();					
					long endcycle = fEventProvider.getEndCycle();
					// Bounds appear in hex; Long.decode accepts a "0x" or "#" prefix, so a value
					// copied from the label parses.
					lbl.setText("Enter event cycle ("+Fmt.toHex(8,stcycle)+".."+Fmt.toHex(8,endcycle)+"):");
					text.notifyListeners(SWT.Modify, null);
				}
			});
			// setSelection sends no selection event, so the label text for the default mode is set
			// by hand below.
			event.setSelection(true);
			long cnt = fEventProvider.getEventCount()-1;
			lbl.setText("Enter event number ("+"0.."+cnt+"):");
			text.setFocus();
			return root;
		}
		
		/**
		 * Delegates to Dialog.getButton, which returns null until the button bar exists.
		 */
		protected Button getButton(int id) { 
			return super.getButton(id);
		}
		
		/**
		 * Parses the entered text according to the selected mode and returns
		 * the matching cycle (or 0 when returnValue is false).
		 * @param returnValue whether the cycle has to be computed
		 * @return the cycle
		 * @throws Exception if the value is malformed or out of range
		 */
		protected long extractCycle(boolean returnValue) throws Exception { 
			// Trimming lets surrounding spaces pass; Long.decode throws NumberFormatException on
			// empty or malformed text, which callers treat like a range failure. A leading zero
			// means octal, so "012" reads as 10.
			String input = text.getText().trim();
			// event number
			if (event.getSelection()) { 
				long value = Long.decode(input);
				// Valid indexes run from 0 to count minus one.
				if (value < 0 || value >= fEventProvider.getEventCount()) throw new Exception("Bad value");
				if (!returnValue) return 0;
				TraceEvent ev = fEventProvider.getEventByIndex(value);
				return ev.getCycle();
			}
			// Cycle range is inclusive at both ends, and returnValue is not consulted here.
			if (cycle.getSelection()) { 
				long value = Long.decode(input);
				if (value < fEventProvider.getStartCycle() || value > fEventProvider.getEndCycle()) throw new Exception("Bad value");
				return value;
			}
			// time
			long value = Long.decode(input);
			long nsmax = TraceUtil.cycle2ns(fEventProvider.getEndCycle(), fEventProvider, true);
			if (value<0 || value > nsmax) throw new Exception("Bad value");
			if (!returnValue) return 0;
			return TraceUtil.ns2cycle(value, fEventProvider,true);
		}
		
		protected void okPressed() {
			try {
				eventCycle = extractCycle(true);
			} catch (Exception e) {
				// Returning without calling super keeps the dialog open.
				return;
			}
			super.okPressed();
		}

		public long getSelectedEventCycle() {
			return eventCycle;
		}
		
	};

	/**
	 * Fixed part used when fUseActive is false; fUseActive true means the active part is looked up
	 * on each run.
	 */
	IWorkbenchPart fActivePart = null;
	boolean fUseActive;
	
    public GoToEventAction(IWorkbenchPart part) {
    	this();
        fActivePart = part;
        fUseActive = false;
    }
	

    public GoToEventAction() {
        setToolTipText("GoTo Event");
        setText("GoTo Event");
        fActivePart = null;
        fUseActive = true;
    }

	public void run() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		Shell shell = activeWindow.getShell();
		
		IWorkbenchPart part = fActivePart;
		if (fUseActive) { 
			// Looked up at run time, so the action follows whichever part is active.
			part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		}
		
		if (part == null) return;
		
		// check to see if the active part provides the timeline editor interface
		ITimelineEditor tleditor = part.getAdapter(ITimelineEditor.class);
		// Nothing happens unless the part adapts to ITimelineEditor and has an event provider.
		if (tleditor == null || tleditor.getEventProvider() == null) return;
		
		JumpToEventDialog dialog = new JumpToEventDialog(tleditor.getEventProvider(), shell);
		dialog.setBlockOnOpen(true);
		// With blockOnOpen set, open returns only after the dialog closes.
		if (dialog.open() == Window.CANCEL) return;
		
		long eventcycle = dialog.getSelectedEventCycle();
		TraceEvent ev = tleditor.getEventProvider().getEventByCycle(eventcycle);
		// An event is used only if its cycle equals the target exactly; a time or cycle entry may
		// land between events.
		if (ev != null && ev.getCycle() == eventcycle) { 
			tleditor.makeEventVisible(ev);
		} else { 
			// Otherwise a zero-width range at the cycle is selected.
			ITimeRangeSelection selection = new TimeRangeSelection(tleditor.getEventProvider(),
					eventcycle, eventcycle);
			tleditor.setSelectedRange(selection);
		}
	}

}
