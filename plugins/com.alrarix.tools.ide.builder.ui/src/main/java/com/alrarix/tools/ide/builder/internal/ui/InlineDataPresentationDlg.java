/*
 * Dialog that edits the inline text content of a FileItem within a project's builder model. The
 * constructor loads the project's model and records the absolute path of every item. For an item
 * without a model, treated as a new file, the dialog adds a location field. That field is filled
 * from setTargetPath and checked against the recorded paths on each edit. setErrorMessage enables
 * OK only when there is no error. okPressed writes the text as inline data, clears the build path
 * and, for a new item, splits the location into directory and name. For a new item, setTargetPath
 * must be called before opening, because createDialogArea copies that value into the field.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.items.FileItem;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InlineDataPresentationDlg extends TitleAreaDialog {

	FileItem item;
	IBuilderModel model;
	/**
	 * Snapshot taken at construction; items added to the model later are not checked against.
	 */
	IPath[] itemLocations;
	Text editArea;
	Text targetPath;
	/**
	 * Initial location for a new item; okPressed overwrites it with the field's text, and
	 * getTargetPath returns it.
	 */
	String sTargetPath;
	
	/**
	 * Creates the dialog for editing the inline data of the given item.
	 * @param parentShell org.eclipse.swt.widgets.Shell
	 */
	public InlineDataPresentationDlg(IProject project, FileItem indexItem,Shell parentShell) {
		super(parentShell);
		// A null item fails this assertion, so every later method can use item directly.
		Assert.isNotNull( indexItem );		
		item = indexItem;
		//	collect the locations of the existing items
		model = BuilderCorePlugin.getDefault().getBuilderModel( project, true);
		IBuilderItem[] items = model.getItems();
		itemLocations = new IPath[items.length];
		for( int iIndex = 0; iIndex < items.length; iIndex++ ) {
			// Absolute paths are wrapped as IPath so validateTargetPath can compare them segment
			// by segment.
			itemLocations[iIndex] = new Path( items[iIndex].getAbsolutePath() );
		}					
	}
	
	/**
	 * Creates the contents of this dialog.
	 * Creates the inline data text area
	 * and, for a new item, the location field.
	 *
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// get a parent composite using a convenience method
		Composite composite = ControlFactory.createTitleAreaDialogContents(parent);
		ControlFactory.createBoldLabel(composite, "Edit inline data.",350, SWT.DEFAULT, SWT.WRAP | SWT.LEFT);
		ControlFactory.insertSpace(composite,1,10);
		editArea = ControlFactory.createTextField(composite,SWT.LEFT | SWT.BORDER | SWT.MULTI);		
		((GridData)editArea.getLayoutData()).heightHint = 200;
		if( item != null ) {
			String inlineData = item.getInlineData();
			// An item without inline data opens with an empty text area.
			if(inlineData==null) inlineData="";
			editArea.setText(inlineData);			
		}
		
		// An item with no model is being added, so the location field is shown. For an existing
		// item, only the banner message changes, depending on whether it already has inline data.
		if( item.getModel()==null){			
			setMessage("Add new Inline file to image");
			ControlFactory.createBoldLabel(composite,"Location Within Image ({directory}/{name}):");
			targetPath = ControlFactory.createTextField(composite);
			targetPath.setText(sTargetPath);
			// The listener is added after the initial setText, so the first check comes from
			// createContents, not from this listener.
			targetPath.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent evt) {
					validateTargetPath();				
				}
			});
		}else{
			if(item.hasInlineData()){				
				setMessage("Change content of Inline file to image");	
			}else{
				setMessage("Convert to Inline file.");	
			}
		}
		return composite.getParent();

	}
	
	public void setTargetPath(String path){
		sTargetPath = path;
	}
	
	public String getTargetPath(){
		return sTargetPath;
	}
	
	/**
	 * An empty path is rejected. A path that is a segment-wise prefix of any existing item is also
	 * rejected: "/bin" fails if "/bin/sh" exists, and so does "/bin/sh" itself. Any other path
	 * clears the error, which enables OK.
	 */
	private void validateTargetPath() {
		String s = targetPath.getText();
		IPath path = new Path( s );
		if(path.isEmpty()){
			setErrorMessage( "Location within image cannot be empty." );
			return;
		}
		for( int iIndex = 0; iIndex < itemLocations.length; iIndex++ ){
			if(path.isPrefixOf(itemLocations[iIndex])){
				setErrorMessage( "Location within image is already used in the image file system." );
				return;	
			}
		}
		setErrorMessage( null );		
	}
		
	/**
	 * This method sets the BuilderItem Values
	 */
	@Override
	protected void okPressed() {

		String text = editArea.getText();			
		item.setInlineData(text);
		// The build path is set to an empty string whenever inline data is saved.
		item.setBuildPath("");
		if( targetPath != null ){
			sTargetPath = targetPath.getText();
			IPath path = new Path( sTargetPath );
			// For a new item, "/etc/conf/app.cfg" gives the target location "/etc/conf" and the
			// name "app.cfg". A single segment such as "app.cfg" gives the location "" and the
			// name "app.cfg".
			item.setTargetLocation( path.removeLastSegments(1).toString() );
			item.setName( path.lastSegment() );
		}
		
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell) {	
		// The title uses the item's name as it stands when the shell is configured.
		newShell.setText("Edit inline data for file " + item.getName());
		super.configureShell(newShell);
	}
	
	@Override
	public void create() {
		// The title and image are set after super.create, once the title area exists.
		super.create();
		// Set the title and image
		setTitle( "QNX System Builder" );
		setTitleImage( SystemBuilderUIPlugin.getDefault().getImage( "system_builder" ) );
	}
	
	@Override
	public void setErrorMessage( String newErrorMessage ) {
		// disable the OK button if the error message is other than null
		Button btn = this.getButton(IDialogConstants.OK_ID);
		// The OK button does not exist until the button bar is created, so earlier calls only set
		// the message.
		if( null != btn ) {
			btn.setEnabled( null == newErrorMessage );
		}
		super.setErrorMessage(newErrorMessage);
	}
	
	@Override
	protected Control createContents( Composite parent ) {
		// Validation runs after super.createContents, when the OK button exists, so a prefilled
		// location that is empty or already taken disables OK from the start.
		Control control = super.createContents( parent );
		if( targetPath != null ) {
			validateTargetPath();
		}
		return control;
	}
	
}
