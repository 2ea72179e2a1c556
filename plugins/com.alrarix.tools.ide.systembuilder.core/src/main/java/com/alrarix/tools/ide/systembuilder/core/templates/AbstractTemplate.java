/*
 * Stores each template's key once; getKey is final, so subclasses return it unchanged.
 */
package com.alrarix.tools.ide.systembuilder.core.templates;

abstract class AbstractTemplate implements ITemplate {

	private final TemplateKey key;

	public AbstractTemplate(TemplateKey key) {
		super();
		this.key = key;
	}
	
	public final TemplateKey getKey() {
		return key;
	}
}
