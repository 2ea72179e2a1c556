package com.alrarix.tools.bbt.appdescriptor;

/**
 * A descriptor value given per locale.
 */
public interface Localized {

	/**
	 * @return the value for the default locale
	 */
	String getDefaultValue();
}
