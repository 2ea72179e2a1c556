package com.alrarix.tools.ide.qde.managedbuilder.core.validation;

import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;

/**
 * Interface of providers of managed build system (MBS) settings {@link IValidationRule validation rules}.
 * Provider instances are registered with {@link SettingsValidationManager}, which answers for running them at
 * strategic moments.
 *
 */
public interface IValidationRuleProvider {

	/**
	 * Checks this provider for the given rule.
	 * 
	 * @param ruleID unique ID of the rule in question
	 * @return {@code true} if this provider produces a rule with given ID,
	 *    {@code false} otherwise
	 */
	boolean providesRule(String ruleID);
	
	/**
	 * Obtains validation rules that will be used to evaluate given configuration and optional base configuration.
	 * 
	 * @param config (and optional base) configuration to be evaluated
	 * @param resInfo configuration of a project resource to be validated
	 * @return validation rules to be evaluated with given configuration; if the provider does not provide
	 * any rules for the configuration in question, return an <em>empty</em> (rather than <code>null</code>)
	 * collection
	 */
	Collection<? extends IValidationRule> getValidationRules(IConfiguration config, IResourceInfo resInfo);
}
