/*
 * Condition whose content is a body string held in the model.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

public interface OCLCondition extends Condition {
	String getBody();

	void setBody(String value);
}
