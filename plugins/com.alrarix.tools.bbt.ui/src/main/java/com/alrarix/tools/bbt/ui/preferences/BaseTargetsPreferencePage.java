/*
 * Preference page that shows a link to the SDK setup wizard, a targets block and, unless turned
 * off, a debug-token verification block. The workbench configures it through
 * setInitializationData, whose parameters set the two include flags before createContents reads
 * them to build the blocks. Only the verification block is saved or reset by the page itself, and
 * the Defaults and Apply buttons are hidden.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.VerifyDebugTokenOnAppInstallBlock;
import com.alrarix.tools.bbt.internal.ui.targets.BaseTargetsBlock;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;

import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BaseTargetsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IExecutableExtension 
{
    public static final String PREFERENCE_ID = "com.alrarix.flashbuilder.multiplatform.qnx.ui.preferences.QNXTargetPreferencePage"; //$NON-NLS-1$
    public static final String INCLUDE_DEBUG_HOST_IP="includeDebugHostIP"; //$NON-NLS-1$
    public static final String INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE="includeVerifyDebugTokenPreference"; //$NON-NLS-1$
    BaseTargetsBlock block;
    /**
     * Stays null when includeVerifyDebugTokenPreference is false, which is why every use checks
     * that same flag first.
     */
    VerifyDebugTokenOnAppInstallBlock verifyDebugTokenBlock;
    /**
     * These defaults hold when the extension declaration supplies no parameter for them.
     */
    boolean includeDebugHostIP = false;
    boolean includeVerifyDebugTokenPreference = true;

    public BaseTargetsPreferencePage() {
        super();
    }
    public BaseTargetsPreferencePage(String title) {
        super(title);
    }
    public BaseTargetsPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    @Override
    public void init(IWorkbench workbench) {
        // Hides the Restore Defaults and Apply buttons, leaving OK as the way to save.
        noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout());

        Link setupLink = new Link(composite, SWT.NONE);
        setupLink.setText(Messages.BaseTargetsPreferencePage_sdkLink);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        // Fixes the link's preferred width at 300 pixels regardless of its text length.
        gd.widthHint = 300;
        setupLink.setLayoutData(gd);
        setupLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes null for both lookup arguments and opens the setup wizard with whatever
                // SDK descriptor the registry returns.
                IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
                SetupWizardUtil.openSetupWizard(getShell(), sdk, true, true);
            }
        });

        // The debug-host-IP flag must already be set here, since the block receives it only at
        // construction.
        block = new BaseTargetsBlock(IBaseTargetManager.INSTANCE, includeDebugHostIP);
        block.fillComposite(composite);

        if (includeVerifyDebugTokenPreference) {
            verifyDebugTokenBlock = new VerifyDebugTokenOnAppInstallBlock();
            verifyDebugTokenBlock.fillComposite(composite);
        }

        return composite;
    }

    @Override
    protected void performDefaults() {
        super.performDefaults();
        if (includeVerifyDebugTokenPreference) {
            verifyDebugTokenBlock.performDefaults();
        }
    }

    @Override
    public boolean performOk() {
        if (includeVerifyDebugTokenPreference) {
            // Only the verification block is saved here; returning true lets the preference dialog
            // close.
            verifyDebugTokenBlock.performOK();
        }
        return true;
    }

    @SuppressWarnings("unchecked") //$NON-NLS-1$
    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        // data carries the page's extension parameters when given as key/value pairs; any other
        // form is ignored and the defaults stay.
        if (data instanceof Hashtable) {
            Hashtable<String, String> props = (Hashtable<String, String>) data;
            if (props.containsKey(INCLUDE_DEBUG_HOST_IP)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a value
                // such as "yes" turns the option off.
                includeDebugHostIP = Boolean.parseBoolean(props.get(INCLUDE_DEBUG_HOST_IP));
            }
            if (props.containsKey(INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE)) {
                includeVerifyDebugTokenPreference = Boolean.parseBoolean(props.get(INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE));
            }
        }

    }
}
