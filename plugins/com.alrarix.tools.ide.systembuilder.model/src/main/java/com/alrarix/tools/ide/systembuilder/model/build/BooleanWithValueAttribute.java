package com.alrarix.tools.ide.systembuilder.model.build;

/**
 * The BooleanWithValueAttribute is for an attribute that acts as a flag but
 * also has a value associated with it.
 */
public interface BooleanWithValueAttribute extends BooleanAttribute, ValueAttribute {
} // BooleanWithValueAttribute
