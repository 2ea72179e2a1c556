/*
 * Edits three make macros through text fields: the install directory, the target name (NAME) and
 * the use file (USEFILE). One install-directory field feeds two handlers: a relative path is
 * stored in INSTALLDIR and an absolute one in INSTALL_DIRECTORY. USEFILE values with no path
 * separator are stored with the $(PROJECT_ROOT)/ prefix and shown without it. Each field is
 * registered as an option provider before initializeValues loads the stored values. performApply
 * saves through doRun.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * General property page block
 */
public class GeneralBlock extends PropertyBlock {
	final public Image iGeneral = QdeUiPlugin.getDefault().getImageRegistryEx().get("IMAGE_GENERAL_C"); //$NON-NLS-1$
    /**
     * The prefix added to bare use-file names and removed again for display; the trailing slash is
     * part of it.
     */
    protected static final String USE_PREFIX = "$(PROJECT_ROOT)/";
    
	private Text txtInstDir;
	private Text txtTargetName;
	private Text txtUseFileName;

	/**
	 * Constructor
	 * @param propertyPage
	 * @param mkInfo
	 */
	public GeneralBlock(MPPropertyPage propertyPage, IMakeInfo mkInfo) {
		super(Messages.getString("GeneralBlock.Label"), propertyPage, mkInfo); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#getImage()
	 */
	public Image getImage() {
		return iGeneral;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);

		ControlFactory.createWrappedLabel(composite, Messages.getString("GeneralBlock.InstallDir"), SWT.DEFAULT, SWT.DEFAULT); //$NON-NLS-1$
		txtInstDir = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
        // relative install paths go to INSTALLDIR, absolute ones to INSTALL_DIRECTORY
        registeredOptionProvider(new OptionSimpleTextHanler(txtInstDir, "INSTALLDIR", null, 0) { //$NON-NLS-1$
            // Both handlers share txtInstDir, and each clears its own macro when the text belongs
            // to the other one. For example, "bin" sets INSTALLDIR=bin and clears
            // INSTALL_DIRECTORY, while "/opt/app" does the reverse.
            public void doAction() {
                String text = ((Text)getControl()).getText();
                IPath path = new Path(text);
                if (!path.isAbsolute())
                    setValue(text, true);
                else
                    setValue(null, true);
            }
            // Refreshes the shared field only when this macro holds a relative value, so this
            // handler does not overwrite text that belongs to INSTALL_DIRECTORY.
            public void updateControl() {
                String text = toString();
                IPath path = new Path(text);
                if (!path.isAbsolute())
                    super.updateControl();
            }

        });
        registeredOptionProvider(new OptionSimpleTextHanler(txtInstDir, "INSTALL_DIRECTORY", null, 0) { //$NON-NLS-1$
            public void doAction() {
                String text = ((Text)getControl()).getText();
                IPath path = new Path(text);
                if (path.isAbsolute())
                    setValue(text, true);
                else
                    setValue(null, true);
            }
            // Refreshes the shared field only when this macro holds an absolute value, mirroring
            // the INSTALLDIR handler.
            public void updateControl() {
                String text = toString();
                IPath path = new Path(text);
                if (path.isAbsolute())
                    super.updateControl();
            }

        });

		ControlFactory.insertSpace(composite, 1, 5);

		ControlFactory.createWrappedLabel(composite, Messages.getString("GeneralBlock.TargetName"), SWT.DEFAULT, SWT.DEFAULT); //$NON-NLS-1$
		txtTargetName = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
        registeredOptionProvider(new OptionSimpleTextHanler(txtTargetName, "NAME", null, 0)); //$NON-NLS-1$

		ControlFactory.insertSpace(composite, 1, 10);

		ControlFactory.createWrappedLabel(composite, Messages.getString("GeneralBlock.UseFile"), SWT.DEFAULT, SWT.DEFAULT); //$NON-NLS-1$
		txtUseFileName = ControlFactory.createTextField(composite, SWT.SINGLE | SWT.BORDER);
        registeredOptionProvider(new OptionSimpleTextHanler(txtUseFileName, "USEFILE", null, 0) { //$NON-NLS-1$
            // A non-empty name with no slash or backslash gets the prefix: "app.use" is stored as
            // "$(PROJECT_ROOT)/app.use", while "dir/app.use", null and "" pass through unchanged.
            public void setValue(Object value, boolean setDirty) {
                String sValue = (String)value;
                if ((sValue != null) && (sValue.length() > 0)
                    && (sValue.indexOf('\\') < 0) && (sValue.indexOf('/') < 0))
                    sValue = USE_PREFIX + sValue;
                super.setValue(sValue, setDirty);
            }
            
            // Strips the prefix so the field shows "app.use" again; this undoes the setValue step
            // so the value survives a round trip.
            public String toString() {
                String value = super.toString();
                if (value.startsWith(USE_PREFIX))
                    value = value.substring(USE_PREFIX.length());
                return value;
            }
        });

		// Runs after every provider is registered so that each field gets its stored value;
		// setControl comes last.
		initializeValues();
		setControl(composite);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#isValid()
	 */
	public boolean isValid() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.ui.pages.PropertyBlock#performApply(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void performApply(IProgressMonitor monitor) {
		doRun(monitor);
	}

	public void performDefaults() {
	}
}
