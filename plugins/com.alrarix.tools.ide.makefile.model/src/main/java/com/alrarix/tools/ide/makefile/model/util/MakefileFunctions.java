package com.alrarix.tools.ide.makefile.model.util;

import com.google.common.base.Function;
import com.alrarix.tools.ide.makefile.model.StringPart;

/**
 *  Utility functions for declarative query processing.
 */
public class MakefileFunctions {
	
	/**
	 * Static helpers only.
	 */
	private MakefileFunctions() { }
	
	/**
	 * A function {@linkplain StringPart#resolveText() resolving} the text of {@link StringPart}s.
	 * 
	 * @see StringPart#resolveText()
	 */
	public static <T extends StringPart> Function<T,String> resolveStringPart() {
		return new Function<T,String>() {
			public String apply(T from) {
				// Null elements map to null, so lists containing nulls transform without throwing.
				return from == null ? null : from.resolveText();
			}
		};
	}
}
