/*
 * Turns any object into its toString text, or the text "null" for null.
 */
package com.alrarix.tools.utils;

public class ToStringExtractor<ObjectType>
		implements IPropertyExtractor<ObjectType, String> {
	
	@Override
	public String getValueFrom(ObjectType object) {
		if (object != null) {
			return object.toString();
		}
		return "null"; //$NON-NLS-1$
	}
	
}
