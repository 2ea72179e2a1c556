/*
 * Reflective adapter factory whose shared item provider is replaced with a ComponentItemProvider
 * bound to this factory.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;

public class ComponentItemProviderAdapterFactory extends ReflectiveItemProviderAdapterFactory {

  public ComponentItemProviderAdapterFactory() {
    // The inherited default provider is disposed before it is replaced.
    reflectiveItemProviderAdapter.dispose();
    reflectiveItemProviderAdapter = new ComponentItemProvider(this);
  }

}
