/*
 * Builds the general property section for a target file system resource: createContents lays out a
 * two-column grid of caption and value labels under an icon and name field, and initContents then
 * fills them from the resource's name, target, path and a fresh stat. initContents writes into the
 * controls that createContents makes, so createContents must run first. isValid and performApply
 * both read the name text field, the first to reject a name the parent folder already holds and
 * the second to pass it to rename. showSize decides whether the size row exists at all.
 */
package com.alrarix.tools.ide.fsys.properties;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Shows name, target, location, size, times and owner IDs of a target file system resource; apply
 * renames it.
 */
public class FsysFileResourcePropertyAdapter
	extends FsysResourcePropertyAdapter {

	protected static final String TEXT_PROP_TARGET_NAME =
		"FsysWFileResource.prop_target_name";
	protected static final String TEXT_PROP_LOCATION =
		"FsysWFileResource.prop_location";
	protected static final String TEXT_PROP_SIZE =
		"FsysWFileResource.prop_size";
	protected static final String TEXT_PROP_LAST_MOD =
		"FsysWFileResource.prop_last_mod";
	protected static final String TEXT_PROP_LAST_ACC =
		"FsysWFileResource.prop_last_acc";
	protected static final String TEXT_PROP_OWNER =
		"FsysWFileResource.prop_owner";
	protected static final String TEXT_PROP_GROUP =
		"FsysWFileResource.prop_group";

	protected static final String TEXT_ERR_TITLE = "FsysWFileResource.err_title";
	protected static final String TEXT_ERR_RENAME = "FsysWFileResource.err_rename";

	// SWT Controls
	protected Label lblTargetName,
		lblLocationPath,
		lblFileSize,
		lblModifiedDate,
		lblAccessDate,
		lblOwnerID,
		lblGroupID;

	/**
	 * The resource whose properties are shown; initContents, isValid and performApply all read it.
	 */
	protected IFsysResource resource;
	/**
	 * Defaults to true, so the size row is built unless showSize(false) is called first.
	 */
	private boolean bShowSize = true;
	/**
	 * The name as read by initContents; isValid compares the text field against it to let an
	 * unchanged name pass.
	 */
	String fileName;
	/**
	 * Filled on first use and shared by all instances.
	 */
	static Class viewAdapterClass;
	
	/**
	 * The superclass sets up its part before this grid is added to the same parent.
	 */
	public Control createContents(Composite parent, FsysResourceProperties page) {
		super.createContents(parent, page);
		Composite cmpPropertyArea =
			ControlFactory.createComposite(parent, 2);
		((GridLayout)cmpPropertyArea.getLayout()).makeColumnsEqualWidth = false; 
		// The icon stays blank until initContents sets an image from the view adapter.
		imageArea = new CLabel(cmpPropertyArea, SWT.NONE);
		imageArea.setLayoutData(new GridData());
		// textarea
		txtName = ControlFactory.createTextField(cmpPropertyArea);
		// Refreshes the page's Apply button whenever the name text changes.
		txtName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getPage().updateApplyButton();
			}
		});
		// The field starts read-only, so the name text changes only if something else makes it
		// editable.
		txtName.setEditable(false);
		// horiz. line
		ControlFactory.createSeparator(cmpPropertyArea, 2);
		Label lblTarget =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_TARGET_NAME));
		((GridData)lblTarget.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblTargetName = ControlFactory.createLabel(cmpPropertyArea, "");
		Label lblLocation = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_LOCATION));
		((GridData)lblLocation.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblLocationPath = ControlFactory.createLabel(cmpPropertyArea, "");
		// bShowSize must be set through showSize before this runs; otherwise lblFileSize stays
		// null while initContents checks the same flag.
		if (bShowSize) {
			Label lblSize = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_SIZE));
			((GridData)lblSize.getLayoutData()).grabExcessHorizontalSpace = false;
			
			lblFileSize = ControlFactory.createLabel(cmpPropertyArea, "");
		}
		
		Label lblLastModified = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_LAST_MOD));
		((GridData)lblLastModified.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblModifiedDate = ControlFactory.createLabel(cmpPropertyArea, "");
		Label lblLastAccess = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_LAST_ACC));

		((GridData)lblLastAccess.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblAccessDate = ControlFactory.createLabel(cmpPropertyArea, "");
		// horiz. line
		ControlFactory.createSeparator(cmpPropertyArea, 2);
		Label lblOwner = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_OWNER));
		((GridData)lblOwner.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblOwnerID = ControlFactory.createLabel(cmpPropertyArea, "");
		Label lblGroup = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(TEXT_PROP_GROUP));
		((GridData)lblGroup.getLayoutData()).grabExcessHorizontalSpace = false;
		
		lblGroupID = ControlFactory.createLabel(cmpPropertyArea, "");
		
		return cmpPropertyArea;
	}

	public void initContents() {
		// This local shadows the field and casts it to IAdaptable, so a resource that is not
		// IAdaptable fails here with a ClassCastException.
		IAdaptable resource = (IAdaptable) this.resource;
		// The adapter class is cached in the static field the first time through; each later call
		// reuses it.
		IFsysViewAdapter resAdapter = (IFsysViewAdapter)resource.getAdapter(
		viewAdapterClass != null
			? viewAdapterClass
			: (viewAdapterClass = IFsysViewAdapter.class));
		// The image is made at size 16 and disposed together with imageArea, so each initContents
		// call owns its own image.
		final Image image = resAdapter.getImageDescriptorEx(this.resource, 16).createImage();
		imageArea.setImage(image);
		imageArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});

		// Recorded before any rename so isValid can tell an untouched name from a new one.
		fileName = this.resource.getName();
		txtName.setText(fileName);

		lblTargetName.setText(this.resource.getTarget().getName());

		IPath path = this.resource.getFullPath();
		// Shows the parent path, e.g. /tmp/a.txt becomes /tmp.
		lblLocationPath.setText(path.removeLastSegments(1).toString());
		
		TargetStat stat = null;
		try {
			stat = this.resource.getStatInfo(true);
		} catch (IOException e) {
			// On stat failure the size, date and ID labels stay empty.
			return;
		}

		// Same flag as in createContents, so lblFileSize is only written when it was created.
		if (bShowSize)
			lblFileSize.setText(
				NumberFormat.getInstance().format(stat.size));

		// stat.mtime and stat.atime are passed to Date, which reads them as milliseconds since the
		// epoch.
		lblModifiedDate.setText(
			DateFormat
				.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
				.format(new Date(stat.mtime)));
		lblAccessDate.setText(
			DateFormat
				.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
				.format(new Date(stat.atime)));
		// Owner and group appear as the raw numeric IDs from stat, not as names.
		lblOwnerID.setText(Integer.toString(stat.uid));
		lblGroupID.setText(Integer.toString(stat.gid));
	}
	
	/**
	 * Invalid only when the name changed to one the parent already holds, or when the lookup
	 * fails. The parent must be an FsysFolderResource.
	 */
	public boolean isValid() {
		FsysFolderResource parent = (FsysFolderResource)resource.getParent();
		String newName = txtName.getText();
		try {
			// The unchanged name is accepted even though the parent holds it, since that member is
			// this resource. Example: with fileName "a.txt", text "b.txt" and a parent that
			// already holds "b.txt", this returns false.
			if (!fileName.equals(newName) && parent.getMember(newName) != null)
				return false;
		} catch (IOException e1) {
			// A failed lookup in the parent counts as invalid, so a name that cannot be checked is
			// not accepted.
			return false;
		}
		return true;
	}

	/**
	 * rename is called with the current text even if it equals fileName.
	 */
	public void performApply() {
		String newName = txtName.getText();
		try {
			// A failed rename shows the error dialog and leaves fileName and the text field as
			// they were.
			resource.rename(newName);
		} catch (IOException e) {
			ErrorDialog.openError(getPage().getShell(), Messages.getString(TEXT_ERR_TITLE), Messages.getString(TEXT_ERR_RENAME), new Status(IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null));
		}
	}
	
	/**
	 * Has effect only before createContents builds the size row.
	 */
	protected void showSize(boolean bShow) {
		// Calling this after createContents has no effect on the layout, and setting it to true
		// there would make initContents write to a null label.
		bShowSize = bShow;
	}
}
