/*
 * Shows the use message read from a chosen binary in a read-only, scrollable text box, as one page
 * of a binary inspector. setInput only records the file and marks the input as changed, and the
 * file is read only once the page is current, so hidden pages do no file access. createControl
 * must run before any refresh, because refresh writes into the text widget it builds. The text
 * font follows the JFace text font through a registry listener that dispose removes. A right click
 * opens a one-item Copy menu.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.alrarix.tools.ide.systembuilder.core.util.IQNXUse;

import java.io.File;
import java.io.IOException;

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

	private Text message;

	/**
	 * True while this page is the visible one; setInput reads the new file at once only when this
	 * is set.
	 */
	private boolean currentPage = false;

	/**
	 * Set by setInput and cleared by refresh, so the same file is read at most once however often
	 * the page is shown.
	 */
	private boolean inputChanged = false;

	private File infile;

	private IQNXUse.Factory qnxUseFactory = IQNXUse.Factory.INSTANCE;

	private Menu popupMenu;

	/**
	 * Does nothing unless the input changed. A null file clears the text. An IOException from
	 * creating or reading the use info shows "No Message". The flag is cleared in every branch, so
	 * a failed read is not retried until setInput is called again.
	 */
	protected void refresh() {
		if (inputChanged) {
			if (infile != null) {
				try {
					IQNXUse qnxUse = qnxUseFactory.createQNXUse(infile.getAbsolutePath());

					message.setText(qnxUse.getUseMessage());

				} catch (IOException e) {
					message.setText("No Message");
				}
			} else {
				message.setText(""); //$NON-NLS-1$
			}
			inputChanged = false;
		}
	}

	public Control createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		message = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		message.setLayoutData(new GridData(GridData.FILL_BOTH));
		message.setText(""); //$NON-NLS-1$
		message.setEditable(false);
		message.addMouseListener(this);
		message.setFont(JFaceResources.getTextFont());
		// Paired with the removeListener call in dispose; propertyChange then reapplies the
		// current text font.
		JFaceResources.getFontRegistry().addListener(this);

		return container;
	}

	public void setInput(File input) {
		this.inputChanged = true;
		infile = input;

		if (currentPage) {
			refresh();
		}
	}

	/**
	 * Refreshes only on the change from hidden to current, so calling currentPage(true) twice
	 * reads the file at most once.
	 */
	public void currentPage(boolean isCurrent) {
		if (isCurrent && !currentPage) {
			refresh();
		}
		currentPage = isCurrent;
	}

	public String getPageName() {
		return "Use Message";
	}

	public void propertyChange(PropertyChangeEvent event) {
		message.setFont(JFaceResources.getTextFont());
	}

	public void dispose() {
		JFaceResources.getFontRegistry().removeListener(this);
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * SWT reports the right button as 3. Any earlier popup is disposed first, so one menu is kept
	 * at a time. Copy is disabled when the selection is empty.
	 */
	public void mouseDown(MouseEvent e) {
		if (e.button == 3) {
			if (popupMenu != null && !popupMenu.isDisposed()) {
				popupMenu.dispose();
			}
			Menu menu = new Menu(message);
			popupMenu = menu;
			MenuItem copyItem = new MenuItem(menu, SWT.NULL);
			copyItem.setText("Copy");
			copyItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					message.copy();
				}
			});
			String selection = message.getSelectionText();
			if (selection.length() <= 0) {
				copyItem.setEnabled(false);
			}

			menu.setVisible(true);
		}
	}

	public void mouseUp(MouseEvent e) {
	}
}
