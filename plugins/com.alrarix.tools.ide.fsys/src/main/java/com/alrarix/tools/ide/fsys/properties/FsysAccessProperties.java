/*
 * Shows and edits a filesystem resource's Unix-style permission bits: a 3x3 grid of checkboxes
 * (user, group and other by read, write, and execute or search) plus set-user-ID and set-group-ID
 * boxes. createContents builds the grid and then calls initContents, which reads the resource's
 * stat mode and ticks the boxes. performOk rebuilds a mode from the boxes and calls changeMode
 * only when the low twelve bits differ. The mode field carries the value read at init into
 * performOk, and both methods walk the grid in the same reverse order, so each box maps to the
 * same bit.
 */
package com.alrarix.tools.ide.fsys.properties;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class FsysAccessProperties extends FsysResourceProperties {
	/**
	 * These are keys looked up through Messages.getString, not display text.
	 */
	private static final String TEXT_PROP_TITLE = "FsysAccessProperties.prop_title";;
	private static final String TEXT_PROP_READ = "FsysAccessProperties.prop_read";
	private static final String TEXT_PROP_WRITE = "FsysAccessProperties.prop_write";
	private static final String TEXT_PROP_EXEC = "FsysAccessProperties.prop_exec";
	private static final String TEXT_PROP_SEARCH = "FsysAccessProperties.prop_search";
	private static final String TEXT_PROP_USER = "FsysAccessProperties.prop_user";
	private static final String TEXT_PROP_GROUP = "FsysAccessProperties.prop_group";
	private static final String TEXT_PROP_OTHER = "FsysAccessProperties.prop_other";
	private static final String TEXT_PROP_ACCMODE = "FsysAccessProperties.prop_accmode";
	private static final String TEXT_PROP_SETUSR = "FsysAccessProperties.prop_setusr";
	private static final String TEXT_PROP_SETGRP = "FsysAccessProperties.prop_setgrp";

	protected static final String TEXT_ERR_TITLE = "FsysWFileResource.err_title";
	protected static final String TEXT_ERR_CHMOD = "FsysAccessProperties.err_chmod";

	// SWT Controls
	private Button[][] chkButtons = new Button[3][3];
	private Button chkSetUsrID, chkSetGrpID;
	/**
	 * Ends up holding the third (exec) header, because each header assignment overwrites it, so
	 * initContents can retitle that column.
	 */
	private Label lblHeader;

	private IFsysResource resource;
	/**
	 * Holds the mode from the last stat, or the mode applied by performOk, and stays 0 if the stat
	 * failed.
	 */
	private int mode;
	
	/**
	 * Builds a five-column grid with an icon, a label and three checkboxes per row, then fills it
	 * from the resource; no adapter is looked up here.
	 */
	protected Control createContents(Composite parent) {
		resource = (IFsysResource)getElement();

		Composite cmpPropertyArea =
			ControlFactory.createComposite(parent, 5);
		((GridLayout)cmpPropertyArea.getLayout()).horizontalSpacing = 2; 
		Label lblTitle =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_TITLE));
		((GridData)lblTitle.getLayoutData()).horizontalSpan = 5; 
		ControlFactory.createSeparator(cmpPropertyArea, 5);
		// Pads the first two columns so the three headers sit above the checkbox columns.
		ControlFactory.insertSpace(cmpPropertyArea, 2, -1);
		
		GridData gd;
		lblHeader =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_READ));
		gd = (GridData)lblHeader.getLayoutData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;
		
		lblHeader =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_WRITE));
		gd = (GridData)lblHeader.getLayoutData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;

		lblHeader =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_EXEC));
		gd = (GridData)lblHeader.getLayoutData();
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalAlignment = GridData.CENTER;

		// Row 0 is user, 1 is group and 2 is other; within a row, column 0 is read, 1 is write and
		// 2 is execute.
		createButtonsRow(cmpPropertyArea, "IMAGE_LARGE_USER", TEXT_PROP_USER, chkButtons[0]);
		createButtonsRow(cmpPropertyArea, "IMAGE_LARGE_GROUP", TEXT_PROP_GROUP, chkButtons[1]);
		createButtonsRow(cmpPropertyArea, "IMAGE_LARGE_OTHER", TEXT_PROP_OTHER, chkButtons[2]);

		ControlFactory.insertSpace(cmpPropertyArea, 5, 15);

		lblTitle =
			ControlFactory.createLabel(
				cmpPropertyArea,
				Messages.getString(TEXT_PROP_ACCMODE));
		((GridData)lblTitle.getLayoutData()).horizontalSpan = 5; 
		ControlFactory.createSeparator(cmpPropertyArea, 5);
		ControlFactory.insertSpace(cmpPropertyArea, 5, -1);

		chkSetUsrID = ControlFactory.createCheckBoxEx(cmpPropertyArea, Messages.getString(TEXT_PROP_SETUSR), SWT.RIGHT);
		((GridData)chkSetUsrID.getLayoutData()).horizontalSpan = 2;
		ControlFactory.insertSpace(cmpPropertyArea, 1, -1);

		chkSetGrpID = ControlFactory.createCheckBoxEx(cmpPropertyArea, Messages.getString(TEXT_PROP_SETGRP), SWT.RIGHT);
		((GridData)chkSetGrpID.getLayoutData()).horizontalSpan = 2;

		initContents();
		return cmpPropertyArea;
		
	}

	/**
	 * Walks from other-execute back to user-read, so the mask runs 1, 2, 4 up to 0x100; e.g. user
	 * rwx with group and other r-x gives 0x1ED, and set-group-ID then adds 0x400.
	 */
	public boolean performOk() {
		// The sticky bit (0x200) has no checkbox, so it is carried over from the current mode.
		int newMode = mode & 0x200;
		int mask = 1;
		for (int i = 2; i >= 0; i--) {
			for (int j = 2; j >= 0; j--) {
				if (chkButtons[i][j].getSelection())
					newMode |= mask;
				mask <<=1;
			}
		}
		if (chkSetGrpID.getSelection())
			newMode |= 0x400;
		if (chkSetUsrID.getSelection())
			newMode |= 0x800;
		// Comparing only the low twelve bits ignores any higher bits in the stat mode, so an
		// untouched grid makes no changeMode call.
		if (newMode != (mode & 0xFFF)) {
			mode = newMode;
			try {
				resource.changeMode(newMode);
			} catch (IOException e) {
				// A failed change is only reported; mode already holds the new value and the page
				// still completes through super.performOk.
				ErrorDialog.openError(getShell(), Messages.getString(TEXT_ERR_TITLE), Messages.getString(TEXT_ERR_CHMOD), new Status(IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null));
			}
		}
		return super.performOk();
	}
	
	/**
	 * Always valid, and this also keeps the base class from asking its adapter, which this page
	 * never sets.
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Adds one row: an icon, the row label and three centred checkboxes, stored into the given
	 * array in read, write, execute order.
	 */
	private void createButtonsRow(Composite cmpPropertyArea, String imageName, String labelTextId, Button[] controls) {
		CLabel imageArea = new CLabel(cmpPropertyArea, SWT.NONE);

		imageArea.setLayoutData(new GridData());
		// createImage allocates a new image, so the dispose listener frees it together with its
		// label.
		final Image image = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor(imageName).createImage();
		imageArea.setImage(image);
		imageArea.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		
		Label lbl = ControlFactory.createLabel(cmpPropertyArea, Messages.getString(labelTextId));
		((GridData)lbl.getLayoutData()).grabExcessHorizontalSpace = false;

		for (int i = 0; i < 3; i++) {
			controls[i] =
				ControlFactory.createCheckBox(cmpPropertyArea,"");
			GridData gd = (GridData)controls[i].getLayoutData();
			gd.grabExcessHorizontalSpace = false;
			gd.horizontalAlignment = GridData.CENTER;
		}

	}

	/**
	 * Runs only after every checkbox exists, since both the error path and the normal path touch
	 * them.
	 */
	private void initContents() {
		TargetStat stat = null;
		
		// Resources other than FsysFileResource get a search header in the third column.
		lblHeader.setText(resource instanceof FsysFileResource ? Messages.getString(TEXT_PROP_EXEC) : Messages.getString(TEXT_PROP_SEARCH));
		try {
			stat = resource.getStatInfo(true);
		} catch (IOException e) {
			// If stat fails, the error is shown and every box stays clear and disabled, so OK
			// changes nothing.
			ErrorDialog.openError(getShell(), Messages.getString(TEXT_ERR_TITLE), e.getMessage(), new Status(IStatus.ERROR, "com.alrarix.tools.ide.fsys", 0, e.getMessage(), null));
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					chkButtons[i][j].setEnabled(false);
			chkSetUsrID.setEnabled(false);
			chkSetGrpID.setEnabled(false);
			return;
		}
		mode = stat.mode;
		// Uses the same reverse walk as performOk, so bit 0x1 ticks other-execute and 0x100 ticks
		// user-read.
		int mask = 1;
		for (int i = 2; i >= 0; i--) {
			for (int j = 2; j >= 0; j--) {
				chkButtons[i][j].setSelection((mode & mask) != 0);
				mask <<=1;
			}
		}
		chkSetUsrID.setSelection((0x800 & mode )!= 0);
		chkSetGrpID.setSelection((0x400 & mode )!= 0);
	}
}
