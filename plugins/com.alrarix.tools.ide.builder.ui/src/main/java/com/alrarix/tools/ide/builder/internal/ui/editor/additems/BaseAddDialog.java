package com.alrarix.tools.ide.builder.internal.ui.editor.additems;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderItemHelper;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;
import com.alrarix.tools.ide.builder.internal.ui.editor.SystemBuilderEditor;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Subclasses supply the title, message, item type and default location, and getPanelType picks the
 * input panel. After createDialogArea at most one of the three panel fields is non-null, and
 * okPressed reads whichever one is set.
 */
public abstract class BaseAddDialog extends TitleAreaDialog {

	protected final static int PANEL_TYPE_FILELIST	= 0x01;
	protected final static int PANEL_TYPE_DIRECTORY	= 0x02;
	protected final static int PANEL_TYPE_SYMLINK	= 0x03;
	
	// Handle to editor for later dirty
	private SystemBuilderEditor editor;
	
	// Project of the buildfile
	private IProject project;
	
	// Present model of the buildfile
	private IBuilderModel model;
	
	// Panels for selecting the items to add
	private FileListPanel fileListPanel;
	private DirectoryPanel directoryPanel;
	private SymlinkPanel symlinkPanel;
	
	// Holds the combo box that chooses the present image
	// and filesystem location for the image.
	protected ImageSelectionPanel imageSelectionPanel;

	// Default image name and location set by the caller
	private String imageName;
	private String imageLocation;
	
	// Initialized to null which means all OK
	private String errorMessage;
	
	/**
	 * Looked up once from the image name given to the constructor; null when the model has no
	 * image of that name.
	 */
	private IBuilderImage image;

	/**
	 * Constructor that passes on the settings required by a standard
	 * TitleAreaDialog.
	 * @param parent	Parent shell.
	 * @param project	The IProject that owns the System Builder file.
	 * @param imageName	The present selected image from the Builder Tree.
	 */
	public BaseAddDialog(Shell parent, IProject project, String imageName) {
		super(parent);
		this.project = project;
		model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		image = model.getImage(imageName);
	}

	protected abstract String getTitle();
	public abstract String getMessage();
	protected abstract String getItemType();
	protected abstract String getDefaultFileLocation();
	
	protected Image getItemImage() {
		SystemBuilderUIPlugin plugin = SystemBuilderUIPlugin.getDefault();
		return plugin.getImage(getItemType());
	}
	
	protected int getPanelType() {
		return PANEL_TYPE_FILELIST;
	}
	
	protected void createFileListPanel(Composite parent) {
		
		// Create a panel that lists all files found in the
		//  buildfile's search paths (for the specified file type)
		fileListPanel = new FileListPanel(this, parent);
		fileListPanel.setListImage(getItemImage());
		
		// Without an image there are no search paths, so the table stays empty, but the user can
		// still type or browse for a file.
		if (getImage() != null) {
			// Perform a recursive search through the buildfile's search paths
			FileFinder finder = new FileFinder(getImage());
			File[] results = finder.findAllByType(getItemType());
			fileListPanel.setListData(results);
		}
	}
	
	protected void createDirectoryPanel(Composite parent) {
		directoryPanel = new DirectoryPanel(this, parent);
	}
	
	protected void createSymlinkPanel(Composite parent) {
		symlinkPanel = new SymlinkPanel(this, parent, model);
	}
	
	protected void createPropertiesPanel(Composite parent) {
		IBuilderImage[] images = model.getImages();
		String[] imageNames = new String[images.length];
		
		for (int i=0; i<images.length; i++) {
			imageNames[i] = images[i].getName();
		}
		
		imageSelectionPanel = new ImageSelectionPanel(this, parent, imageNames);
		
		// If the project panes passed an image location,
		//  use it.  Otherwise, use the default location and set
		//  the present image name.
		if (imageLocation == null || imageLocation.equals("")) {
			imageSelectionPanel.setImageLocation(getDefaultFileLocation());
		} else {
			imageSelectionPanel.setImageLocation(imageLocation);		
		}
		
		imageSelectionPanel.setImageName(imageName);
	}
	
	/**
	 * Create the area above the OK/Cancel button panels where
	 * the user can enter new information.
	 * @param parent		A handle to the parent Composite object.
	 * @return				A handle to the Composite that was created.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite group = ControlFactory.createTitleAreaDialogContents(parent);
		
		switch(getPanelType()) {
		case PANEL_TYPE_FILELIST:
			createFileListPanel(group);
			break;
		case PANEL_TYPE_DIRECTORY:
			createDirectoryPanel(group);
			break;
		case PANEL_TYPE_SYMLINK:
			createSymlinkPanel(group);
			break;
		// An unknown panel type builds no item panel, so okPressed returns without adding anything
		// or closing.
		default:
			break;
		}
		
		createPropertiesPanel(group);
		
		return group.getParent();
	}
	
	/**
	 * Turn the okay button on or off.
	 * @param enabled	True to enable the OK button.
	 */
	protected void setOkayEnabled(boolean enabled) {
		// The button is null until the button bar exists, so calls made before then do nothing.
		// createContents turns OK off afterwards.
		Button ok = getButton(IDialogConstants.OK_ID);
		if (ok != null) {
			ok.setEnabled(enabled);
		}
	}
	
	/**
	 * Duplicate the public TitleAreaDialog.setErrorMessage method,
	 * this time using it to control when the OK button is turned
	 * on and off.
	 * @param newErrorMessage	The string to display as the error message.
	 */
	public void setErrorMessage(String newErrorMessage) {
		// Kept separately because the panels read it through getErrorMessage to decide whether OK
		// may be enabled. Null means the input is valid.
		errorMessage = newErrorMessage;
		super.setErrorMessage(newErrorMessage);
	}
	
	/**
	 * Get the error message last set on this dialog.
	 * @return				The error message, or null if all is OK.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Create the dialog contents, then set the title and message
	 * and turn the OK button off.
	 * @param parent			Handle to the parent Composite object.
	 * @return					Handle to the Composite actually created.
	 */
	protected Control createContents(Composite parent) {
		Control c = super.createContents(parent);
		// Title and message are set only after super.createContents has built the title area. OK
		// stays off until a panel validates some input.
		setTitle(getTitle());
		setMessage(getMessage());
		setOkayEnabled(false);
		return c;
	}
	
	/**
	 * Ask the user what to do if an item name match is found
	 * in the System Builder model.
	 * @param item	The IBuilderItem we found a conflict with.
	 * @return		True to use the item anyway.
	 */
	private boolean okayConflict(IBuilderItem item) {
		StringBuffer message = new StringBuffer();
		message.append("\"");
		message.append(item.getName());
		message.append("\" is already in the project.  Still add?");
		
		MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
		mb.setText("Possible Conflict");
		mb.setMessage(message.toString());
		switch (mb.open()) {
		case SWT.NO:
			return false;
		case SWT.YES:
		// Any answer other than No, including closing the box, counts as Yes.
		default:
			return true;
		}
	}
	
	/**
	 * Add the chosen files to the System Builder's data model.
	 * @param filenames		The names to add to the model.
	 */
	protected void addToModel(String[] filenames) {
		for (int i=0; i<filenames.length; i++) {
			File file = new File(filenames[i]);
			IBuilderImage image = model.getImage(imageSelectionPanel.getImageName());
			IBuilderItem item = model.createItem(getItemType(), image);
			
			if (item != null) {
				// Only the last path component becomes the item name. For example,
				// "/usr/lib/libc.so" gives "libc.so".
				item.setName(file.getName());
								
				// Use the filesystem and location selected by the user
				if (imageSelectionPanel != null) {
					item.setTargetLocation(imageSelectionPanel.getLocation());
				}
				
				// Save the full pathname of the file if "use search paths"
				//  wasn't selected, and we have a File-list panel
				if (fileListPanel != null && !fileListPanel.useSearchPaths()) {
					// The full path is kept only when the user chose absolute paths. Otherwise the
					// build finds the file through the search paths.
					item.setBuildPath(filenames[i]);
				}
				
				model.addItem(item);
				
				// Add automatically needed shared libraries
				try {
					// A failure while adding shared libraries is ignored, so the item itself stays
					// in the model.
					BuilderItemHelper.addNeededSharedLibraries(project, item);
				} catch (Exception ex) {
				}
			}
		}
	}
	
	/**
	 * Add a new symlink to the System Builder model.
	 * If no image name is selected, create the link
	 * in the first image in the buildfile.
	 */
	protected void addSymlinkToModel() {
		// Information from user interface
		String linkName = symlinkPanel.getLink();
		String linkTo = symlinkPanel.getTarget();
		String imageName = imageSelectionPanel.getImageName();
		String imageLocation = imageSelectionPanel.getLocation();
		
		// Pick the image that will hold the new item
		IBuilderImage image = model.getImage(imageName);
		// An empty image name puts the link in the first image, which assumes the model holds at
		// least one image.
		if (imageName.length() > 0) {
			image = model.getImage(imageName);
		} else {
			IBuilderImage[] list = model.getImages();
			image = list[0];
		}
		
		// Create the new item in the image
		IBuilderItem item = model.createItem("symlink", image);
		
		// Initialize and add the new item to the model
		if (item != null) {
			item.setName(linkName);
			item.setTargetLocation(imageLocation);
			// For a link, the build path holds the link target.
			item.setBuildPath(linkTo);
			model.addItem(item);
		}
	}
	
	/**
	 * When the OK button is pressed, we'll add all user items to the
	 * System Builder model, then call the inherited okPressed routine
	 * to close the dialog.
	 */
	protected void okPressed() {
		String[] filenames;
		
		if (fileListPanel != null) {
			filenames = fileListPanel.getFileNames();
		} else if (directoryPanel != null) {
			filenames = directoryPanel.getFileNames();
		} else if (symlinkPanel != null) {
			filenames = new String[1];
			filenames[0] = symlinkPanel.getLink();
		} else {
			return;
		}
		
		// A name already in the model counts as a conflict only when its target location equals
		// the chosen location, compared as IPath values. At any other location the file is
		// accepted without asking.
		Vector accepted = new Vector(filenames.length);
		for (int i=0; i<filenames.length; i++) {
			File file = new File(filenames[i]);
			IBuilderItem match = model.getItem(file.getName());			
			
			// If the item name matched what is in the System Builder model then
			//  ask the user only if it is at the same location
			if (match == null) {
				accepted.add(filenames[i]);
			} else {
				IPath matchPath = new Path(match.getTargetLocation());
				IPath panelPath = new Path(imageSelectionPanel.getLocation());
				if (!matchPath.equals(panelPath)) {
					accepted.add(filenames[i]);
				} else {
					// Item matched what is in the model
					// User hit Yes to use the item anyway
					if (okayConflict(match)) {
						accepted.add(filenames[i]);
					}
				}
			}
		}
		
		String[] result = (String[]) accepted.toArray(new String[0]);
		
		// If there were no names, or the user declined every conflict, nothing is added and the
		// dialog stays open.
		if (result.length > 0) {
			if (symlinkPanel != null) {
				// The symlink branch reads the panel again and does not use result. The array only
				// decides whether to go ahead.
				addSymlinkToModel();
			} else {
				addToModel(result);
			}
			// Closes the dialog only after the model has been updated.
			super.okPressed();
		}
	}

	/**
	 * Get the name of the default image location.  This is a filesystem
	 * directory pathname.
	 * @return		Default image-file location.
	 */
	public String getImageLocation() {
		return imageLocation;
	}

	/**
	 * Set the default image location, passing it on to the
	 * image selection panel if it already exists.
	 * @param imageLocation	A filesystem directory pathname.
	 */
	public void setImageLocation(String imageLocation) {
		// Stored so createPropertiesPanel can apply it later, and passed straight on if the panel
		// already exists.
		this.imageLocation = imageLocation;
		if (imageSelectionPanel != null) {
			imageSelectionPanel.setImageLocation(imageLocation);
		}
	}

	/**	
	 * Set the default image name, passing it on to the
	 * image selection panel if it already exists.
	 * @param imageName	A string with the image name.
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
		if (imageSelectionPanel != null) {
			imageSelectionPanel.setImageName(imageName);
		}
	}

	/** Get the present System Builder model used to construct this dialog.
	 * @return	Handle to the present buildfile model.
	 */
	protected IBuilderModel getModel() {
		return model;
	}

	/** Get the current image being used to construct this dialog.
	 * @return	Handle to the present IBuilderImage object.
	 */
	protected IBuilderImage getImage() {
		return image;
	}

	/**
	 * Get the handle to the System Builder editor that spawned this dialog.
	 * @return	A SystemBuilderEditor object if one was set, null otherwise.
	 */
	public SystemBuilderEditor getEditor() {
		return editor;
	}

	/**
	 * Set the editor for this dialog.
	 * @param editor	Either a SystemBuilderEditor object or null.
	 */
	public void setEditor(SystemBuilderEditor editor) {
		this.editor = editor;
	}
}
