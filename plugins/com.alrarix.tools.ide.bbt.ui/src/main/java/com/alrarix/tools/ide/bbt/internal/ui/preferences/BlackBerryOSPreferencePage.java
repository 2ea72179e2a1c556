/*
 * Builds the BlackBerry root preference page from two groups of field editors. The first group
 * binds a checkbox to the "cascades.enableDevelopmentSupport" key and adds a link that opens the
 * online documentation. The second group adds plain text and a link that launches the deployment
 * setup wizard. All values are read from and written to the instance-scope store of the debug core
 * plugin that the constructor installs.
 */
package com.alrarix.tools.ide.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;
import com.alrarix.tools.utils.ui.preferences.BooleanTooltipFieldEditor;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.HyperlinkFieldEditor;

import java.net.URL;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class BlackBerryOSPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	/**
	 * Address opened in the external browser when the documentation link in the first group is
	 * clicked.
	 */
	private static final String CS_DEVELOPMENT_SUPPORT_DOC_URL = 
		"https://docs.vendor.example/native/reference/cascades/developmentsupport.html"; //$NON-NLS-1$

	public BlackBerryOSPreferencePage() {
		// FLAT lays out each field editor as a single component instead of fitting the editors
		// into a shared column grid.
		super("BlackBerry", FieldEditorPreferencePage.FLAT);
		// The store uses the debug core plugin's qualifier, so the checkbox value is saved with
		// that plugin's workspace preferences, where code reading that qualifier can find it, and
		// not with the UI plugin's.
		setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.alrarix.tools.ide.bbt.debug.core")); //$NON-NLS-1$
	}

	/**
	 * Does nothing, because the constructor has already set the title, style and preference store.
	 */
	public void init(IWorkbench workbench) {}
	
	@Override
	protected void createFieldEditors() {
		// Keeps a reference to the page, because inside the anonymous GroupFieldEditor classes
		// below "this" refers to the group, not to the page.
		final FieldEditorPreferencePage page = this;
		
		addField(new GroupFieldEditor("", "Cascades Development Support", getFieldEditorParent()) { //$NON-NLS-1$ //$NON-NLS-2$
		    @Override
		    public void createFieldEditors() {
		        Composite parent = getFieldEditorParent();
		        // Boolean editor bound to "cascades.enableDevelopmentSupport" in the debug core
		        // store, with a tooltip added on the next line.
		        BooleanTooltipFieldEditor enableEditor = new BooleanTooltipFieldEditor(
		                "cascades.enableDevelopmentSupport", //$NON-NLS-1$
		                "Send QML files to device on save (needs OS 10.2 or higher)", parent); //$NON-NLS-1$
		        enableEditor.setTooltip("Upload QML files to device on save for use with DevelopmentSupport API."); //$NON-NLS-1$
		        addField(enableEditor, page);
		        HyperlinkFieldEditor docLink = new HyperlinkFieldEditor(
		                "For more information, see the <a>on-line documentation</a>.", parent);             //$NON-NLS-1$
		        // Implements the full SelectionListener interface, so widgetDefaultSelected has to
		        // be present. Only a normal click opens the browser.
		        docLink.addSelectionListener(new SelectionListener() {
                        
                    public void widgetSelected(SelectionEvent e) {
                        try {
                            URL url = new URL(CS_DEVELOPMENT_SUPPORT_DOC_URL);                                   
                            // Uses the workbench browser support, so the page opens in the
                            // external browser configured in Eclipse.
                            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
                        }
                        catch (Exception ex) {
                        }
                    }                            
                    public void widgetDefaultSelected(SelectionEvent e) {}                         
                });
		        
		        addField(docLink, page);
		    }
		});
		
		addField(new GroupFieldEditor("", "Deployment setup", getFieldEditorParent()) {
			
			@Override
			public void createFieldEditors() {
				Composite parent = getFieldEditorParent();
				// Has no link markup and no listener, so it only shows a line of text inside the
				// group.
				HyperlinkFieldEditor configureLabel = new HyperlinkFieldEditor(
						"Configure options for BlackBerry development.", parent); //$NON-NLS-1$
				addField(configureLabel, page);
				HyperlinkFieldEditor runSetupWizard = new HyperlinkFieldEditor(
						"Run the <a>BlackBerry Deployment Setup Wizard</a> to configure your development environment.", parent); //$NON-NLS-1$
				runSetupWizard.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The outer-class qualifier reaches the page's shell from inside two
						// nested anonymous classes, so the wizard is parented to this preference
						// dialog.
						SetupWizardUtil.openSetupWizard(BlackBerryOSPreferencePage.this.getShell(), null, true, true);
					}
				});
				addField(runSetupWizard, page);
			}
		});
	}

}
