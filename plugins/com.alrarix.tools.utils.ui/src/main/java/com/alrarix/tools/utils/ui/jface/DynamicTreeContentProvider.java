/*
 * Gives a JFace tree viewer its structure by forwarding each ITreeContentProvider query, with the
 * element, to a MultiMethod bound to an owner object, which defaults to the provider itself.
 * Element and child results come back as iterables and are copied into Object arrays with Guava's
 * Iterables.toArray. The MultiMethods for elements, children and hasChildren are built with
 * Collections.emptyList() or Boolean.TRUE as a fourth argument; getParent has none.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.MultiMethod;

import java.util.Collections;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class DynamicTreeContentProvider implements ITreeContentProvider {

  private final MultiMethod<? extends Iterable<?>> getElements;
  private final MultiMethod<? extends Iterable<?>> getChildren;
  private final MultiMethod<Object> getParent;
  private final MultiMethod<Boolean> hasChildren;
  private final Object owner;

  public DynamicTreeContentProvider() {
    this(null);
  }

  public DynamicTreeContentProvider(Object owner) {
    // The no-argument constructor passes null, so a subclass becomes its own owner.
    this.owner = owner == null ? this : owner;
    getElements = MultiMethod.on(this.owner, "getElements", 1, Collections.emptyList());
    getChildren = MultiMethod.on(this.owner, "getChildren", 1, Collections.emptyList());
    getParent = MultiMethod.on(this.owner, "getParent", 1);
    hasChildren = MultiMethod.on(this.owner, "hasChildren", 1, Boolean.TRUE);
  }

  /**
   * No resources or listeners are held, so dispose and inputChanged do nothing.
   */
  @Override
  public void dispose() {}

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

  @Override
  public Object[] getElements(Object inputElement) {
    Iterable<?> result = getElements.invoke(owner, inputElement);
    return Iterables.toArray(result, Object.class);
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    Iterable<?> result = getChildren.invoke(owner, parentElement);
    return Iterables.toArray(result, Object.class);
  }

  @Override
  public Object getParent(Object element) {
    return getParent.invoke(owner, element);
  }

  @Override
  public boolean hasChildren(Object element) {
    return hasChildren.invoke(owner, element);
  }

}
