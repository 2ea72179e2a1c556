/*
 * Base class for pluggable target data providers, created through the Eclipse extension mechanism
 * as an IExecutableExtension. Subclasses implement refresh, getKeys and dispose, and may override
 * setInitializationData, which does nothing here. The final methods delegate to
 * InternalDataProvider, so subclasses cannot change how the ID, data elements, element info or the
 * target model are obtained. Connection and configuration are reached through the model:
 * getTargetModel, then getConnection, then getTargetConfiguration.
 */
package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.internal.core.model.InternalDataProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class TargetDataProvider extends InternalDataProvider implements IExecutableExtension {

  @Override
  public final String getID() {
    return super.getID();
  }

  /**
   * Refresh this provider.
   * 
   * @param parent
   * @param requests
   * @param monitor
   */
  public abstract IStatus refresh( ITargetRefreshRequest parent,
                               IRefreshRequest[] requests,
                               IProgressMonitor monitor );

  @Override
  public final ITargetDataElement createDataElement( IRefreshIndex index,
                                               ITargetDataElement parent,
                                               String label,
                                               String type,
                                               int state ) {
    return super.createDataElement( index, parent, label, type, state );
  }

  @Override
  public final ITargetDataInfo getElementInfo( ITargetDataElement element,
                                                    boolean makeCurrent ) {
    return super.getElementInfo( element, makeCurrent );
  }

  /**
   * Shorthand that always requests the info with makeCurrent set to true.
   */
  public final ITargetDataInfo getElementInfo( ITargetDataElement element ) {
    return super.getElementInfo( element, true );
  }

  public final ITargetConnection getTargetConnection( ) {
    return super.getTargetModel( ).getConnection( );
  }
  
  @Override
  public final ITargetModel getTargetModel( ) {
	  return super.getTargetModel( );
  }
  
  
  /**
   * Goes through getTargetConnection, so it needs a target model whose connection is present.
   */
  public final ITargetConfiguration getTargetConfiguration( ) {
    return getTargetConnection( ).getTargetConfiguration(  );
  }  
  /**
   * Returns all information available for this provider
   * 
   * @return
   * @throws CoreException
   */
  public abstract DataKey[] getKeys( ) throws CoreException;

  /**
   * Abstract, so every concrete provider has to supply its own cleanup here.
   */
  public abstract void dispose( );

  /*
   * @see IExecutableExtension#setInitializationData(IConfigurationElement, String, Object)
   */
  public void setInitializationData( IConfigurationElement config,
                                     String propertyName,
                                     Object data ) throws CoreException {
    // do nothing by default
  }

  /**
   * This overload also passes an event string and forwards to the superclass method
   * notifyListerner, while the one-argument form forwards to notifyListeners.
   */
  public void notifyListeners( IRefreshRequest request, String event ) {
    super.notifyListerner( request, event );
  }


  @Override
  public void notifyListeners( IRefreshRequest query ) {
    super.notifyListeners( query );
  }  
}
