/*
 * Answers Eclipse expression-framework property tests for receivers that can be adapted to a
 * target data element. The receiver is adapted first, and the property name then selects either a
 * comparison of the element's type string or a query on its model's connection state. A receiver
 * that adapts to null, or an unrecognized property, yields false.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.utils.Adaptables;

import org.eclipse.core.expressions.PropertyTester;

public class TargetPropertyTester extends PropertyTester {
  
  /**
   * These names are matched case-sensitively against the property argument.
   */
  private final String PROPERTY__TYPE = "type"; 
  private final String PROPERTY__IS_CONNECTED = "isConnected";
  private final String PROPERTY__IS_SEARCHING = "isSearching";
  
  /* (non-Javadoc)
   * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
   */
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    boolean result = false;
    // If adaptation yields null, no property is tested and false is returned.
    ITargetDataElement element = Adaptables.adapt(receiver, ITargetDataElement.class);
    if (element != null) {
      if (property.equals(PROPERTY__TYPE)) {
        // The expected value must be a String or null for this cast.
        result = testType(element, (String) expectedValue);
      } else if (property.equals(PROPERTY__IS_CONNECTED)) {
        result = testIsConnected(element);
      } else if (property.equals(PROPERTY__IS_SEARCHING)) {
        result = testIsSearching(element);
      }
    }
    return result;
  }
  
  /**
   * test type of element
   */
  private boolean testType(ITargetDataElement element, String expectedType) {
    // A null type matches a null expected value.
    return Objects.equal(element.getType(), expectedType);
  }
  
  /**
   * test if target model is connected
   */
  private boolean testIsConnected(ITargetDataElement element) {
    ITargetModel model = element.getTargetModel();
    // A missing model or connection counts as not connected.
    ITargetConnection connection = (model == null) ? null : model.getConnection();
    return ((connection != null) && (connection.isConnected())) ? true : false;
  }
  
  /**
   * test if target model is searching
   */
  private boolean testIsSearching(ITargetDataElement element) {
    ITargetModel model = element.getTargetModel();
    ITargetConnection connection = (model == null) ? null : model.getConnection();
    // Same null handling as the connected check.
    return ((connection != null) && (connection.isSearching())) ? true : false;
  }
}
