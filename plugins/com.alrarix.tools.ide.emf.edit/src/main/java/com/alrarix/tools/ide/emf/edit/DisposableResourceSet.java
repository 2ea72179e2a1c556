package com.alrarix.tools.ide.emf.edit;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.provider.IDisposable;

/**
 * A Resource Set that can be disposed.
 */
public interface DisposableResourceSet extends ResourceSet, IDisposable {}
