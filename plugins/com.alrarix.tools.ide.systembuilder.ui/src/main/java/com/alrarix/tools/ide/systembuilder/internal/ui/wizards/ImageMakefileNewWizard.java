/*
 * Gathers a container, a file name and combination settings across two pages into the arguments of
 * a makefile-creating operation. At finish it runs that operation and opens the file it returns.
 * The first page writes the container and file name straight into the shared arguments through
 * callbacks, while the combination page fills in its part only at finish. The default image name
 * is computed on demand from the selected container's project, which performFinish caches in a
 * field for the duration of the run.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.core.operations.IAdvisableOperation;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.OperationWithProgressAdapter;
import com.alrarix.tools.utils.collect.Block;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * New file wizard for QNX Image Makefiles.
 */
public class ImageMakefileNewWizard extends Wizard implements INewWizard {

	/**
	 * The operation and its arguments live as long as the wizard does; both pages and
	 * performFinish write into the same opArgs.
	 */
	private final CreateImageMakefileOperation op = new CreateImageMakefileOperation();
	private final CreateImageMakefileOperation.Args opArgs = op.createArguments();
	
	private FileNewWizardPage mainPage;
	private ImageMakefileCombinationPage comboPage;
	/**
	 * Set by init and passed to both pages when they are created.
	 */
	private ISelection selection;

	/**
	 * Non-null only while performFinish runs; getProject prefers this value over the main page.
	 */
	private IProject project;

	public ImageMakefileNewWizard() {
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void addPages() {
		mainPage = new FileNewWizardPage(selection, "QNX Image Makefile", "Enter the name and location of the new makefile.");
		mainPage.setSuggestedFileName("Makefile");
		// Accepts only the names Makefile and makefile or the mk extension, then applies the base
		// path checks.
		mainPage.setFilePathValidator(new MakefilePathValidator());
		mainPage.setContainerCallback(new Block<IContainer>() {
										public void apply(IContainer input) {
											opArgs.setContainer(input);
									}});
		mainPage.setFilenameCallback(new Block<String>() {
										public void apply(String input) {
											opArgs.setFilename(input);
									}});
		addPage(mainPage);
		
		comboPage = new ImageMakefileCombinationPage(selection, opArgs);
		addPage(comboPage);
	}
	
	@Override
	public boolean performFinish() {
		// The combination page copies its settings into opArgs only at this point, so this call
		// must come before the operation runs.
		comboPage.fillOperationArgs();
		// Caching the project lets the default-image-name supplier read it during the run instead
		// of querying the main page.
		project = getProject();
		try {
			OperationWithProgressAdapter<IFile> adapter = OperationWithProgressAdapter.adapt((IAdvisableOperation) op,
					(IArguments) opArgs);
			// Runs the operation in a forked thread without cancellation; this call returns only
			// after the operation finishes.
			getContainer().run(true, false, adapter);
			final IFile result = adapter.getResult();
			// Selecting and opening the new file is posted to run later on the UI thread; a
			// failure to open the editor is ignored.
			getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						IWorkbenchPage page = window.getActivePage();
						BasicNewResourceWizard.selectAndReveal(result, window);
						try {
							IDE.openEditor(page, result, true);
						} catch (PartInitException ignore) {}
					}});
			return true;
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
			// The operation's own exception is unwrapped so the user sees its message, and
			// returning false keeps the wizard open.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		} finally {
			// Cleared on every exit, so later getProject calls fall back to the page's current
			// container.
			project = null;
		}
		// Reached only after an interruption, which also leaves the wizard open.
		return false;
	}

	private IProject getProject() {
		IProject result = project;
		if (result == null) {
			IContainer container = mainPage.getContainerResource();
			if (container != null) {
				result = container.getProject();
			}
		}
		return result;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		setWindowTitle("New QNX Image Combination Makefile");
		opArgs.setDefaultImageName(new Supplier<String>() {
										public String get() {
											IProject project = getProject();
											// With no container selected the default name is
											// "image"; otherwise it is the project name with its
											// affixes trimmed.
											return (project != null)? CreateImageMakefileOperation.trimProjectNameAffixes(project.getName()) : "image";
										}
									});
	}
}
