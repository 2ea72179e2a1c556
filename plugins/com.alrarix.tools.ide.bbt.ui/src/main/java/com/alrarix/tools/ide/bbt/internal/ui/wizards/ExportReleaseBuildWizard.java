/*
 * Exports a release build of a project. init takes the project from a resource in the selection,
 * and addPages adds a general page and a packaging page that share one
 * ExportReleaseBuildDescriptor. performFinish connects to the bar descriptor document and lets the
 * packaging page finish. If the document is open, it saves it and reloads it into the model before
 * running ExportReleaseBuildOperation in the wizard container. Each failure becomes an IStatus,
 * which is logged and shown unless it is a cancel. The document provider is disconnected and
 * released on every path.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.BBTXMLDocumentProvider;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.IBBTXMLDocument;
import com.alrarix.tools.ide.bbt.core.packaging.ExportReleaseBuildDescriptor;
import com.alrarix.tools.ide.bbt.core.packaging.ExportReleaseBuildOperation;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.collect.Iterators2;
import com.alrarix.tools.utils.ui.core.StatusUtil;
import com.alrarix.tools.utils.ui.jface.DialogSettingsAdapter;
import com.alrarix.tools.utils.ui.jface.OperationAdapter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.part.FileEditorInput;

public class ExportReleaseBuildWizard extends Wizard implements IExportWizard {

    private final ExportReleaseBuildDescriptor	model		= new ExportReleaseBuildDescriptor();
    private ExportReleaseGeneralPage			generalPage;
    private ExportReleasePackagingPage			packagingPage;

    public ExportReleaseBuildWizard() {
        // Set in the constructor, before any page exists, so the pages can read and store settings
        // through the model.
        model.setSettingsFactory(new DialogSettingsAdapter.Factory());
    }

    @Override
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        // Looks for an IResource in the selection; when there is none, the model keeps no project.
        IResource selectedResource = Iterators2.any(selection.iterator(), IResource.class);
        if (selectedResource != null) {
            model.setProject(selectedResource.getProject());
        }

        // Needed for getContainer().run in performFinish to show progress and a cancel button.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages() {
        super.addPages();
        // The supplier looks up the container each time get is called instead of capturing it now.
        generalPage = new ExportReleaseGeneralPage(model, new Supplier<IWizardContainer>() {

            @Override
            public IWizardContainer get() {
                return getContainer();
            }
        });
        addPage(generalPage);
        packagingPage = new ExportReleasePackagingPage(model);
        addPage(packagingPage);
    }

    @Override
    public boolean performFinish() {
        // before packaging, save the bar descriptor file if it is open

        IStatus status = Status.OK_STATUS;
        BBTXMLDocumentProvider docProvider = BBTXMLDocumentProvider.getInstance();
        // The same token object must be used for connect, getBBTXMLDocument, saveDocument and
        // disconnect.
        Object token = new FileEditorInput(model.getBlackBerryTabletXML().getFile());
        try {
            try {
                // ensure resource is available
                docProvider.connect(token);
            } catch (CoreException e) {
                // A connect failure is recorded but the packaging page still runs; if that also
                // fails, its status replaces this one.
                status = e.getStatus();
            }

            // skip the export if the packaging page could not complete
            try {
                packagingPage.performFinish();
            } catch (CoreException e) {
                status = e.getStatus();
            }

            if (status.isOK()) {
                // A null document means the provider has no document for the token, and the
                // operation's second argument is then true.
                IBBTXMLDocument doc = docProvider.getBBTXMLDocument(token);
                ExportReleaseBuildOperation op = new ExportReleaseBuildOperation(model, doc == null);
                try {
                    if (doc != null) {
                        // pre-packaging save of the bar descriptor document
                        docProvider.saveDocument(new NullProgressMonitor(), token, doc.getDocument(), true);
                        // Reloaded after the save so the model sees the saved content and not the
                        // old file.
                        model.reloadBlackBerryTabletXML();
                    }

                    // run the export operation and wait until it's done
                    getContainer().run(true, true, new OperationAdapter(op));
                } catch (InvocationTargetException e) {
                    // The CoreException's own status is kept so the dialog shows the real cause
                    // instead of a generic message.
                    if (e.getCause() instanceof CoreException) {
                        status = ((CoreException) e.getCause()).getStatus();
                    } else {
                        status = BBTUIPlugin.status(IStatus.ERROR, "Export failed.", e);
                    }
                } catch (InterruptedException e) {
                    // A cancel status is neither logged nor shown in a dialog.
                    status = Status.CANCEL_STATUS;
                } catch (Exception e) {
                    status = BBTUIPlugin.status(IStatus.ERROR, "Export failed.", e);
                }
            }

            // output a dialog to notify of operation outcome
            if (!status.isOK() && status.getSeverity() != IStatus.CANCEL) {
                BBTUIPlugin.log(status);
                StatusUtil.blockingDialog(getWindowTitle(), status);
            }
        } finally {
            // Disconnect comes before release, and both run even if an unchecked exception
            // escapes.
            docProvider.disconnect(token);
            docProvider.release();
        }
        // IStatus severities are OK 0, INFO 1, WARNING 2, ERROR 4 and CANCEL 8. A warning
        // therefore closes the wizard, while an error or a cancel returns false and leaves it
        // open.
        return status.getSeverity() < IStatus.ERROR ? true : false;
    }
}
