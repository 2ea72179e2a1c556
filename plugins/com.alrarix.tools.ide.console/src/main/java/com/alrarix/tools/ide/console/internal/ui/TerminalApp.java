/*
 * Standalone test program that opens a plain SWT window with a Terminal widget, connects it
 * through a telnet transport to the host name "gateway", and runs the SWT event loop until the
 * window is closed. If creating the transport throws, it prints the error and returns before the
 * window opens. After the loop it disposes the popup menu, the terminal and the display.
 */
package com.alrarix.tools.ide.console.internal.ui;

import com.alrarix.tools.ide.console.internal.core.transports.Telnet;
import com.alrarix.tools.ide.console.ui.Terminal;
import com.alrarix.tools.ide.console.ui.TerminalPopupMenu;

import java.io.IOException;
import java.net.UnknownHostException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class 
TerminalApp 
{					
	/**
	 * Public static reference to the single terminal that main creates.
	 */
	public static Terminal term;
    public static void main(String[] args) 
    {
    	System.out.println("-- Terminal Tester --");
    	Display display  = new Display();
        Shell shell      = new Shell();
        shell.setLayout(new GridLayout());
       	Composite panel = new Composite(shell, SWT.NONE);
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout gl = new GridLayout();
        panel.setLayout(gl);
       	term = new Terminal(panel, SWT.BORDER);
       	term.setLayoutData(new GridData(GridData.FILL_BOTH));

		Telnet transport;
		try
		{
			// The constructor can throw UnknownHostException when the name cannot be resolved;
			// that case is caught apart from other IOExceptions so it can print a short message.
			transport = new Telnet("gateway");
	       	term.setTransport(transport);	
      		term.setEnabled(true);
		} catch(UnknownHostException ue)
		{
			System.out.println("Unable to connect to host: "+ue.getMessage());
			return;
		} catch(IOException e)
		{
			e.printStackTrace();	
	        return;
		}
		
        TerminalPopupMenu popup = new TerminalPopupMenu(term);

	    shell.setSize(640, 480);
        shell.open();

        while (!shell.isDisposed()) 
        {
            // The usual SWT loop: dispatch pending events and sleep when there are none.
            if(!display.readAndDispatch()) 
                display.sleep();
        }    
        if(popup != null)
        	popup.dispose();
        if(term != null)
        	term.dispose();
        if(display != null)
            display.dispose();
     }	
}
