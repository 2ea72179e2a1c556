/*
 * Extends MATOptionsBlock with a target-settings section, built by overriding createAdvancedArea
 * and refreshed by overriding updateAdvancedUI. Values flow from the widgets into the options when
 * the AdvancedMatSettingsComposite calls updatePage, which writes into the options working copy
 * and then notifies the block's listeners. They flow from the options back into the widgets
 * through updateTargetSettingsUI. fInitialized blocks these writes while initializeFrom is
 * loading. validate checks the control-thread and error-action rule before the composite's own
 * checks.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.ui.launch.MATOptionsBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class QDEMATOptionsBlock extends MATOptionsBlock {

    /**
     * true after intialize from.
     */
    private boolean fInitialized;

    /**
     *  Dialog to present and collect advanced options.
     */
    private AdvancedMatSettingsComposite targetOptions;

    @Override
    protected void createAdvancedArea(Composite body) {
        createTargetSettingArea(body);
    }

    @Override
    protected void updateAdvancedUI() {
        updateTargetSettingsUI();
    }

    /*
    * Creates the target settings section
    *
    * @param body the parent composite for this
    */
    protected void createTargetSettingArea(Composite body) {
        ExpandableComposite exComposite = createStyleSection(body,
                QDEMessages.getString("AdvancedOptionsDialog.targetSettingsGroup.label"), 3); //$NON-NLS-1$

        // The anonymous subclass sends every updatePage call from the composite back into this
        // block, so widget changes reach the options.
        targetOptions = new AdvancedMatSettingsComposite(exComposite, SWT.NONE) {
            @Override
            protected void updatePage() {
                QDEMATOptionsBlock.this.updateTargetSettingsOptions();
            }
        };

        targetOptions.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL));
        // Makes the settings composite the content that the expandable section shows and hides.
        exComposite.setClient(targetOptions);
    }

    protected void updateTargetSettingsUI() {
        // TargetSettings group
        INTODataCollectionOptions newOptions = (INTODataCollectionOptions) getDataCollectionOptions();
        targetOptions.updateTargetSettingsUI(newOptions);
    }

    /*
    * Updates the target settings options with the user selected choices.
    */
    protected void updateTargetSettingsOptions() {

        // Skips writes triggered while initializeFrom fills the widgets, so a load neither changes
        // the options nor notifies listeners.
        if (!fInitialized) {
            return;
        }
        // The cast requires the current options to be a working copy; read-only options end in a
        // ClassCastException.
        INTODataCollectionOptionsWorkingCopy newOptions = (INTODataCollectionOptionsWorkingCopy) getDataCollectionOptions();
        targetOptions.updateTargetSettingsOptions(newOptions);

        notifyOptionsChanged();
    }

    /*
     *  (non-Javadoc)
     * @see com.alrarix.tools.ide.mat.ui.launch.MATOptionsBlock#initializeFrom(com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions, java.lang.String)
     */
    @Override
    public void initializeFrom(IDataCollectionOptions options, String platform)
            throws DataCollectionException {
        fInitialized = false;
        // If the superclass load throws, fInitialized stays false, and widget changes are ignored
        // until a later load succeeds.
        super.initializeFrom(options, platform);
        // The root-access flag is passed on only after the superclass has loaded, so the composite
        // gets the value that holds after the load.
        targetOptions.setRootAccessPossible(isRootAccessPossible);
        fInitialized = true;
    }

    public String validate() {
        String msg = null;
        // Example: with the control thread enabled and ACTION_START_DEBUGGER selected, the
        // dead-lock message is returned and targetOptions.validate is not called.
        if (targetOptions.isControlThreadEnabled()) {
            int errorAction = getSelectedErrorAction();
            if (errorAction == IDataCollectionConstants.ACTION_START_DEBUGGER) {
                msg = "Running control thread while debugging can cause system dead-lock, please de-select 'Create control thread'";
                return msg;
            }
        }
        msg = targetOptions.validate();
        return msg;
    }
}
