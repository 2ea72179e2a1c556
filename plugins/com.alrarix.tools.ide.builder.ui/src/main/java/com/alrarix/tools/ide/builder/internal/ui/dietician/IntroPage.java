/*
 * Shows an intro page that explains the Dietician and names the shared library and the archive it
 * will work on. Both names are read from the shared Dietician when the control is created. The
 * page always reports itself incomplete, yet still allows Next, so the user must move on to the
 * function page before finishing.
 */
package com.alrarix.tools.ide.builder.internal.ui.dietician;

import com.alrarix.tools.ide.builder.core.dietician.Dietician;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class IntroPage extends WizardPage
{
  private Dietician dietician;

  private static final String message = "The Dietician will analyize the system you are building and provide\n"
                                        + "options for shrinking the size of shared library to reduce the size\n"
                                        + "of the images you need to store in flash or on disk.";

  protected IntroPage(Dietician dietician, String pageName)
  {
    super(pageName);

    this.dietician = dietician;
  }

  protected IntroPage(Dietician dietician, String pageName, String title, ImageDescriptor titleImage)
  {
    super(pageName, title, titleImage);

    this.dietician = dietician;
  }

  public void createControl(Composite parent)
  {
    Composite c = new Composite(parent, SWT.NONE);
    c.setLayout(new GridLayout());
    c.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label l = new Label(c, SWT.CENTER);
    l.setText(message + "\n\n");

    l = new Label(c, SWT.NONE);
    l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    l.setText("   Shared Library:");

    l = new Label(c, SWT.NONE);
    // The shared library and archive names are read once, when the control is built, so later
    // changes are not shown.
    l.setText("      " + dietician.getSharedLibraryFilename() + "\n");

    l = new Label(c, SWT.NONE);
    l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
    l.setText("   Archive:");

    l = new Label(c, SWT.NONE);
    l.setText("      " + dietician.getArchiveFilename());

    setPageComplete(false);

    setTitle("Dietician");
    setMessage("Hit Next to start the image analysis...");

    setControl(c);
  }

  /**
   * Forcing true keeps Next enabled even though isPageComplete below always returns false.
   */
  public boolean canFlipToNextPage()
  {
    return true;
  }

  /**
   * Because this always returns false, this page can never make the wizard finishable.
   */
  public boolean isPageComplete()
  {
    return false;
  }
}
