/*
 * Wraps a top-level SWT shell as a popup that closes itself when Escape is released or when focus
 * leaves it. The constructor builds the shell with a dark shadow background and a zero-margin grid
 * layout, and prepares one listener. open packs and shows the shell, then installs that listener
 * as a display filter. close removes the filters again before closing the shell. getLastLostFocus
 * reports the time of the last focus-driven close.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class CPopUp {
	private int[] popupActiveEvents;
	private Listener popupActiveListener;
	private long lastLostFocus;
	private Shell popup;
	
	public	void setLocation(int x,int y){
		popup.setLocation(x, y);
	}
	public void setSize(int w, int h){
		popup.setSize(w, h);
	}
	public Shell getShell(){
		return popup.getShell();
	}
	
	public CPopUp(Display display, int flags){
		popup = new Shell(display, flags);
		Color col = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		popup.setBackground(col);
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		popup.setLayout(layout);
		
		lastLostFocus = 0;
		
		// These events are filtered on the whole display, so the listener sees them for every
		// widget in the application, not only for the popup's own children.
		popupActiveEvents = new int[] { SWT.KeyUp, SWT.FocusOut, SWT.FocusIn};
		popupActiveListener = new Listener() {
			public void handleEvent(Event e) {
				// CLOSE list because ESCAPE was pressed
				if (e.type == SWT.KeyUp && e.keyCode == SWT.ESC) {
					close();
					return;
				} else if (e.type == SWT.FocusOut) {
					System.err.println(e.type+" "+e.widget);
					// On focus loss the popup closes only while the display's focus control is the
					// popup shell itself, and the closing time is recorded.
					if (!popup.isDisposed() && popup.getDisplay().getFocusControl() == popup) {
						lastLostFocus = System.currentTimeMillis();
						close();
					}
				}else if (e.type == SWT.FocusIn){ 
					System.err.println(e.type+" "+e.widget);
					// On a focus gain, the popup closes if nothing has focus or if focus landed on
					// a control belonging to another shell, meaning focus has moved out of the
					// popup.
					if (!popup.isDisposed() && (popup.getDisplay().getFocusControl() == null
							|| popup.getDisplay().getFocusControl().getShell() != popup)) {
						lastLostFocus = System.currentTimeMillis();
						close();
					}
				}
			}
		};
	}

	public void open() {
		// pack resizes the shell to its children's preferred size, so a size set earlier through
		// setSize is replaced here.
		popup.pack();
		popup.open();
		// Add a filter for events on the display to know when to close the
		// list
		for (int i = 0; i < popupActiveEvents.length; i++) {
			popup.getDisplay().addFilter(popupActiveEvents[i], popupActiveListener);
		}
	}
	public void close(){
		// The filters come off before the shell closes so the display stops routing events to a
		// popup that is gone. close is also called from inside the listener itself.
		for (int i = 0; i < popupActiveEvents.length; i++) {
			popup.getDisplay().removeFilter(popupActiveEvents[i], popupActiveListener);
		}
		popup.close();
	}
	
	public long getLastLostFocus(){
		return lastLostFocus;
	}
}
