/*
 * Eclipse new-file wizard for a QNX image build file: a FileNewWizardPage collects the target
 * container and file name, and a BuildFileWizardBlock adds further pages and creates the file.
 * Page navigation asks the block first and falls back to the default page order, with a sentinel
 * page meaning no further page. On finish, the container and name are handed to the block inside a
 * forked, non-cancelable progress operation, and any failure is shown in an error dialog.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.google.common.base.Supplier;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class BuildFileNewWizard extends Wizard implements INewWizard
	{
	private FileNewWizardPage							mainPage;
	private BuildFileWizardBlock						wizardBlock;
	// Not an actual page in this wizard, but used as a marker to control navigation
	private IWizardPage									dummyPage	= new WizardPage("dummy")
																		{
																		@Override
																		public void createControl(
																				Composite parent)
																			{
																			}

																		};

	private ISelection	selection;

	public BuildFileNewWizard()
		{
		setNeedsProgressMonitor(true);
		}

	@Override
	public void addPages()
		{
		mainPage = new FileNewWizardPage(selection, "QNX Image Build File",
			"Enter the name and location of the new build file.");
		mainPage.setSuggestedFileName("new_image.build");
		mainPage.setFilePathValidator(new BuildFilePathValidator());
		addPage(mainPage);
		// The supplier lets the block look up the project whenever it needs it, so it sees the
		// container currently chosen on the main page; the value may be null.
		wizardBlock = new BuildFileWizardBlock(this, new Supplier<IProject>()
			{
			public IProject get()
				{
				return getProject();
				}
			});
		wizardBlock.addPages();
		}

	@Override
	public boolean performFinish()
		{
		// Read here on the UI thread, before the operation runs on a forked thread.
		final IContainer container = mainPage.getContainerResource();
		final String filename = mainPage.getFileName();
		IRunnableWithProgress op = new IRunnableWithProgress()
			{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
				{
				try
					{
					wizardBlock.performFinish(container, filename, monitor);
					}
				catch (CoreException e)
					{
					// Wrapped so the CoreException can leave run(), whose signature allows only
					// InvocationTargetException; it is unwrapped again below.
					throw new InvocationTargetException(e);
					}
				finally
					{
					monitor.done();
					}
				}
			};
		try
			{
			getContainer().run(true, false, op);
			}
		catch (InterruptedException e)
			{
			// Returning false keeps the wizard open.
			return false;
			}
		catch (InvocationTargetException e)
			{
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
			}
		return true;
		}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
		{
		this.selection = selection;
		setWindowTitle("New QNX Image Build File");
		}

	IProject getProject()
		{
		IContainer container = mainPage.getContainerResource();
		// Null when no container is selected yet.
		return container == null ? null : container.getProject();
		}

	@Override
	public IWizardPage getNextPage(IWizardPage page)
		{
		// A null result means the block does not handle this page, so the default page order
		// applies; the dummy page means navigation ends here.
		IWizardPage result = wizardBlock.getNextPage(page, dummyPage);
		if (result == null)
			{
			result = super.getNextPage(page);
			}
		else if (result == dummyPage)
			{
			// Special marker, means there are no more pages
			result = null;
			}
		return result;
		}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page)
		{
		IWizardPage result = wizardBlock.getPreviousPage(page, dummyPage);
		if (result == null)
			{
			result = super.getPreviousPage(page);
			}
		else if (result == dummyPage)
			{
			// Special marker, means there are no more pages
			result = null;
			}
		return result;
		}

	@Override
	public void dispose()
		{
		wizardBlock.dispose();
		super.dispose();
		}
	}
