/*
 * Supplies coverage-model content to a structured viewer and keeps that viewer in step with model
 * changes. The provider registers as a change listener on the shared coverage model the first time
 * it gets a viewer. dispose unregisters it and clears the viewer field. Every UI update is posted
 * with asyncExec and rechecks that field, so work queued before disposal does nothing.
 * Data-mismatch events open an error dialog whose checkbox writes the preference that decides
 * whether such dialogs appear again.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import com.alrarix.tools.ide.coverage.core.CoverageChangeEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.DataMismatchEvent;
import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;
import com.alrarix.tools.ide.coverage.core.ICoverageDataMismatchListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.internal.ui.CoveragePreferencePage;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class SessionContentProvider extends BaseWorkbenchContentProvider implements ICoverageChangeListener, ICoverageDataMismatchListener
{
    /**
     * Set by inputChanged and cleared by dispose; null means no viewer is attached, and each
     * queued runnable checks it before touching the viewer.
     */
    StructuredViewer viewer;

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Registers only while no viewer is held, so repeated input changes call
        // addCoverageChangeListener once; after dispose, the next input change registers again.
        if(this.viewer==null) {
            CoverageCorePlugin.getDefault().getCoverageModel().addCoverageChangeListener(this);
        }
        
        this.viewer = (StructuredViewer)viewer;
    }

    public void dispose() {
        viewer = null;
        CoverageCorePlugin.getDefault().getCoverageModel().removeCoverageChangeListener(this);
    }

    /**
     * Projects report children only when getChildren returns a non-empty array. Files report true
     * whenever getChildren succeeds, even with no entries. Any other parent except a function
     * reports true, and a CoreException means no children.
     */
    public boolean hasChildren(Object parent) {
        if(parent instanceof ICoverageProject) {
            try {
                ICoverageElement[] children = ((ICoverageProject)parent).getChildren();
                return children.length==0?false:true;
            }
            catch (CoreException e) {
                return false;
            }
        }
        else if(parent instanceof ICoverageFile) {
            try {
                ((ICoverageFile)parent).getChildren();
                return true;
            }
            catch(CoreException e) {
                return false;
            }
        }
        else if(parent instanceof ICoverageParent && !(parent instanceof ICoverageFunction)){
            return true;
        }
        return false;
    }

    /**
     * Ignores events whose source is not the model, and all events while no viewer is attached.
     */
    public void coverageChanged(final CoverageChangeEvent event) {
        if(event.getSource() instanceof ICoverageModel) {
            if(viewer!=null) {

                // event types: 2 = session updated, 1 = session added, 0 = session removed
                if(event.getType()==2) {
                    // An updated session refreshes just that session's subtree, for tree and
                    // non-tree viewers alike.
                    viewer.getControl().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if(viewer==null) return;
                            viewer.refresh(event.getSession());
                        }
                    });
                }
                else if(viewer instanceof AbstractTreeViewer) {
                    if(event.getType()==1) {
                        viewer.getControl().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if(viewer==null) return;
                                ((AbstractTreeViewer)viewer).add(CoverageCorePlugin.getDefault().getCoverageModel(),event.getSession());
                            }
                        });
                    }
                    else if(event.getType()==0){
                        viewer.getControl().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if(viewer==null) return;
                                ((AbstractTreeViewer)viewer).remove(event.getSession());
                            }
                        });
                    }
                }
                else {
                    viewer.getControl().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if(viewer==null) return;
                            viewer.refresh();
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Standard error dialog with an extra checkbox and label; the checkbox state is read only when
     * OK is pressed.
     */
    private class ErrorDialogWithPreferences extends ErrorDialog{
        Button checkbox;
        
        public ErrorDialogWithPreferences(Shell parentShell,
                String dialogTitle, String message, IStatus status,
                int displayMask) {
            super(parentShell, dialogTitle, message, status, displayMask);
        }
        
        protected Control createDialogArea (Composite parent) {
            Control control = super.createDialogArea(parent);
                        
            // The checkbox and its label are created in parent after the default dialog area, so
            // they follow the message and details controls.
            checkbox = new Button(parent, SWT.CHECK);
            GridData gridData = new GridData();
            gridData.horizontalAlignment = GridData.END;
            checkbox.setLayoutData(gridData);
            
            Text t = new Text(parent, 29);
            t.setText("Ignore this error in the future.");
            gridData = new GridData();
            gridData.horizontalAlignment = GridData.BEGINNING; 
            t.setLayoutData(gridData);
            
            return control;
        }
        
        /**
         * A checked box stores false, so the preference read in mismatchOccurred turns the dialog
         * off; closing the dialog without OK leaves the preference unchanged.
         */
        protected void okPressed() {
            boolean checked = checkbox.getSelection();
            CoveragePreferencePage.setShowMismatchErrorDialog(!checked);
            super.okPressed();
        }
    }
    
    /**
     * Posts to the default display so the dialog is built on the UI thread whatever thread reports
     * the event; nothing is shown once the provider is disposed or while the preference is off.
     */
    public void mismatchOccurred(DataMismatchEvent event) {
        Display.getDefault().asyncExec(new Runnable(){
            public void run() {
                if(viewer==null) return;
                boolean showErrorDialog = CoveragePreferencePage.showMismatchErrorDialog();
                
                if(showErrorDialog) {
                    ErrorDialogWithPreferences ed = new ErrorDialogWithPreferences(
                            viewer.getControl().getShell(),
                            "Code Coverage Error",
                            "Error generating code coverage due to an invalid code coverage note file for the corresponding collected data file.\n " +
                            "\nPlease clean the project of old note files (*.gcno) and rebuild to create valid note files.",
                            new Status(IStatus.ERROR,
                                    CoverageUIPlugin.getUniqueIdentifier(),
                                    "See Details.",
                                    new Exception("The code coverage data file (*.gcda) collected does not match the notes file (*.gcno) used to resolve "+
                                    "function and line information.  When a project is built with code coverage, a code coverage note file is created for "+
                                    "each source file.  After the project is run, the note files are used to resolve function and line coverage information "+
                                    "for each source from the code coverage data files. ")), -1);
                    ed.open(); 
                }
            }
        });
    }
}
