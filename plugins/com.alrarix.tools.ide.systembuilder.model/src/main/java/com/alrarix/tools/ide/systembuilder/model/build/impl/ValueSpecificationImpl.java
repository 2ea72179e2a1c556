/*
 * Abstract base for attribute values that supplies neutral results: a null string, zero for int
 * and long, and not a wildcard. Subclasses override only the conversions they support.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Value Specification</b></em>'.
 */
public abstract class ValueSpecificationImpl extends EObjectImpl implements ValueSpecification {
  protected int eFlags = 0;

  protected ValueSpecificationImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.VALUE_SPECIFICATION;
  }

  /**
   * Null means no string form; ValueAttribute passes it on rather than falling back.
   */
  @Override
  public String stringValue() {
    return null;
  }

  @Override
  public int integerValue() {
    return 0;
  }

  @Override
  public long longValue() {
    return 0L;
  }

  @Override
  public boolean isWildcard() {
    return false;
  }

} // ValueSpecificationImpl
