/*
 * Shows a launch-configuration tab that holds one QDEMATOptionsBlock and moves data collection
 * options between that block and a launch configuration. The constructor creates the block and
 * registers a change listener, and createControl places the block's widgets in a one-column
 * composite. initializeFrom loads options read from the configuration into the block. performApply
 * writes the block's options back through a working copy, and setDefaults writes options from
 * NTOPrefsDataCollectionOptions. The listener marks the tab dirty only after fInitialized is set,
 * so a load is not counted as a user edit.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOPrefsDataCollectionOptions;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.mat.ui.launch.MATOptionsBlock;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Launch tab for the QNX Memory Analysis Tool. 
 */
public class QDEMATLaunchTab extends QDEAbstractToolLaunchTab {

    /**
     * OptionsBlock
     */
    private QDEMATOptionsBlock fQDEMATOptionsBlock;

    /**
     * False until the first initializeFrom that succeeds, and never reset afterwards; while it is
     * false the change listener ignores every notification from the block.
     */
    private boolean fInitialized;

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab#isValid(org.eclipse.debug.core.ILaunchConfiguration)
     */
    @Override
    public boolean isValid(ILaunchConfiguration config) {
        // When the superclass rejects the configuration, the block is not validated and the tab's
        // error message is not changed here.
        if (!super.isValid(config)) {
            return false;
        }
        // validate returns null for valid options and a message otherwise; passing that value to
        // setErrorMessage also clears an old message once the options become valid.
        String msg = fQDEMATOptionsBlock.validate();
        setErrorMessage(msg);
        return msg == null ? true : false;
    }

    /**
     * Listens to changes in the options block.
     */
    private MATOptionsBlock.IDataCollectionOptionsBlockChangeListener fOptionsChangeListener = new MATOptionsBlock.IDataCollectionOptionsBlockChangeListener() {
        @Override
        public void optionsChanged(IDataCollectionOptions options) {
            // Edits that happen before any successful load neither dirty the tab nor refresh the
            // dialog.
            if (!fInitialized) {
                return; // Ignore changes while initializing widgets
            }
            setDirty(true);
            // Makes the dialog re-evaluate its buttons and messages, which calls isValid again.
            updateLaunchConfigurationDialog();
        }
    };

    /**
     * Default Contstuctor.
     */
    public QDEMATLaunchTab() {
        super();
        // Field initializers run before this constructor body, so fOptionsChangeListener is
        // already set when it is registered here; the block exists before createControl needs it.
        fQDEMATOptionsBlock = new QDEMATOptionsBlock();
        fQDEMATOptionsBlock.addChangeListener(fOptionsChangeListener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        // The single column lets the block's area span the full width of the tab.
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fQDEMATOptionsBlock.createControl(comp);

        // Registers the composite as the tab's top-level control, which the launch dialog uses to
        // show the tab.
        setControl(comp);

    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
     */

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // An empty string is used when the configuration has no value under this key; it is
            // handed to the block together with the options.
            String platform =
                    configuration.getAttribute("org.eclipse.cdt.launch.PLATFFORM", ""); //$NON-NLS-1$ //$NON-NLS-2$

            INTODataCollectionOptions origOptions =
                    new NTOLaunchDataCollectionOptions(configuration);

            // If this throws, fInitialized keeps its old value and one of the catch blocks below
            // shows the message instead.
            fQDEMATOptionsBlock.initializeFrom(origOptions, platform);

            // Set only after the block has loaded. If loading fails, the flag keeps its previous
            // value and the exception is shown as the tab's error message until a load succeeds.
            fInitialized = true;
            setErrorMessage(null);
        } catch (CoreException ignored) {
            setErrorMessage(ignored.getMessage());
        } catch (DataCollectionException e) {
            setErrorMessage(e.getMessage());
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        // Copies the block's options into the configuration through a working copy. Failures are
        // printed and shown as the tab's error message.
        INTODataCollectionOptions options;
        try {
            // The cast requires the block to return INTODataCollectionOptions; any other type ends
            // in a ClassCastException, which is not caught here.
            options =
                    (INTODataCollectionOptions) fQDEMATOptionsBlock.getDataCollectionOptions();
            IDataCollectionOptionsWorkingCopy newOptions =
                    new NTOLaunchDataCollectionOptionsWorkingCopy(configuration, options);
            // On success the error message is cleared, so a message left by an earlier failed
            // apply does not linger.
            newOptions.doSave(false);
            setErrorMessage(null);
        } catch (DataCollectionException e1) {
            e1.printStackTrace();
            setErrorMessage(e1.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#setDefaults(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // New configurations get these options, saved through the same working-copy class
        // performApply uses; a DataCollectionException from either step is caught with no message
        // shown.
        NTOPrefsDataCollectionOptions defaultOptions = new NTOPrefsDataCollectionOptions();
        INTODataCollectionOptionsWorkingCopy workingCopy;
        try {
            workingCopy =
                    new NTOLaunchDataCollectionOptionsWorkingCopy(configuration,
                            defaultOptions);
            workingCopy.doSave(false);
        } catch (DataCollectionException e) {
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getName()
     */
    @Override
    public String getName() {
        String name = super.getName();
        // Falls back to a fixed label when the superclass gives no name or an empty one.
        if (name == null || name.length() == 0) {
            name = "Memory Analysis Tooling"; //$NON-NLS-1$
        }
        return name;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.debug.ui.ILaunchConfigurationTab#getImage()
     */
    @Override
    public Image getImage() {
        Image image = super.getImage();
        // The tab icon is loaded through MATUIPlugin by its path only when the superclass supplies
        // none.
        if (image == null) {
            image =
                    MATUIPlugin.getDefault().getImage(
                            "icons/memanalysis_tab.gif"); //$NON-NLS-1$
        }
        return image;
    }

}
