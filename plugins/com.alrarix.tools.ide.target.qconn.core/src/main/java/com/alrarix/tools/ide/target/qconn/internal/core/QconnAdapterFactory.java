/*
 * Turns anything that adapts to an Eclipse project into the target data element that has the
 * project's name, but only when the project has a qconn target descriptor. Any other object,
 * project or requested type gets null. The registry is fetched once when the factory is built and
 * reused for every lookup.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.utils.Adaptables;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;

public class QconnAdapterFactory implements IAdapterFactory {
  private final Class<?>[] adapterTypes = {ITargetDataElement.class};
  private final ITargetRegistry reg;
  
  public QconnAdapterFactory() {
    reg = TargetCorePlugin.getDefault().getTargetRegistry(); 
  }
  
  public Object getAdapter(Object adaptableObject, Class adapterType) {
    Object result = null;
    IProject project = Adaptables.adapt(adaptableObject, IProject.class);
    // Both the project and the requested type must match before the descriptor lookup runs.
    if(project!=null && adapterType==ITargetDataElement.class) {
      QconnTargetDescriptor desc = QConnCorePlugin.getDefault().getQconnTargetDescriptor(project);
      if(desc!=null) {
        result = reg.getTargetModelByName(project.getName());
      }
    }
    return result;
  }

  public Class<?>[] getAdapterList() {
    return adapterTypes;
  }
  
}
