/*
 * Shows a binary's use information as a two-column property and value table, read through QNXUse
 * from the input file's location on disk. Loading is lazy: setInput marks the input as changed and
 * loads at once only if the page is showing, and currentPage loads when the page becomes current,
 * so a file is read at most once per setInput. createControl must run before either, since refresh
 * fills the table it builds.
 */
package com.alrarix.tools.ide.builder.internal.ui.inspectors;

import com.alrarix.tools.ide.builder.core.utils.QNXUse;
import com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class UseInfo implements IBinaryInspectorPage {
	
	Table table;
	TableColumn names;
	TableColumn values;
	
	boolean currentPage = false;
	boolean inputChanged = false;
	IFile infile; 
	
	protected void refresh()
	{
		// Old rows are removed before reading, so a null input or an IOException leaves the table
		// empty; inputChanged is cleared in every case, so a failed read is not retried until the
		// next setInput.
		if ( inputChanged ) {
			table.removeAll();
			if ( infile != null ) {
				try {
					QNXUse use = new QNXUse( infile.getLocation().toString() );
					QNXUse.InfoPair[] pairs = use.getAllUseInfo();
					for ( int i=0; i<pairs.length; i++ ) {
						TableItem item = new TableItem( table, SWT.NONE );
						item.setText( 0, pairs[i].name );
						item.setText( 1, pairs[i].value );
					}
				} catch (IOException e) {
					
				}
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
		
		table = new Table( container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION );
		table.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		table.setHeaderVisible(true);
	
		names = new TableColumn(table, SWT.LEFT, 0);
		names.setText("Property");
		names.setWidth(100);
		
		values = new TableColumn(table, SWT.LEFT, 1);
		values.setText("Value");
		values.setWidth(300);
		
		return container;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#setInput(org.eclipse.core.resources.IResource)
	 */
	public void setInput(IResource input) {
		inputChanged = true;
		// The cast accepts null but throws ClassCastException for any resource that is not a file.
		infile = (IFile)input;
		if ( currentPage )
			refresh();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#currentPage(boolean)
	 */
	public void currentPage(boolean isCurrent) {
		// Refreshes only on the switch from hidden to shown, so repeated calls with true do no
		// extra work.
		if ( isCurrent && ( currentPage == false ) )
			refresh();
		currentPage = isCurrent;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#getPageName()
	 */
	public String getPageName() {
		return "Use Info";
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.ui.IBinaryInspectorPage#dispose()
	 */
	public void dispose() {
	}

}
