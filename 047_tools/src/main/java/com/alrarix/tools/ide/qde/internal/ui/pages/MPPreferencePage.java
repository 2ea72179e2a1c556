/*
 * Edits the workspace-wide default make info, plus the core plugin's build and error-parser
 * preferences, through one tab folder. The constructor builds a QDETabFolderOptionBlock whose tabs
 * bind either to that shared make info or to the core plugin preferences. createContents hands UI
 * creation to the block. Validity checks go through updateContainer, which refreshes the block and
 * copies its state and error message onto the page. performOk has the tabs apply their values
 * before the make info is saved.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.EventObject;

import org.eclipse.cdt.make.ui.dialogs.SettingsBlock;
import org.eclipse.cdt.ui.dialogs.ICOptionContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MPPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, ICOptionContainer {
    
    private QDETabFolderOptionBlock options;
    private IMakeInfo fMakeInfo;    
    private ChangeObservable changeNotifier = new ChangeObservable();
    private int fMinWidth = 100;
    private ScrolledComposite scrolledComposite;  

    public MPPreferencePage() {
        // The options and variant tabs both edit this one default make info, and performOk saves
        // it once after every tab has applied.
        fMakeInfo = QNXProjectNature.getDefaultMakeInfo(); 
       
        // The anonymous subclass supplies the tabs in addTabs; the options and variant tabs get
        // the same changeNotifier, so an edit in either one is reported through a single
        // observable.
        options = new QDETabFolderOptionBlock(this, true) {
           
            protected void addTabs() {
                OptionsBlock optionsBlock = new OptionsBlock(fMakeInfo, true);
                optionsBlock.setChangeNotifier(changeNotifier);
                addTab(optionsBlock);
                VariantBlock variantBlock = new VariantBlock(fMakeInfo, true);
                variantBlock.setChangeNotifier(changeNotifier);
                addTab(variantBlock);                                             
                // Unlike the first two tabs, the build settings and error parser tabs read and
                // write the core plugin preferences instead of the make info.
                SettingsBlock settingsBlk = new SettingsBlock(QdeCorePlugin.getDefault().getPluginPreferences(), "com.alrarix.tools.ide.qde.core.cbuilder");
                settingsBlk.setImageDescriptor(QdeUiPlugin.getDefault().getImageRegistry().getDescriptor("IMAGE_BUILD_C"));
                addTab(settingsBlk);
                addTab(new QdeErrorParserBlock(QdeCorePlugin.getDefault().getPluginPreferences()));                             
            }
        };        
    }

    protected Control createContents(Composite parent) {
        Control control = options.createContents(parent);
        Dialog.applyDialogFont(control);
        control.setLayoutData(new GridData(GridData.FILL_BOTH));
        options.layout();
        return control;
    }
    
    /**
     * This is not a pure query: updateContainer refreshes the tabs, sets or clears the page error
     * message and calls setValid before the result is returned.
     */
    public boolean isValid() {
        updateContainer();
        return options.isValid();
    }

    /**
     * The tabs must apply first so that save writes their edits. A failed save only shows an error
     * dialog; true is still returned, so the page closes anyway.
     */
    public boolean performOk() {
        options.performApply(null);
        try {
            fMakeInfo.save();
        } catch (CoreException e) {
        	MessageDialog.openError(getShell(), Messages.getString("MPPreferencePage.Error_Title"), e.getMessage());
        }
        return true;
    }
    
    protected void performDefaults(){
    	options.performDefaults();
    	super.performDefaults();
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * Any option change from a tab re-runs the full validation in isValid and pushes the result to
     * the page.
     */
    public void stateChanged(EventObject ev) {
        setValid(isValid());
    }

    public void updateContainer() {
        options.update();
        boolean ok = options.isValid();
        if (!ok)
        	setErrorMessage(options.getErrorMessage());
        if(ok) {
        	setErrorMessage(null);
        }        
        setValid(ok);
    }
    
    /**
     * Returning no project tells the tabs that they edit defaults, not a particular project.
     */
    public IProject getProject() {
      return null;
    }
    
    public Preferences getPreferences() {
        return QdeCorePlugin.getDefault().getPluginPreferences();
    }

    
    /**
     * The first time the page is shown, this walks up the parent chain to the nearest
     * ScrolledComposite and gives it a minimum width of fMinWidth (100). The result is cached so
     * the walk happens once; if no such ancestor exists, the walk repeats on every show.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        if (scrolledComposite==null) {
            Control control = getControl();
            while (control!=null) {
                if (control instanceof ScrolledComposite) {
                    scrolledComposite = (ScrolledComposite)control;
                    scrolledComposite.setMinWidth(fMinWidth);
                    scrolledComposite.layout();
                    break;
                }
                control = control.getParent();
            }
        }
    }
}
