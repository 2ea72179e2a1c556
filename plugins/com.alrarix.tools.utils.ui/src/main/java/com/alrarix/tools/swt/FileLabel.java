package com.alrarix.tools.swt;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.net.URL;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A label, a text field and a browse button in one row. The text field holds the chosen path.
 */
public class FileLabel extends Composite implements SelectionListener {
	Label label;
	Text text;
	Button browse;
	Vector<String> exts = new Vector<String> (8);
	
	/**
	 * Construct a new FileLabel
	 * @param parent the parent Composite
	 * @param style the style
	 */
	public FileLabel(Composite parent, int style) {
		super(parent, style);
		// Three columns, one per child. Zero margins mean the composite adds no space around them.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		this.label = new Label(this, SWT.NONE);
		this.label.setLayoutData(new GridData(1));
		
		this.text = new Text(this, SWT.BORDER | SWT.SINGLE);
		this.text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.browse = new Button(this, SWT.PUSH);
		try {
			URL url = UtilsUIPlugin.getDefault().getBundle().getEntry("/icons/disk.gif");
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			final Image image = desc.createImage();
			this.browse.setImage(image);
			this.browse.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}  catch (Exception e) {
			this.browse.setText("Browse...");
		}
		
		this.browse.addSelectionListener(this);
	}
	
	/**
	 * Set the label that appears before the Text control.
	 * @param text the text for the label.
	 */
	public void setText(String text) {
		this.label.setText(text);
	}
	
	/**
	 * Set the default filename of the dialog
	 * @param filename
	 */
	public void setFilename(String filename) {
		this.text.setText(filename);
	}
	
	/**
	 * Return the filename in the text control.
	 * @return the filename
	 */
	public String getFilename() {
		return this.text.getText();
	}
	
	/**
	 * Add a filter extension to the filtered files that appear in the
	 * FileDialog.
	 * @param ext the extension
	 */
	public void addExtension(String ext) {
		this.exts.add(ext);
	}
	
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	public void widgetSelected(SelectionEvent e) {
		if(e.widget == this.browse) {
			// open up a FileDialog to find the file
			FileDialog fd = new FileDialog(getShell());
			// The current text seeds the dialog. A null result means the dialog was cancelled and
			// leaves the text unchanged.
			fd.setFileName(this.text.getText());
			fd.setFilterExtensions(this.exts.toArray(new String[0]));
			String filename = fd.open();
			if(filename != null)
				this.text.setText(filename);
		}
	}
	
	public void dispose() {
		super.dispose();
		this.exts = null;
	}
	
	/**
	 * Each child is set explicitly so it also shows as disabled.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.label.setEnabled(enabled);
		this.text.setEnabled(enabled);
		this.browse.setEnabled(enabled);
	}

	/**
	 * Listeners attach to the text field, so they also see text set by setFilename and by the
	 * browse dialog.
	 */
	public void addVerifyListener(VerifyListener listener) {
		this.text.addVerifyListener(listener);		
	}
	
	public void removeVerfiyListener(VerifyListener listener) {
		this.text.removeVerifyListener(listener);
	}
}
