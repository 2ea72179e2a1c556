/*
 * Answers expression property tests and returns false for every receiver and property, including
 * the service version test on target data elements.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.core.expressions.PropertyTester;

public class QconnPropertyTester extends PropertyTester {
  private static final String PROPERTY_TEST_SERVICE_VERSION = "testServiceVersion";
  
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if(receiver instanceof ITargetDataElement) {
      if(PROPERTY_TEST_SERVICE_VERSION.equals(property)) {
      }
    }
    return false;
  }
  
}
