/*
 * Value specification with no features of its own, marking a wildcard.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

public interface WildcardValue extends ValueSpecification {
} // WildcardValue
