package com.alrarix.tools.ide.qde.managedbuilder.core.validation;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface of validation rules for managed build system (MBS) settings.
 * Implementers of this interface add logic to verify a particular
 * aspect of MBS settings in a project, and produce appropriate messages.
 * All such rules are wrapped in provider objects (instances of {@link IValidationRuleProvider}),
 * which produce them based on particular build system context and MBS
 * configurations.
 *
 */
public interface IValidationRule {

	/**
	 * The identifier of the C/C++ configuration problem marker type.
	 */
	String MARKER_TYPE = "com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem"; //$NON-NLS-1$
	
	/**
	 * The identifier of the C/C++ configuration problem marker {@linkplain #validate(IConfiguration, IResourceInfo) configuration} attribute
	 */
	String ATTR_CONFIG = "config"; //$NON-NLS-1$
	
	/**
	 * The identifier of the C/C++ configuration problem marker {@linkplain #getID() rule} attribute
	 */
	String ATTR_RULE = "rule"; //$NON-NLS-1$
	
	/**
	 * The identifier of the C/C++ configuration problem marker {@linkplain #validate(IConfiguration, IResourceInfo) evaluation} result code attribute
	 */
	String ATTR_CODE = "code"; //$NON-NLS-1$
	
	/**
	 * Obtains the rule's unique ID (not to be confused, for example, with a marker ID).
	 * 
	 * @return the rule's unique ID
	 */
	String getID();
	
	/**
	 * Evaluates and reports on configuration errors w.r.t. this particular rule.
	 * 
	 * @param config (and optional base) configuration to be evaluated
	 * @param resInfo configuration of a project resource to be validated
	 * @return resulting status object. Severity of the status indicates the severity of the respective problem. 
	 * Returned status must not be {@link IStatus#CANCEL}. Message of the status provides textual description of
	 * the problem, and code of the status points the respective specific problem. Either value of the status code
	 * or status message must be non-empty. Any unexpected exception is logged to the error log.
	 */
	IStatus validate(IConfiguration config, IResourceInfo resInfo);
}
