/*
 * Wizard around a single NewBBTTargetPage that asks for a progress monitor, which the page's
 * pairing step needs.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.wizards;

import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetWizard;

public class NewBBTTargetWizard extends AbstractNewTargetWizard {
   public NewBBTTargetWizard() {
      super(new NewBBTTargetPage());
   }

   @Override
   public boolean needsProgressMonitor() {
      return true;
   }
}
