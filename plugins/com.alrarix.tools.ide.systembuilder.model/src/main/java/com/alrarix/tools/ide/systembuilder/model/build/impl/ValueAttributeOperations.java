package com.alrarix.tools.ide.systembuilder.model.build.impl;

import com.alrarix.tools.ide.systembuilder.model.build.ValueAttribute;
import com.alrarix.tools.ide.systembuilder.model.build.ValueSpecification;

/**
 * A static utility class that provides operations related to '<em><b>Value Attribute</b></em>' model objects.
 */
class ValueAttributeOperations {
  /**
   * Private constructor that prevents instantiation.
   */
  private ValueAttributeOperations() {
    // Nothing to do
  }

  /**
   * Return the string value of the attribute.
   * 
   * @param this_
   *          the '<em><b>Value Attribute</b></em>' model object upon which the method was invoked
   * @returns the string value of attribute
   */
  static String stringValue(ValueAttribute this_) {
    ValueSpecification value = this_.getValue();
    return value == null ? AttributeOperations.stringValue(this_) : value.stringValue();
  }

  /**
   * Return the integer value of the attribute.
   * 
   * @param this_
   *          the '<em><b>Value Attribute</b></em>' model object upon which the method was invoked
   * @returns the integer value of the attribute
   */
  static int integerValue(ValueAttribute this_) {
    ValueSpecification value = this_.getValue();
    // With a value present, the value alone decides. A ValueSpecificationImpl that does not
    // override this gives 0.
    return value == null ? AttributeOperations.integerValue(this_) : value.integerValue();
  }

  /**
   * Return the long value of the attribute.
   * 
   * @param this_
   *          the '<em><b>Value Attribute</b></em>' model object upon which the method was invoked
   * @returns the long value of the attribute
   */
  static long longValue(ValueAttribute this_) {
    ValueSpecification value = this_.getValue();
    return value == null ? AttributeOperations.longValue(this_) : value.longValue();
  }

  /**
   * Does the value represent a wildcard entry?
   * 
   * @param this_
   *          the '<em><b>Value Attribute</b></em>' model object upon which the method was invoked
   * @returns wildcard status of the attribute
   */
  static boolean isWildcard(ValueAttribute this_) {
    ValueSpecification value = this_.getValue();
    // With a value present, isWildcard ignores the base result entirely. Only WildcardValueImpl
    // answers true.
    return value == null ? AttributeOperations.isWildcard(this_) : value.isWildcard();
  }
}
