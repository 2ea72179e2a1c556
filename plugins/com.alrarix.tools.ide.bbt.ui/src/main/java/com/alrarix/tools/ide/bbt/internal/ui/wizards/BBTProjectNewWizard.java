/*
 * New-project wizard with three pages: a stock name-and-location page extended by
 * NewProjectGeneralPageHelper, a basics page and a configurations page, all sharing one
 * NewProjectDescriptor. The constructor backs that descriptor with a persistent dialog-settings
 * section. The workbench then calls setInitializationData, which may switch the language to C++,
 * and init, which records the workbench, the selection and the active page. addPages builds the
 * main page from that state. performFinish hands the main page and the recorded page to the helper
 * and succeeds only when a project comes back.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.ui.jface.DialogSettingsAdapter;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BBTProjectNewWizard extends Wizard implements INewWizard,
		IExecutableExtension {
	private IWorkbench workbench;
	private IWorkbenchPage page;

	private IStructuredSelection selection;
    private IConfigurationElement configElement;
    private NewProjectGeneralPageHelper helper;

	private WizardNewProjectCreationPage mainPage;
    private ProjectBasicsWizardPage basicsPage;
    private ConfigurationsWizardPage configsPage;
    
	private final NewProjectDescriptor model;
	
	public BBTProjectNewWizard() {
        // Dialog settings must be set before the model is built, because the model reads them
        // through getDialogSettings.
        setDialogSettings(createSettings());
	    model = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new DialogSettingsAdapter(getDialogSettings()));
	    model.setIgnoreReadmes(true);
        setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.alrarix.tools.ide.bbt.ui", "$nl$/icons/full/wizban/newbbtproj.png"));
	}

    private IDialogSettings createSettings() {
        // Reuses a section keyed by this class's name and creates it on first use, so values saved
        // in one wizard run are found again in later runs.
        IDialogSettings result = BBTUIPlugin.getDefault().getDialogSettings().getSection(BBTProjectNewWizard.class.getName());
        if (result == null) {
            result = BBTUIPlugin.getDefault().getDialogSettings().addNewSection(BBTProjectNewWizard.class.getName());
        }
        
        return result;
    }

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		// The active page is kept for performFinish, which passes it to the helper when creating
		// the project.
		this.page = workbench.getActiveWorkbenchWindow().getActivePage();
		this.selection = selection;
		setWindowTitle("New BlackBerry C/C++ Project");
		setNeedsProgressMonitor(true);
	}

	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
	    // Stored for createMainPage, which passes it to the helper, so it needs to be set before
	    // addPages runs.
	    configElement = config;
	    String id = configElement.getAttribute("id");
	    // Only extension ids ending in "CCWizard" select C++, e.g. "x.y.CCWizard"; a null or other
	    // id leaves the model's language unchanged.
	    if (id != null && id.endsWith("CCWizard")) {
	        model.setLanguage(Language.CPP);
	    }
	}

	public IStructuredSelection getSelection() {
		return selection;
	}

	public IWorkbench getWorkbench() {
		return workbench;
	}

	public IProject getProject() {
		return model.getProject();
	}

	@Override
	public void addPages() {
		// The order of addPage calls fixes the order in which the pages appear.
		mainPage = createMainPage();
		addPage(mainPage);
		
		basicsPage = createBasicsPage(model, getContainer());
		addPage(basicsPage);
		configsPage = createConfigurationsPage(model, getContainer());
		addPage(configsPage);
	}
	
	/**
	 * Protected factory, so a subclass can supply its own basics page around the same model.
	 */
	protected ProjectBasicsWizardPage createBasicsPage(NewProjectDescriptor model, IWizardContainer wizardContainer) {
	    return new ProjectBasicsWizardPage(model, wizardContainer);
	}
	
	protected ConfigurationsWizardPage createConfigurationsPage(NewProjectDescriptor model, IWizardContainer wizardContainer) {
        return new ConfigurationsWizardPage(model);
    }

	protected WizardNewProjectCreationPage createMainPage() {
        // The helper is created here and reused by performFinish, so finishing depends on addPages
        // having built this page.
        helper = new NewProjectGeneralPageHelper(model, getSelection());
        helper.setWizardConfigurationElement(configElement);
	    WizardNewProjectCreationPage page = new WizardNewProjectCreationPage("main") {
	        @Override
	        public void createControl(Composite parent) {
	            super.createControl(parent);
	            helper.extendControl(this);
	        }
	        
	        @Override
	        protected boolean validatePage() {
	            // The stock checks run first; the helper is consulted only when they pass, so the
	            // stock page's message wins on its own failures.
	            if (super.validatePage() && helper.validatePage(this)) {
	                return true;
	            }
	            return false;
	        }
	    };
		page.setTitle("BlackBerry C/C++ Project");
		page.setDescription("Create a new C/C++ project targeting BlackBerry on the simulator and device.");
		
        return page;
	}

	@Override
	public boolean performFinish() {
	    // Returning false keeps the wizard open when the helper produces no project.
	    if (helper.createProject(mainPage, this.page) != null) {
            return true;
        } else {
            return false;
        }
	}
}
