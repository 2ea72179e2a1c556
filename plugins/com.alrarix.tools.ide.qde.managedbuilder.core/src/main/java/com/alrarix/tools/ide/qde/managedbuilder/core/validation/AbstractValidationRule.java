package com.alrarix.tools.ide.qde.managedbuilder.core.validation;

/**
 * Superclass for {@link IValidationRule} implementations that defines
 * essential rule attributes
 *
 */
public abstract class AbstractValidationRule implements IValidationRule {
	
	/**
	 * Set only by the constructor, and getID() is final, so the rule attribute written on markers
	 * stays fixed for each rule.
	 */
	private String id;

	/**
	 * Constructs a rule with the given unique ID
	 * 
	 * @param id unique ID for this validation rule
	 */
	public AbstractValidationRule(String id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.managedbuilder.core.validation.IValidationRule#getID()
	 */
	public final String getID() {
		return id;
	}
}
