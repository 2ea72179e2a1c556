/*
 * Drives the Dietician analysis of a shared library through a two-page wizard: an intro page, then
 * a page listing the required and removed functions. All pages share the one Dietician built in
 * the constructor. Pressing Next on the intro page runs DieticianBuildRunner, which computes the
 * current diet and then the required diet for the function page to show. Finish runs
 * DieticianApplyRunner, which writes the reduced output under Reductions/<image name> in the
 * project. Errors show a dialog and then close the wizard.
 */
package com.alrarix.tools.ide.builder.internal.ui.dietician;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.dietician.Dietician;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class DieticianWizard extends Wizard
{
  /**
   * Builds the current diet before the required diet. A cancel after either step raises
   * InterruptedException, which getNextPage handles by closing the wizard.
   */
  private class DieticianBuildRunner implements IRunnableWithProgress
  {
    DieticianBuildRunner()
    {
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                                     InterruptedException
    {
      try
      {
        // The total is 100 units, and both dietician calls report against this same monitor.
        monitor.beginTask("", 100);

        dietician.buildCurrentDiet(monitor);

        if (monitor.isCanceled())
          throw new InterruptedException();

        dietician.buildRequiredDiet(monitor);

        if (monitor.isCanceled())
          throw new InterruptedException();
      }
      catch (BuilderException e)
      {
        throw new InvocationTargetException(e);
      }
      catch (IOException e)
      {
        throw new InvocationTargetException(e);
      }
      finally
      {
        // done() runs in the finally block, so the monitor is ended on success, on cancel and on
        // error alike.
        monitor.done();
      }
    }
  }

  /**
   * Creates the output folder and has the dietician write the reduced library into it. Then it
   * refreshes the folder so the workspace sees the new files.
   */
  private class DieticianApplyRunner implements IRunnableWithProgress
  {
    DieticianApplyRunner()
    {
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                                     InterruptedException
    {

      try
      {
        monitor.beginTask("", 100);

        IFolder folder = project.getFolder("Reductions");
        try
        {
          // Passing true for force and true for local creates the folder on disk even if the
          // workspace is out of sync with it.
          if (!folder.exists())
            folder.create(true, true, monitor);

          IFolder output = folder.getFolder(dietician.getImageName());

          if (!output.exists())
            output.create(true, true, monitor);

          IProjectDescription desc = project.getDescription();

          String loc;

          // A non-null description location means the project sits outside the default workspace
          // area, so the path is built from it as location/Reductions/image. Otherwise the
          // workspace root location is joined with the folder's full path, as in
          // root/project/Reductions/image.
          if (desc.getLocation() != null)
            loc = desc.getLocation().append(folder.getName()).append(output.getName()).toString();
          else
            loc = Platform.getLocation().append(output.getFullPath()).toString();

          dietician.applyDiet(loc, monitor);
          // applyDiet writes straight to the file system, so without this refresh the new files
          // stay hidden from the workspace.
          output.refreshLocal(IResource.DEPTH_ONE, monitor);
        }
        catch (CoreException e)
        {
          throw new InvocationTargetException(e);
        }
        finally
        {
          monitor.done();
        }
      }
      catch (IOException e)
      {
        throw new InvocationTargetException(e);
      }
    }
  }

  private IProject project;

  private IBuilderItem shlib;

  private IntroPage intro_page;

  private FunctionListingPage function_page;

  private Dietician dietician;

  public DieticianWizard(IProject project, IBuilderItem shlib)
      throws BuilderException
  {
    this.project = project;
    this.shlib = shlib;
    // The Dietician is created here so that both pages receive the same instance in addPages. A
    // BuilderException aborts construction of the wizard.
    dietician = new Dietician(project, shlib);
  }

  public boolean canFinish()
  {
    // Finish follows only the function page, which marks itself complete the first time it is
    // shown.
    return function_page.isPageComplete();
  }

  /**
   * Returns true in every case, so the wizard closes after a success, an error or a cancel. An
   * error message is shown first.
   */
  public boolean performFinish()
  {
    try
    {
      getContainer().run(true, true, new DieticianApplyRunner());
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getTargetException();

      MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
      mb.setText("Error Running Dietician");
      mb.setMessage(t.getMessage() != null ? t.getMessage() : t.toString());
      mb.open();

      getContainer().getShell().close();
    }
    catch (InterruptedException e)
    {
      getContainer().getShell().close();
    }

    return true;
  }

  public void dispose()
  {
    super.dispose();

    // The Dietician is released after the pages are disposed. The field is then nulled, so the
    // wizard must not be used afterwards.
    dietician.dispose();
    dietician = null;
  }

  public boolean needsPreviousAndNextButtons()
  {
    return true;
  }

  public boolean needsProgressMonitor()
  {
    return true;
  }

  public void addPages()
  {
    intro_page = new IntroPage(dietician, "The Dietician");
    function_page = new FunctionListingPage(dietician, "The Dietician");

    addPage(intro_page);
    addPage(function_page);
  }

  public IWizardPage getNextPage(IWizardPage page)
  {
    // The analysis runs each time Next is pressed on the intro page, before super returns the
    // function page. That page's setVisible then reads fresh diets. A failure or a cancel closes
    // the whole dialog.
    if (page == intro_page)
      try
      {
        getContainer().run(true, true, new DieticianBuildRunner());
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getTargetException();

        MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
        mb.setText("Error Running Dietician");
        mb.setMessage(t.getMessage() != null ? t.getMessage() : t.toString());
        mb.open();

        getContainer().getShell().close();
      }
      catch (InterruptedException e)
      {
        getContainer().getShell().close();
      }

    return super.getNextPage(page);
  }
}
