/*
 * Edits the name and referenced projects of one build configuration passed in by the caller. Edits
 * in the name field and notifications from ProjectsToBuildBlock both trigger
 * changeButtonsEnableStatus. It shows either the block's error or a duplicate-name error in a
 * label beside the buttons, and enables OK only when there is no error. Values are written into
 * the passed configuration only when OK is pressed, so Cancel leaves it as it was.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog box to edit container project configuration
 */
public class ConfigurationDialog extends Dialog implements Observer
{

	
	private ContainerProjectBuildConfiguration config;
	private ProjectsToBuildBlock fProjectReferenceBlock;
	private Text fName;
	private CLabel messageLabel;
	/**
	 * The name at open time; it lets nameIsValid accept an unchanged name even though the manager
	 * already holds a configuration with it.
	 */
	private String fOriginalName;

	
	public ConfigurationDialog(Shell shell, ContainerProjectBuildConfiguration config) 
	{
		super(shell);
		this.config = config;
		fOriginalName = config.getConfigurationName();
	}
	
	protected Control createDialogArea(Composite parent) 
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		Composite nameArea = ControlFactory.createCompositeEx(composite, 2, false, GridData.FILL_HORIZONTAL);
		Label title = ControlFactory.createLabel(nameArea, Messages.getString("ConfigurationDialog.lblName"));  //$NON-NLS-1$
		((GridData)title.getLayoutData()).grabExcessHorizontalSpace = false;
		fName = ControlFactory.createTextField(nameArea);
		fName.setText(config.getConfigurationName());
		fName.addModifyListener(
			new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					changeButtonsEnableStatus();
				}
			}
			);
		fProjectReferenceBlock = new ProjectsToBuildBlock();
		// The dialog observes the block so that changes to the project selection re-run validation
		// through update.
		fProjectReferenceBlock.addObserver(this);
		fProjectReferenceBlock.createControl(
			composite,
			convertWidthInCharsToPixels(100),
			convertHeightInCharsToPixels(30)
		);
		fProjectReferenceBlock.initialize(config);
		return composite;
	}
	
	
	protected void okPressed() 
	{
		// The configuration is changed only here, before the dialog closes and while the widgets
		// still exist.
		config.setFConfigurationName(fName.getText());
		config.setReferencedProjects(fProjectReferenceBlock.getSelectedProjects());
		super.okPressed();
	} 
	
	public void update(Observable o, Object arg) 
	{
		changeButtonsEnableStatus();
	}
	
	private void changeButtonsEnableStatus()
	{
		// The OK button is null until createButtonBar has run, and that check also keeps
		// messageLabel, created just before the buttons, from being used while still null.
		Button btnOK = getButton( IDialogConstants.OK_ID );
		if ( btnOK != null )
		{
			// A block error takes precedence; the name is checked only when the block reports
			// none.
			String errorMessage = fProjectReferenceBlock.getErrorMessage();
			if ( errorMessage == null )
			{
				if ( !nameIsValid() )
				{
					errorMessage=Messages.getString("ConfigurationDialog.errDuplicate");  //$NON-NLS-1$
				}
			}
			setErrorMessage( errorMessage );
			btnOK.setEnabled( errorMessage == null );					
		}
	}
	
	/**
	 * An unchanged name is valid. A changed name is valid only if the manager has no configuration
	 * of that name in the project, and a lookup exception counts as invalid.
	 */
	private boolean nameIsValid()
	{
		String name = fName.getText(); 
		if ( !fOriginalName.equals(name) )
		{
			try
			{
				if ( ContainerProjectManager.getInstance().getConfiguration(config.getProject(), name) == null )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
	protected void configureShell( Shell newShell )
	{
		super.configureShell( newShell );
		newShell.setText(Messages.getString("ConfigurationDialog.title"));  //$NON-NLS-1$
	}
	
	private void setErrorMessage(String errorMessage)
	{
		if ( errorMessage == null )
		{
			messageLabel.setText(""); //$NON-NLS-1$
			messageLabel.setImage(null);
		}
		else
		{
			messageLabel.setText(errorMessage);
			messageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
		}
	}
	/**
	 * Builds a two-column bottom row with the message label on the left and the standard buttons
	 * on the right. The label must exist before changeButtonsEnableStatus sets the initial state.
	 */
	protected Control createButtonBar( Composite parent )
	{
		Composite bottomArea = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_BOTH);

		messageLabel = new CLabel(bottomArea, SWT.LEFT);
		GridData gd = new GridData( GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER );
		messageLabel.setLayoutData(gd);

		super.createButtonBar(bottomArea);
		changeButtonsEnableStatus();
		return bottomArea;
	}
}
