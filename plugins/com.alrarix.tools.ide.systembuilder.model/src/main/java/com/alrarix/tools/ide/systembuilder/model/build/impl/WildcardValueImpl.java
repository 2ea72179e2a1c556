/*
 * Value that marks a wildcard entry: isWildcard is true and its string form is "*". The integer
 * and long values stay at the inherited zero.
 */
package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.BuildPackage;
import com.alrarix.tools.ide.systembuilder.model.build.WildcardValue;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Wildcard Value</b></em>'.
 */
public class WildcardValueImpl extends ValueSpecificationImpl implements WildcardValue {
  protected WildcardValueImpl() {
    super();
  }

  @Override
  protected EClass eStaticClass() {
    return BuildPackage.Literals.WILDCARD_VALUE;
  }

  @Override
  public boolean isWildcard() {
    return true;
  }

  @Override
  public String stringValue() {
    return "*";//$NON-NLS-1$
  }

} // WildcardValueImpl
