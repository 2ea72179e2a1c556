/*
 * Shows a modal dialog for editing a SystemProfilerProperties object through a UI class named by
 * an extension element. run opens PropertiesDialog on a temporary shell. The dialog clones the
 * properties and lets the extension's controls edit only the clone. On OK it hands the original
 * object to the extension's okPressed so the changes reach it. Cancel leaves the original
 * untouched because only the clone was edited.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * PropertiesUIAction 
 */
public class PropertiesUIAction extends Action
{
	
	/**
	 * 
	 * PropertiesDialog 
	 */
	private static class PropertiesDialog extends Dialog 
	{

		protected Object BackupData[];
		/** properties */
		protected SystemProfilerProperties properties;
		/**
		 * Working copy given to the extension's controls; it is made in the constructor so edits
		 * before OK never reach properties.
		 */
		protected SystemProfilerProperties propertiesClone;
		/** UI extension element */
		protected IConfigurationElement UIElement;
		/** SystemProfilerPropertiesUI */
		protected SystemProfilerPropertiesUI propertiesUI;

		final PropertiesUIAction owner;
		protected PropertiesDialog(PropertiesUIAction owner,Shell parentShell, IConfigurationElement UIElement,SystemProfilerProperties properties) {
			super(parentShell);
			this.owner = owner;
			this.propertiesUI = null;
			this.properties = properties;
			this.propertiesClone = (SystemProfilerProperties)properties.clone();
			this.UIElement = UIElement;
		}
		
		/**
		 * configureShell 
		 * 
		 * @param shell
		 */
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(properties.getAttribute("name"));
		}
		
		protected Control createDialogArea(Composite parent)
		{
			Composite container = new Composite(parent,SWT.BORDER);
			// create, the specified UI extension
			try
			{
			    // The extension element's class attribute names the UI implementation. If creation
			    // fails, the stack trace is printed, propertiesUI stays null and an empty bordered
			    // container is returned, so OK later closes without applying anything.
			    propertiesUI = (SystemProfilerPropertiesUI) UIElement
			            .createExecutableExtension("class");
			    propertiesUI.createControls(container, propertiesClone, 0);
			}
			catch (CoreException e)
			{
			    e.printStackTrace();
			}
			return container;
		}

		/**
		 * cancelPressed 
		 */
		protected void cancelPressed() {
			super.cancelPressed();
		}
		
		/**
		 * okPressed 
		 */
		protected void okPressed() {
			if (propertiesUI != null) {
				// The original object, not the clone, is passed, so the extension must copy
				// whatever it collected into the caller's properties.
				propertiesUI.okPressed(properties);
			}
			super.okPressed();
		}
		

	}
	
    protected IConfigurationElement UIElement;
    protected SystemProfilerProperties  properties;

	public PropertiesUIAction(String name, IConfigurationElement  UIElement,SystemProfilerProperties  properties) {
		super(name);
		this.UIElement = UIElement;
		this.properties = properties;
	}

	/**
	 * run
	 */
	 public void run()
    {
        // With null properties nothing is shown. A JFace Dialog blocks in open, so the throwaway
        // parent shell is disposed in finally only after the dialog closes, or if opening throws.
        if (properties != null)
        {
        	Shell shell = new Shell();
        	try {
        		new PropertiesDialog(this,shell, UIElement, properties).open();
        	} finally {
        		shell.dispose();
        	}
        }
    }
}
