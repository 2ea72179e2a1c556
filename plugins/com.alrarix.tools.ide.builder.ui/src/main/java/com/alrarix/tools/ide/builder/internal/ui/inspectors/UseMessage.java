/*
 * Shows a binary's use message as read-only text in the JFace text font, read through QNXUse from
 * the input file's location. setInput marks the input changed, and refresh reads the file only
 * when the page is current and the input has changed since the last read. The page registers with
 * the font registry when its control is created and unregisters in dispose, and a right mouse
 * button press opens a popup with a Copy command.
 */
package com.alrarix.tools.ide.builder.internal.ui.inspectors;

import com.alrarix.tools.ide.builder.core.utils.QNXUse;
import com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class UseMessage implements IBinaryInspectorPage, IPropertyChangeListener, MouseListener {
	
	Text message;

	boolean currentPage = false;
	boolean inputChanged = false;
	IFile infile; 
	/**
	 * The last popup built by mouseDown, kept so it can be disposed before the next one is made.
	 */
	Menu popupMenu;
	
	protected void refresh()
	{
		if ( inputChanged ) {
			// A null input clears the text and a read failure shows "No Message"; either way the
			// flag is reset, so the file is read again only after another setInput.
			if ( infile != null ) {
				try {
					QNXUse use = new QNXUse( infile.getLocation().toString() );
					message.setText( use.getUseMessage() );
				} catch (IOException e) {
					message.setText( "No Message" );
				}
			}
			else {
				message.setText("");
			}
			inputChanged = false;
		}
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public Control createControl(Composite parent) {
			
		Composite container = new Composite( parent, SWT.NONE );
		container.setLayout( new GridLayout() );
		container.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		
		message = new Text( container, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		message.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		message.setText("");
		message.setEditable( false );
		message.addMouseListener( this );
		message.setFont( JFaceResources.getTextFont() );
		// This registration pairs with the removal in dispose, so dispose must be called once the
		// page is done for the registry to drop this listener.
		JFaceResources.getFontRegistry().addListener( this );
		return container;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#setInput(org.eclipse.core.resources.IResource)
	 */
	public void setInput(IResource input) {
		inputChanged = true;
		infile = (IFile)input;
		if ( currentPage )
			refresh();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#currentPage(boolean)
	 */
	public void currentPage(boolean isCurrent) {
		if ( isCurrent && ( currentPage == false ) )
			refresh();
		
		currentPage = isCurrent;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#getPageName()
	 */
	public String getPageName() {
		return "Use Message";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Reapplies the text font on any font registry change, without checking which property the
		// event names.
		message.setFont( JFaceResources.getTextFont() );	
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#dispose()
	 */
	public void dispose() {
		JFaceResources.getFontRegistry().removeListener( this );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent event) {		
		// Button 3 is the right button. Each press disposes the previous popup and builds a new
		// one, so menus do not pile up; Copy is disabled when no text is selected, and otherwise
		// copies the selection to the clipboard through Text.copy.
		if ( event.button == 3 ) {
			if ( popupMenu != null && !popupMenu.isDisposed() ) {
				popupMenu.dispose();
			}
			Menu menu = new Menu( message );
			popupMenu = menu;
			MenuItem item = new MenuItem( menu, SWT.NONE );
			item.setText("Copy");
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					message.copy();
				}
			});
			String selectedText = message.getSelectionText();
			if ( selectedText.length() <= 0 ) {
				item.setEnabled( false );
			}
			menu.setVisible(true);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {		
	}

}
