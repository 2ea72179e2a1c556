package com.alrarix.tools.ide.console.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class provides a way to add a popup menu to a Terminal.
 * As default menu items, only a Copy and Paste item are provided. 
 */
public class TerminalPopupMenu implements Listener
{
	protected Terminal terminal;
	
	/**
	 * Constructor
	 * 
	 * @param terminal the terminal to attach the popup menu to
	 */
	public TerminalPopupMenu( Terminal terminal )
	{
		this.terminal = terminal;

		terminal.addListener( SWT.MouseDown, this );
	}

	/**
	 * Disposes the object. Removes itself from the handle events.
	 */
	public void dispose()
	{
		if( terminal != null && !terminal.isDisposed() )
		{
				terminal.removeListener( SWT.MouseDown, this );
				// Nulling the field makes a second dispose() a no-op.
				terminal = null;
		}
	}

	/**
	 * Adds the default menu items.
	 * 
	 * @param menu the menu
	 */
	protected void addMenuItems( Menu menu )
	{
		MenuItem item = new MenuItem( menu, SWT.NONE );
		item.setText( "Copy" );
		// Copy is disabled while the selection is empty.
		if( this.terminal.getSelection().length() <= 0 )
		{
			item.setEnabled( false );
		}
		item.addSelectionListener( new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				// The selection is read before clearSelection(), which would otherwise leave
				// nothing to copy.
				String s = terminal.getSelection();
				terminal.clearSelection();
				
				final Clipboard cb = new Clipboard( Display.getDefault());
				TextTransfer textTransfer = TextTransfer.getInstance();		
				cb.setContents(new Object[]{s}, new Transfer[] {textTransfer});
				cb.dispose();
			}
		});		
		item = new MenuItem( menu, SWT.NONE );
		item.setText( "Paste" );
		final Clipboard cb = new Clipboard( Display.getDefault() );
		Object obj = cb.getContents( TextTransfer.getInstance() );
		if( obj == null )
		{
			item.setEnabled( false );
		}
		cb.dispose();
		item.addSelectionListener( new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				final Clipboard cb = new Clipboard( Display.getDefault() );
				// The clipboard is read again at click time because its contents may have changed
				// since the menu was built; it yields null when it holds no text.
				String data = (String)cb.getContents( TextTransfer.getInstance() );
				if( data != null )
				{
					terminal.send( data );
				}
				cb.dispose();
			}
		});
	}

	/**
	 * This is the listener method that creates the popup.
	 */
	public void handleEvent(Event event) 
	{
		if( event.button == 3 ) // menu from right button
		{
			// A fresh menu is built on every right click, so Copy and Paste enablement reflects
			// the selection and clipboard at that moment.
			Menu menu = new Menu( this.terminal );

			addMenuItems( menu );
			
			menu.setVisible (true);
		}
	}


}
