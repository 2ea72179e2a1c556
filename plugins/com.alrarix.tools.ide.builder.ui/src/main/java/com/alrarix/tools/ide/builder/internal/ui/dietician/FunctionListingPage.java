/*
 * Shows the analysis result as two side-by-side lists. The left list holds the functions the
 * required diet keeps, and the right list holds those in the current diet but not in the required
 * one. The lists are filled in setVisible, which runs after the wizard has built both diets.
 * Showing the page marks it complete, which is what enables Finish.
 */
package com.alrarix.tools.ide.builder.internal.ui.dietician;

import com.alrarix.tools.ide.builder.core.dietician.Dietician;
import com.alrarix.tools.ide.builder.core.dietician.Dietician.Diet;

import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class FunctionListingPage extends WizardPage
{
  private Dietician dietician;

  private Composite panel;

  private List required;

  private List removed;

  private static final String message = "These are the required functions for your image to execute correctly.\n"
                                        + "Hit Finish now to generate a new library based on these selections.\n";

  protected FunctionListingPage(Dietician dietician, String pageName)
  {
    super(pageName);

    this.dietician = dietician;

    // Starts out incomplete, so Finish stays disabled until the page has been shown.
    setPageComplete(false);
  }

  protected FunctionListingPage(Dietician dietician, String pageName, String title, ImageDescriptor titleImage)
  {
    super(pageName, title, titleImage);

    this.dietician = dietician;

    setPageComplete(false);
  }

  public void createControl(Composite parent)
  {
    panel = new Composite(parent, SWT.NONE);

    GridLayout layout = new GridLayout();
    // Two equal columns hold the two headings above the two lists. The message label spans both
    // columns.
    layout.numColumns = 2;
    layout.makeColumnsEqualWidth = true;

    panel.setLayout(layout);
    panel.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label m = new Label(panel, SWT.NONE);

    m.setText(message);

    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
    data.horizontalSpan = 2;

    m.setLayoutData(data);

    Label l = new Label(panel, SWT.NONE);
    l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    l.setText("Requried Functions");

    l = new Label(panel, SWT.NONE);
    l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
    l.setText("Removed Functions");

    required = new List(panel, SWT.BORDER | SWT.V_SCROLL);
    required.setLayoutData(new GridData(GridData.FILL_BOTH));

    removed = new List(panel, SWT.BORDER | SWT.V_SCROLL);
    removed.setLayoutData(new GridData(GridData.FILL_BOTH));

    setTitle("Dietician");
    setMessage("Image analysis is complete.");
    setControl(panel);
  }

  /**
   * Returns the entries of set that do not appear in subset.
   */
  private String[] outerUnion(String[] set, String[] subset)
  {
    Vector v = new Vector(set.length);

    // Compares each entry against the whole subset, so the time grows with the product of the two
    // lengths. For example, set {a, b, c} and subset {b} give {a, c}. Order is kept, and
    // duplicates in set are kept.
    for (int i = 0; i < set.length; i++)
    {
      boolean found = false;
      String name = set[i];

      for (int j = 0; j < subset.length; j++)
        if (name.compareTo(subset[j]) == 0)
        {
          found = true;
        }

      if (!found)
        v.add(name);
    }

    return (String[]) v.toArray(new String[0]);
  }

  /**
   * Runs both when the page is shown and when it is hidden. The lists are refilled only when a
   * required diet exists. Otherwise the existing list contents are left as they are.
   */
  public void setVisible(boolean visible)
  {
    String[] required_names = new String[0];
    String[] removed_names = new String[0];

    Diet diet = dietician.getRequiredDiet();

    if (diet != null)
    {
      // The lists are cleared first, so going Back and then Next again does not add every name
      // twice.
      required.removeAll();
      removed.removeAll();

      required_names = diet.getFunctions();

      for (int i = 0; i < required_names.length; i++)
        required.add(required_names[i]);

      diet = dietician.getCurrentDiet();

      if (diet != null)
      {
        // If there is no current diet, the removed list stays empty while the required list is
        // still filled.
        removed_names = outerUnion(diet.getFunctions(), required_names);

        for (int i = 0; i < removed_names.length; i++)
          removed.add(removed_names[i]);
      }

      panel.layout(true);
    }

    super.setVisible(visible);

    // Marks the page complete on any visibility change. updateButtons then re-reads canFinish, and
    // with it the Finish button.
    setPageComplete(true);

    getContainer().updateButtons();
  }
}
