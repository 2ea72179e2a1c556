package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.alrarix.tools.ide.systembuilder.core.transforms.Transforms;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.provider.ComponentItemProviderAdapterFactory;
import com.alrarix.tools.ide.systembuilder.model.build.BuildModel;
import com.alrarix.tools.ide.systembuilder.model.build.util.ToStringVisitor;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.systembuilder.model.system.SystemModel;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * The wizard block for the <em>New Build File</em> wizard.
 */
class BuildFileWizardBlock {
    /**
     * The host wizard; this block adds its pages to it and decides navigation between them.
     */
    private final Wizard wizard;
    private final Supplier<IProject> projectSupplier;

    private BuildFileImportSourcePage importPage;
    private BuildFileTemplatesPage templatesPage;
    private BuildFileComponentsPage componentsPage;
    private ComponentPropertiesPage propertiesPage;
    private AddComponentsOperation operation;

    /**
     * Initializes me from a host wizard.
     *
     * @param wizard
     *            the host wizard in which I am a wizard block
     */
    public BuildFileWizardBlock(Wizard wizard) {
        // Without a supplier, getProject() returns null.
        this(wizard, Suppliers.<IProject>ofInstance(null));
    }

    /**
     * Initializes me from a host wizard.
     *
     * @param wizard
     *            the host wizard in which I am a wizard block
     * @param projectSupplier
     *            a supplier of the project in which to add the file
     */
    public BuildFileWizardBlock(Wizard wizard, Supplier<IProject> projectSupplier) {
        this.wizard = wizard;
        this.projectSupplier = projectSupplier;
        // performFinish() reports two units of work through the wizard's progress monitor.
        wizard.setNeedsProgressMonitor(true);
    }

    /**
     * Creates my pages and adds them to the host wizard.
     */
    public void addPages() {
        importPage = new BuildFileImportSourcePage();
        wizard.addPage(importPage);

        templatesPage = new BuildFileTemplatesPage(this);
        wizard.addPage(templatesPage);

        // The components and properties pages share one operation, so the properties page edits
        // the same model that openContentStream() later prints. They are reached only with the
        // component wizard enabled, and the components page is incomplete until a component is
        // checked, so otherwise they would keep the wizard from finishing.
        if (UIPreferences.isComponentWizardEnabled()) {
        componentsPage = new BuildFileComponentsPage(getOperation(), false);
        wizard.addPage(componentsPage);

        propertiesPage = new ComponentPropertiesPage(getOperation());
        wizard.addPage(propertiesPage);
        }
    }

    /**
     * Determines which page to show when the user presses the <samp>Next</samp> button.
     * 
     * @param page
     *            the wizard page that is currently showing
     * @param afterBlock
     *            page to show next after leaving my block of pages
     * 
     * @return the next page to show
     */
    IWizardPage getNextPage(IWizardPage page, IWizardPage afterBlock) {
        // Null is returned for pages that this block does not route.
        IWizardPage result = null;

        // Generic goes to the templates page, blank goes to the components page, and anything else
        // leaves the block.
        if (page == importPage) {
            if (importPage.isCreateGeneric()) {
                result = templatesPage;
            } else if (importPage.isCreateBlank()) {
                result = componentsPage;
            } else {
                result = afterBlock; // either custom blocks or import
            }
        } else if (page == templatesPage) {
            // A preference decides whether the component pages follow a chosen template.
            if (UIPreferences.isComponentWizardEnabled()) {
                result = componentsPage;
            } else {
                result = afterBlock; // it's the last page and we're done
            }
        }

        return result;
    }

    /**
     * Determines which page to show when the user presses the <samp>Back</samp> button.
     * 
     * @param page
     *            the wizard page that is currently showing
     * @param afterBlock
     *            page to show next after leaving my block of pages
     * 
     * @return the previous page to show
     */
    IWizardPage getPreviousPage(IWizardPage page, IWizardPage afterBlock) {
        IWizardPage result = null;

        // Back is only routed from the first page after the block. For any other page this returns
        // null.
        if (page == afterBlock) {
            // For a blank file, Back returns to the properties page, the last of the component
            // pages.
            if (importPage.isCreateBlank()) {
                result = propertiesPage;
            } else if (importPage.isCreateGeneric()) {
                result = templatesPage;
            } else { // either custom blocks or import -- dead-end.
                result = importPage;
            }
        }

        return result;
    }

    /**
     * Obtain the add-components operation that may be used to generate the new file.
     * 
     * @return my operation
     */
    AddComponentsOperation getOperation() {
        // Created once and shared by every page and by performFinish().
        if (operation == null) {
            ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
            adapterFactory.addAdapterFactory(new ComponentItemProviderAdapterFactory());

            final EditingDomain domain = new AdapterFactoryEditingDomain(adapterFactory, new BasicCommandStack());
            // An in-memory resource whose root is the system model the pages edit.
            final Resource resource = domain.getResourceSet().createResource(URI.createURI("wizard://components.xmi"));

            final SystemModel model = SystemFactory.eINSTANCE.createSystemModel();
            resource.getContents().add(model);

            // Set the simple, sub-set of IComponentModelDocument type
            IComponentModelDocument document = new IComponentModelDocument() {
                @Override
                public EditingDomain getEditingDomain() {
                    return domain;
                }

                @Override
                public SystemModel getComponentModel() {
                    return model;
                }
            };
            operation = new AddComponentsOperation(document);
        }

        return operation;
    }

    /**
     * Does the work to create the new file.
     * 
     * @param container
     *            in which to create the new file
     * @param fileName
     *            new file name
     * @param monitor
     *            the progress monitor
     * 
     * @return the new file
     * 
     * @throws CoreException
     *             if the file content could not be produced or written
     */
    IFile performFinish(IContainer container, String fileName, IProgressMonitor monitor) throws CoreException {
        monitor.beginTask(new StringBuilder("Creating ").append(fileName).toString(), 2);
        // set up a stream to copy the selected source into
        // a new file resource
        final IFile result = container.getFile(new Path(fileName));
        InputStream stream;
        try {
            stream = openContentStream();
            // An existing file is overwritten with force and keep-history both true.
            if (result.exists()) {
                result.setContents(stream, true, true, monitor);
            } else {
                result.create(stream, true, monitor);
            }
            stream.close();
        } catch (IOException e) {
            throw new CoreException(UIPlugin.error("Could not read the build file content.", e));
        }

        monitor.worked(1);
        monitor.setTaskName("Opening file for editing...");
        // The editor is opened later on the UI thread, because this method may run outside it
        // while the wizard is still showing.
        wizard.getShell().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = window.getActivePage();
                BasicNewResourceWizard.selectAndReveal(result, window);
                try {
                    IDE.openEditor(page, result, true);
                } catch (PartInitException e) {
                    // notify of error, somehow
                }
            }
        });
        monitor.worked(1);

        return result;
    }

    private InputStream openContentStream() throws IOException, CoreException {
        InputStream result;

        // Precedence: BSP import, then copying an existing file, then a template, and finally the
        // components operation.
        if (importPage.isImportFromBSP()) {
            result = importPage.getBSPBuildFile().getContents();
        } else if (importPage.isCopyExisting()) {
            result = new FileInputStream(importPage.getFileToCopy());
        } else if (importPage.isCreateGeneric()) {
            // A null template file means the generic "(no template)" entry was chosen.
            File template = templatesPage.getTemplateFile();
            if (template != null) {
                result = new FileInputStream(template);
            } else {
                // get the template file stream
                result = templatesPage.getGenericTemplate().open();
            }
        } else {
            // run the operation to build the components
            try {
                // The operation runs synchronously here, without progress reporting.
                getOperation().run(new NullProgressMonitor());
            } catch (InvocationTargetException e) {
                throw new CoreException(UIPlugin.error("AddComponentsOperation failed.", e));
            } catch (InterruptedException e) {
                throw new CoreException(UIPlugin.error("AddComponentsOperation interrupted.", e));
            }

            // Only ERROR or worse aborts the finish. Warnings still produce a file.
            if (operation.getDiagnostics().getSeverity() >= Diagnostic.ERROR) {
                throw new CoreException(BasicDiagnostic.toIStatus(operation.getDiagnostics()));
            }

            // print the model to string and get an input stream
            SystemModel systemModel = operation.getDocument().getComponentModel();
            // Converts the component model into a build model, which is then printed as text.
            BuildModel buildModel = Transforms.create(SystemModel.class, BuildModel.class).apply(systemModel);

            String contents = ToStringVisitor.toString(buildModel);
            // getBytes() uses the platform default charset.
            result = new ByteArrayInputStream(contents.getBytes());
        }

        return result;
    }

    /**
     * Asks me for the project into which to add the new file, as given by my
     * project supplier.
     * 
     * @return my parent project
     */
    IProject getProject() {
        return projectSupplier.get();
    }

    /**
     * Obtain the platform that I am creating a build file for.
     * 
     * @return my target platform
     */
    TargetCPU.Variant getPlatform() {
        return importPage.getPlatform();
    }

    /**
     * Queries the source project to copy the build file from, if any.
     * 
     * @return my source project to copy from
     */
    IProject getSourceBSP() {
        return importPage.getSourceBSP();
    }

    /**
     * Queries the BSP build file to copy from.
     * 
     * @return the BSP build file to copy
     */
    IFile getBSPBuildFile() {
        return importPage.getBSPBuildFile();
    }

    /**
     * Queries the build file to copy from.
     * 
     * @return the external build-file to copy
     */
    String getExternalBuildFileToCopy() {
        return importPage.getFileToCopy();
    }

    /**
     * Release my resources.
     */
    public void dispose() {
        // The operation exists only if getOperation() was ever called.
        if (operation != null) {
            operation.dispose();
        }
    }
}
