/*
 * Builds a preference page with a link that opens the SDK setup wizard, a targets block and,
 * optionally, a block for the verify-debug-token setting. The framework calls
 * setInitializationData when it creates the page as an extension, so the two flags are settled
 * before createContents reads them to decide what to build. Saving and restoring defaults reach
 * only the debug-token block, and only when that block exists.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;
import com.alrarix.tools.bbt.ui.targets.BaseTargetsBlock;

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

public class BaseTargetsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IExecutableExtension {

    public final static String PREFERENCE_ID = "com.alrarix.flashbuilder.multiplatform.qnx.ui.preferences.QNXTargetPreferencePage"; //$NON-NLS-1$
    
    /**
     * Configuration attribute to indicate whether the debug host IP field should
     * be added.
     */
    public static final String INCLUDE_DEBUG_HOST_IP = "includeDebugHostIP"; //$NON-NLS-1$
    
    /**
     * Configuration attribute to indicate whether the verify debug token preference 
     * button should be added.
     */
    public static final String INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE = "includeVerifyDebugTokenPreference"; //$NON-NLS-1$

    /**
     * Both blocks are created in createContents and stay null until then; verifyDebugTokenBlock
     * also stays null whenever includeVerifyDebugTokenPreference is false.
     */
    BaseTargetsBlock block;
    VerifyDebugTokenOnAppInstallBlock verifyDebugTokenBlock;
    /**
     * These defaults apply when the extension data omits the matching attribute.
     */
    boolean includeDebugHostIP = false;
    boolean includeVerifyDebugTokenPreference = true;
    
    
    public BaseTargetsPreferencePage() {
        
    }
    
    public BaseTargetsPreferencePage(String title) {
        super(title);
    }
    
    public BaseTargetsPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }
    
    public void init(IWorkbench workbench) {
       // JFace honours this only if it is called before the page's controls exist, which is why it
       // sits here rather than in createContents.
       noDefaultAndApplyButton();
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(new GridLayout());
        
        Link setupLink = new Link(composite, SWT.NONE);
        setupLink.setText(Messages.BaseTargetsPreferencePage_sdkLink);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Caps the link's preferred width so a long message does not set the width of the whole
        // page.
        gd.widthHint = 300;
        setupLink.setLayoutData(gd);
        setupLink.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passes null for both lookup arguments and hands whatever SDK the registry
                // returns to the wizard.
                IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
                SetupWizardUtil.openSetupWizard(getShell(),
                                                sdk,
                                                true,// allowAutoSDKChange
                                                true // allowPrereqInstall
                                                );
            }
        });
        
        // The targets block works on the shared manager instance and adds the debug host IP field
        // only when the flag is set.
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

        // The same flag guards every use of verifyDebugTokenBlock, because the block is never
        // created without it.
        if (includeVerifyDebugTokenPreference) {
            verifyDebugTokenBlock.performDefaults();
        }
    }
    
    @Override
    public boolean performOk() {

        // Always returns true, so the page closes; the targets block is not asked to save anything
        // here.
        if (includeVerifyDebugTokenPreference) {
            verifyDebugTokenBlock.performOK();
        }
        
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
        // Extension parameters arrive as a Hashtable; any other data, or none, leaves both
        // defaults unchanged. Boolean.parseBoolean yields true only for "true" in any letter case,
        // so a value of "yes" turns the flag off.
        if (data instanceof Hashtable) {
            Hashtable<String, String> properties = (Hashtable<String, String>)data;
            if (properties.containsKey(INCLUDE_DEBUG_HOST_IP)) {
                includeDebugHostIP = Boolean.parseBoolean(properties.get(INCLUDE_DEBUG_HOST_IP));
            }
            if (properties.containsKey(INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE)) {
                includeVerifyDebugTokenPreference = Boolean.parseBoolean(properties.get(INCLUDE_VERIFY_DEBUG_TOKEN_PREFERENCE));
            }
        }
    }
}
