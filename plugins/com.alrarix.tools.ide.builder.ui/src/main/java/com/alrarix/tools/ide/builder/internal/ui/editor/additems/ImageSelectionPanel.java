/*
 * Builds a labelled read-only combo of image names and a location text box for an add dialog that
 * places an item into an image. The constructor stores the names and dialog, then builds the
 * widgets at once, so the getters and setters find them created. Picking an image fills the
 * location box with that image's default file location, or the dialog's default when the image has
 * none, but only while no starting location has been set through setImageLocation.
 */
package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ImageSelectionPanel {
	
	BaseAddDialog dialog;
	
	Combo images;
	
	Text location = null;
	
	String imageLocation = "";
	
	private String imageName = "";
	
	private String[] imageNames = new String[0];
	
	/**
	 * Reads the text box directly, so whatever the user typed is returned, not the imageLocation
	 * field.
	 */
	public String getLocation() {
		return location.getText();
	}

	public String getImageName() {
		return images.getText();
	}

	protected ImageSelectionPanel(BaseAddDialog dialog, Composite parent, String[] names) {
		this.imageNames = names;
		this.dialog = dialog;
		createControl(parent);
	}
	
	private void createControl(Composite parent) {
		GridData data = null;
		
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ControlFactory.createBoldLabel(panel, "Place In Image:");
		images = new Combo( panel, SWT.READ_ONLY);
		data = new GridData( GridData.FILL_HORIZONTAL );
		data.horizontalIndent = 5;
		images.setLayoutData( data );
		// The loop does not stop at the first hit, so the last equal name wins: for {"a","b","a"}
		// and imageName "a", match ends as 2. When the constructor runs this, imageName still
		// holds its initial value.
		int match = 0;
		for ( int i=0; i<imageNames.length; i++ ) {
			images.add( imageNames[i] );
			if (imageNames[i].compareTo(imageName) == 0)
				match = i;
		}
		if ( imageNames.length > 0 )
			images.select(match);
		
		// Fill in the image's default location unless one was already given
		images.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Tests the field set by setImageLocation, not the box's current text, so typing
				// in the box does not stop a later pick from replacing it.
				if (imageLocation == null || imageLocation.equals("")) {
					IBuilderModel model = dialog.getModel();
					IBuilderImage image = model.getImage(images.getText());
					String loc = image.getDefaultFileLocation();
					if (loc.equals(""))
						loc = dialog.getDefaultFileLocation();
					location.setText(loc);
				}
			}
		});
		
		
		ControlFactory.createBoldLabel(panel, "Location Within Image:");
		location = new Text(panel, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalIndent = 5;
		location.setLayoutData(data);
		location.setText(imageLocation);
	}

	public void setImageLocation(String startingLocation) {
		imageLocation = startingLocation;
		if (location != null)
			location.setText(imageLocation);
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
		if ( images != null)
			images.setText(imageName);
	}
}
