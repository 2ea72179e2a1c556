/*
 * An option page with no controls. Its only effect, on apply, is to set the make info's type to
 * the executable format. Visibility and defaults do nothing, and it always reports valid.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.IMakeInfo;

import org.eclipse.cdt.ui.dialogs.AbstractCOptionPage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public class ExecutableBlock extends AbstractCOptionPage
{
 private IMakeInfo mkInfo;
 
 public ExecutableBlock(IMakeInfo mkInfo)
 {
  this.mkInfo = mkInfo;
 }

 public void createControl(Composite parent)
 {
 }

 public boolean isValid()
 {
  return true;
 }

 public void setVisible(boolean visible)
 {
 }

 public void performApply(IProgressMonitor monitor)
 {
  // With a null make info, apply does nothing.
  if (mkInfo != null)
   mkInfo.setType(IMakeInfo.MAKE_FORMAT_EXEC);
 }

 public void performDefaults()
 {
 }
}
