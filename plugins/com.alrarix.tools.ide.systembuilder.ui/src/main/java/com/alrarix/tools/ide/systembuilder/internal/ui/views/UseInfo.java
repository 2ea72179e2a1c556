package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Binary Inspector page to display usage info about a given QNX binary file.
 * 
 */
public class UseInfo implements IBinaryInspectorPage {
	
	/** The table for the {@link #createControl(Composite) page}. */
	private Table table;

	/** Headers for {@link #table}. */
	private TableColumn names, values;
	
	/** Is this the current page? */
	private boolean currentPage = false;
	
	/** Has the {@link #infile} changed? */
	private boolean inputChanged = false;
	
	/** The input file to use for the next refresh. */
	private File infile;
	
	/** The factory for the IQNXUse objects to get use info from. */
	private IQNXUse.Factory qnxUseFactory = IQNXUse.Factory.INSTANCE;

	/** Refresh the contents of the table only if the input has changed. */
	protected void refresh() {
		// Skipping unchanged input avoids re-reading the file each time the tab is revisited.
		if (inputChanged) {
			table.removeAll();
			
			// A null input leaves the table empty.
			if (infile != null) {
				try {
					IQNXUse use = qnxUseFactory.createQNXUse(infile.getAbsolutePath());
					
					IQNXUse.InfoPair[] pairs = use.getAllUseInfo();
					
					for (int i = 0; i < pairs.length; i++) {
						TableItem item = new TableItem(table, SWT.NONE);
						// Column 0 holds the property name and column 1 its value, matching the
						// columns made in createControl.
						item.setText(0, pairs[i].name);
						item.setText(1, pairs[i].value);
					}
				} catch (IOException e) {
					// no content
				}
			}
			
			// Cleared even after an IOException, so a failed file is not retried until setInput is
			// called again.
			inputChanged = false;
		}
	}
	
	public Control createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// create a table view of this information
		table = new Table(container, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		names = new TableColumn(table, SWT.LEFT, 0);
		names.setText("Property");
		names.setWidth(100);
		values = new TableColumn(table, SWT.LEFT, 1);
		values.setText("Value");
		values.setWidth(300);
		
		return container;
	}

	public void setInput(File input) {
		// Any call marks the input changed, even for the same file, so it forces a reload.
		inputChanged = true;
		infile = input;
		// While the page is hidden, the reload is deferred until currentPage(true).
		if (currentPage) {
			refresh();
		}
	}

	public void currentPage(boolean isCurrent) {
		// Refreshes only on becoming current, not when it is already current.
		if (isCurrent && !currentPage) {
			refresh();
		}
		currentPage = isCurrent;
	}
	
	public String getPageName() {
		return "Use Info";
	}
	
	public void dispose() {
		// nothing to do
	}
}
