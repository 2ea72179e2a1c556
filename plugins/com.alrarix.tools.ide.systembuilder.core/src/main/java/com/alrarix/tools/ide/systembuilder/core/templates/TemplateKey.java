/*
 * Identifies a template by its model element class and pattern text, and combines both in equals
 * and hashCode so keys work in hash-based collections.
 */
package com.alrarix.tools.ide.systembuilder.core.templates;

import org.eclipse.emf.ecore.EClass;

/**
 * A template key.
 */
public final class TemplateKey {

	private final EClass context;
	private final String pattern;
	
	public TemplateKey(EClass context, String pattern) {
		super();
		
		this.context = context;
		this.pattern = pattern;
	}

	/**
	 * Obtain the model element class to which the template applies.
	 * 
	 * @return my context
	 */
	public EClass context() {
		return context;
	}

	/**
	 * Obtains my pattern.
	 * 
	 * @return the pattern
	 */
	public String pattern() {
		return pattern;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The class is hashed by identity to match the reference comparison in equals, so two
		// distinct EClass objects with the same name give different keys.
		result = prime * result
				+ ((context == null) ? 0 : System.identityHashCode(context));
		result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		final TemplateKey other = (TemplateKey) obj;
		
		if (context != other.context)
			return false;
		if (pattern == null) {
			if (other.pattern != null)
				return false;
		} else if (!pattern.equals(other.pattern))
			return false;
		
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Requires a non-null context, unlike equals and hashCode, which accept null.
		return new StringBuilder("Template(").append(context.getName()).append(", ").append(pattern).append(")").toString();
	}
}
