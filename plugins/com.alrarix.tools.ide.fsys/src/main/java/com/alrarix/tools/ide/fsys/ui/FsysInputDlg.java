/*
 * Adds an optional image from the plugin's image registry to the left of the standard JFace input
 * dialog's message, text field and error area. The constructor only stores the image key.
 * createDialogArea builds a two-column composite, puts the image label in the first column and
 * lets the superclass build its content in the second, so the inherited validation and result
 * handling stay as they are.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class FsysInputDlg extends InputDialog {
	private String imgName;
	
	public FsysInputDlg(Shell shell, String dialogTitle, String dialogMessage, String initialValue, IInputValidator inputValidator, String imgName) {
		super(shell, dialogTitle, dialogMessage, initialValue, inputValidator);
		this.imgName = imgName;
	}
	protected Control createDialogArea(Composite parent) {
		// create image area, showing the image if one is given
		Composite composite = ControlFactory.createComposite(parent, 2);
		((GridLayout)composite.getLayout()).makeColumnsEqualWidth = false;
		CLabel label = new CLabel(composite, SWT.NONE);

		label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.HORIZONTAL_ALIGN_CENTER));
		if (imgName != null) {
			// A new Image is created each time the area is built, so the dispose listener frees it
			// together with the label. When imgName is null, no image is created and the empty
			// label still takes the first column.
			final Image image = FsysPlugin.getDefault().getImageRegistryEx().getImageDescriptor(imgName).createImage();
			label.setImage(image);
			label.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		// The superclass builds its area inside the two-column composite, so it lands in the
		// second column, and FILL_BOTH lets it take the remaining space.
		Control control = super.createDialogArea(composite);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}
}
