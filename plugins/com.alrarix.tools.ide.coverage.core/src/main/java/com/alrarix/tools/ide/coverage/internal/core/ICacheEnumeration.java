/*
 * Extends a raw, untyped Enumeration with an extra getValue accessor returning Object.
 */
package com.alrarix.tools.ide.coverage.internal.core;

import java.util.Enumeration;

public interface ICacheEnumeration extends Enumeration{

	public Object getValue();
}
