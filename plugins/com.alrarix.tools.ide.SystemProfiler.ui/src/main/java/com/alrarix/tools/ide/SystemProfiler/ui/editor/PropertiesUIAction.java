/*
 * Opens a modal dialog in which an extension-supplied UI edits a set of profiler properties. The
 * UI works on a clone and receives the original properties only when OK is pressed, so cancelling
 * leaves them untouched. The UI class is created from the configuration element's class attribute.
 * The dialog title comes from that element or from the properties.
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

public class PropertiesUIAction extends Action
{

    protected IConfigurationElement UIElement;

    protected SystemProfilerProperties properties;

    public PropertiesUIAction(String propertiesName,
            IConfigurationElement element, SystemProfilerProperties properties)
    {
        super(propertiesName);
        UIElement = element;
        this.properties = properties;
    }

    public void run()
    {
        // With no properties, the action does nothing.
        if (properties != null)
        {
            // A fresh shell parents the dialog. open blocks until the dialog closes, and the
            // finally disposes the shell even when creating or opening the dialog throws.
            Shell shell = new Shell();
            try
            {
                PropertiesDialog dialog = new PropertiesDialog(shell,
                        UIElement, properties);
                dialog.open();
            }
            finally
            {
                shell.dispose();
            }
        }
    }

    private class PropertiesDialog extends Dialog
    {
        protected SystemProfilerProperties lProperties;

        protected IConfigurationElement lUIElement;

        protected Object[] BackupData;

        protected SystemProfilerPropertiesUI propertiesUI = null;

        protected SystemProfilerProperties propertiesClone;

        protected PropertiesDialog(Shell parentShell,
                IConfigurationElement element, SystemProfilerProperties properties)
        {
            super(parentShell);
            lProperties = properties;
            // The controls edit this copy; the original is handed to the UI only in okPressed.
            propertiesClone = (SystemProfilerProperties) properties.clone();
            lUIElement = element;
        }

        protected void configureShell(Shell shell)
        {
            super.configureShell(shell);
            String windowName = null;
            // Title order is the element's name attribute as is, else the properties' name with a
            // prefix. For example, a name of "Cache" gives "Properties: Cache". If neither name
            // exists, the title is left unset.
            if (lUIElement != null)
            {
                windowName = lUIElement.getAttribute("name");
            }
            if ((windowName == null) && (lProperties != null))
            {
                try
                {
                    windowName = lProperties.getAttribute("name");
                }
                catch (Exception e)
                {
                    // A failing attribute lookup is treated like a missing name.
                    windowName = null;
                }
                if (windowName != null)
                {
                    windowName = "Properties: " + windowName;
                }
            }
            if (windowName != null)
            {
                shell.setText(windowName);
            }
        }

        protected Control createDialogArea(Composite parent)
        {
            Composite composite = new Composite(parent, SWT.BORDER);
            // If the UI class cannot be created, the area stays empty and propertiesUI stays null,
            // so OK just closes the dialog.
            try
            {
                propertiesUI = (SystemProfilerPropertiesUI) lUIElement
                        .createExecutableExtension("class");
                propertiesUI.createControls(composite, propertiesClone, 0);

            }
            catch (CoreException e)
            {
                e.printStackTrace();
            }
            return composite;
        }

        protected void cancelPressed()
        {
            super.cancelPressed();
        }

        protected void okPressed()
        {
            if (propertiesUI != null)
            {
                propertiesUI.okPressed(lProperties);
            }
            super.okPressed();
        }

    }

}
